/*
 * Backs the bookmark ListView with a list kept sorted by BookmarkData's natural order. Each row
 * shows the bookmark's start time and a delete icon. Tapping the icon removes the row and reports
 * it to the listener. maxId tracks the highest bookmark index seen, so the caller can number new
 * bookmarks. addBookmarkItem rejects a bookmark whose startTime is already in the list.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class BookmarkAdapter extends BaseAdapter {
	// adapter
	private BookmarkAdapterListener listener;
	private ArrayList<BookmarkData> mBookmarkList = new ArrayList<BookmarkData>();
	/**
	 * A value of -1 means no bookmarks, so the first new index a caller derives from it is 0.
	 */
	private int maxId = -1;
	private void patchSortBookmarkList(){
		Collections.sort(mBookmarkList);
	}
	
	// view load
	private LayoutInflater li;

	public BookmarkAdapter(Context ctx, BookmarkAdapterListener listener) {
		this.listener = listener;
		li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mBookmarkList.size();
	}
	

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		if( getCount() > position )
			return mBookmarkList.get(position);

		return null;
	}

	@Override
	public long getItemId(int position) {
		BookmarkData data = (BookmarkData)getItem(position);
		
		// The item id is the bookmark's own index, not its row position.
		return data.index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder only
		// when no convertView is supplied.
		if( convertView == null ) {
			convertView = li.inflate(R.layout.row_bookmark, parent, false);

			View layoutRow = convertView.findViewById(R.id.layout_row);
			TextView tvBookmarkTime = (TextView) convertView.findViewById(R.id.tv_bookmark_time);
			ImageView ivBookmarkDel = (ImageView) convertView.findViewById(R.id.iv_bookmark_del);

			holder = new ViewHolder(layoutRow,
					tvBookmarkTime, ivBookmarkDel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		ImageView ivDel = holder.ivBookmarkDel;
		BookmarkData item = (BookmarkData)getItem(position);
		// The tag stores the bookmark index rather than the position, so the click handler finds
		// the row's current place even after sorting or removals shift positions.
		ivDel.setTag(item.index);
		ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(listener != null){
					int index = (Integer)v.getTag();
					
					int sequence = -1;
					for(int i=0; i < mBookmarkList.size(); i++){
						if(mBookmarkList.get(i).index == index){
							sequence = i;
							break;
						}
					}
					
					if(sequence > -1){
						BookmarkData bookmark = (BookmarkData)getItem(sequence);
						mBookmarkList.remove(sequence);
						// The listener gets the position the bookmark had just before removal,
						// along with the removed object.
						listener.onRemove(sequence, bookmark);		
						notifyDataSetChanged();
					}					
				}
			}
		});
		
		TextView tvTime = holder.tvBookmarkTime;
		BookmarkData bookmarkData = (BookmarkData) getItem( position );
		String startTime = bookmarkData.startTime;
		
		
		int bookmarkTime = 0;
		try {
			// startTime holds seconds as text, so "75" becomes 75000 ms. Text that does not parse
			// is logged and shown as 0.
			bookmarkTime = (Integer.parseInt(startTime)) * 1000;
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		tvTime.setText( Lib.getHourTimeFormat( bookmarkTime ) );

		return convertView;
	}

	private class ViewHolder {
		View layoutRow;
		TextView tvBookmarkTime;
		ImageView ivBookmarkDel;

		ViewHolder(View layoutRow, TextView tvBookmarkTime,
				ImageView ivBookmarkDel) {
			this.layoutRow = layoutRow;
			this.tvBookmarkTime = tvBookmarkTime;
			this.ivBookmarkDel = ivBookmarkDel;
		}
	}
	
	public int size(){
		return getCount();
	}
	
	
	
	public interface BookmarkAdapterListener {

		public void onSelect(int position, BookmarkData bookmark);	
		public void onRemove(int position, BookmarkData bookmark);
	}
	
	
	
	/**
	 * maxId is taken from the new list, so an empty list resets it to -1. The view is not notified
	 * here.
	 */
	public synchronized void setList(List<BookmarkData> list){
		int maxIndex = -1;
		for(BookmarkData item : list){
			if(item.index > maxIndex) maxIndex = item.index;
		}
		
		mBookmarkList.clear();
		mBookmarkList.addAll(list);
		this.maxId = maxIndex;	
		
		patchSortBookmarkList();
	}
	
	public synchronized int getMaxId(){
		return maxId;
	}
	
	public void clear(){
		// Only the list is replaced; maxId keeps its value, so later indexes continue from it.
		mBookmarkList = new ArrayList<BookmarkData>();
		notifyDataSetChanged();		
	}
	
	/**
	 * 
	 * @param item
	 * @return true : 추가 됨, false : 중복으로 추가 안됨
	 */
	public boolean addBookmarkItem(BookmarkData item){
		for(int i=0; i< mBookmarkList.size(); i++){
			BookmarkData data = mBookmarkList.get(i);
			// Duplicates are matched on startTime text: a second bookmark at "75" is refused,
			// whatever its index.
			if(TextUtils.equals(data.startTime, item.startTime)) return false;
		}
		
		// Raising maxId keeps getMaxId()+1 above every index added so far.
		if(item.index > maxId) maxId = item.index;		
		mBookmarkList.add(item);		
		notifyDataSetChanged();
		patchSortBookmarkList();
		
		return true;		
	}
}
