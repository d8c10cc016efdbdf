/*
 * Drives the player's bookmark buttons, the popup bookmark list, the markers on the seek bar, and
 * storage through ContentsDatabaseImpl. initView() must run before reset() or initList(), because
 * both use the adapter it creates. initList() binds the current ZonePlayerData, and adds and
 * deletes keep that data's arrayListBookmark in step with the adapter. Deletes start from the
 * adapter's delete icon, and taps on a row seek the player to that bookmark.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod.bookmark;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;

public class BookmarkMod {
	
	private Yesterday2Activity activity;
	private Resources getResources(){
		return activity.getResources();
	}
	
	// view
	private View mBookmarkAddBtnView;
	private View mBookmarkListBtnView;
	private PopupWindow mPwBookmark;
		
	// bookmark
	private BookmarkAdapter bookmarkAdapter;
	
	private ZonePlayerData data;

	private BaseSeekBar baseSeekBar;
	
	private ContentsDatabaseImpl cb;
	
	public BookmarkMod(Yesterday2Activity activity, ContentsDatabaseImpl cb, BaseSeekBar baseSeekBar) {
		this.activity = activity;
		this.cb = cb;
		
		this.baseSeekBar = baseSeekBar;
	}	
	
	public void reset(){
		baseSeekBar.resetSeekBar();
		
		// Passing null data makes onAddBookmark return early until initList binds new data.
		initList(null, new ArrayList<BookmarkData>(), new ArrayList<IndexData>());
	}
	
	public void initView() {
		mBookmarkAddBtnView = activity.findViewById(R.id.player_bookmark);
		mBookmarkAddBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddBookmark();
			}
		});
		mBookmarkListBtnView = activity.findViewById(R.id.player_bookmark_list);
		mBookmarkListBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onToggleBookmarkList();
			}
		});

		bookmarkAdapter = new BookmarkAdapter(activity,
				new BookmarkAdapter.BookmarkAdapterListener() {

					@Override
					public void onSelect(int position, BookmarkData bookmark) {
						selectedBookmark(position, bookmark);
					}

					@Override
					public void onRemove(int position, BookmarkData bookmark) {
						deleteBookmark(position, bookmark);
					}
				});

		// The popup's size comes from dimension resources, and its content is set at the end of
		// initView.
		mPwBookmark = new PopupWindow(
				getResources().getDimensionPixelSize(R.dimen.popup_width),
				getResources().getDimensionPixelSize(R.dimen.popup_height));

		LayoutInflater lister = LayoutInflater.from(activity);
		View pwv = lister.inflate(R.layout.popup_bookmark, null);

		pwv.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleBookmarkPopup();
					}
				});

		ListView lv = (ListView) pwv.findViewById(R.id.list_bookmark);
		lv.setAdapter(bookmarkAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long arg) {
				
				BookmarkData bookmark = (BookmarkData)bookmarkAdapter.getItem(index);				
				// The bookmark's index is passed, not the row index; selectedBookmark only uses
				// the bookmark itself.
				selectedBookmark(bookmark.index, bookmark);
			}
		});
		

		// configure
		mPwBookmark.setContentView(pwv);
		
	}
	
	public void initList(ZonePlayerData data, ArrayList<BookmarkData> listBookmark, ArrayList<IndexData> listIndex){
		this.data = data;
		bookmarkAdapter.setList(listBookmark);
		// One marker is drawn per bookmark, and a startTime that fails to parse skips only that
		// marker.
		if(baseSeekBar != null && listBookmark.size() > 0){
			for( BookmarkData bookmarkData : listBookmark ) {
				try {						
					baseSeekBar.addDrawBookmark2(activity.getApplicationContext(), Integer.parseInt(bookmarkData.startTime));
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void selectedBookmark(int index, final BookmarkData data){
		final DogPlayer player = activity.getPlayer();
		if(player == null) return;
		
		try {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// startTime is in seconds, so "75" seeks to 75000 ms. The seek is posted to
					// the UI thread.
					player.seekTo(Integer.parseInt(data.startTime) * 1000);
				}
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called after the adapter has already removed the row; this updates the data list, the
	 * seek-bar marker and, for download playback only, the database.
	 */
	private void deleteBookmark(int index, BookmarkData data){
		
		if(this.data != null){
			this.data.arrayListBookmark.remove(data);
		}
		
		
		int time;
		try {
			time = Integer.parseInt(data.startTime);		
		} catch (Exception e) {
			e.printStackTrace();
			// An unparsable time stops here, leaving the marker and database entry in place.
			return;
		}
		baseSeekBar.removeDrawBookmark2(time);
				
		if(activity.isDownloadPlay()){
			try {
				cb.deleteBookmarkData(this.data.fileID, data);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void onAddBookmark() {
	
		DogPlayer player = activity.getPlayer();
		final ZonePlayerData data = this.data;
		if(player == null) return;
		// Adding needs both a player and data bound by initList.
		if(data == null) return;
		activity.showOverlay(8000);

		// At most 20 bookmarks are allowed; the toast formats the same limit into its message.
		if( bookmarkAdapter.size() == 20 ) {
			activity.toast(String.format(
					getResources().getString(R.string.toast_message_over_bookmark_max),
					20));
			return;
		}

		
		long playerTime = player.currentTime();
		
		BookmarkData data2 = new BookmarkData();
		data2.title = getResources().getString(R.string.bookmark);
		// Whole seconds are kept, so 75900 ms is stored as "75".
		data2.startTime = Long.toString(playerTime / 1000);
		data2.flag = "1";
		// The new index is one above the highest index known to the adapter, for example 3 when
		// the indexes are 0, 1 and 2.
		data2.index = bookmarkAdapter.getMaxId() + 1;
		
		
		// False means a bookmark already exists at the same second; nothing is stored or drawn.
		if(bookmarkAdapter.addBookmarkItem(data2) ){
			if(data != null){
				data.arrayListBookmark.add(data2);
			}
			
			baseSeekBar.addDrawBookmark2(activity.getApplicationContext(), (int)playerTime / 1000);
			activity.toast(getResources().getString(R.string.toast_message_add_bookmark));
			
			// The bookmark is saved to the database for download playback or a local file;
			// streamed bookmarks stay only in memory.
			if(activity.isDownloadPlay() ||
			   player.isLocalFile()){
				try {
					cb.addBookmarkData(data.fileID, data2);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			bookmarkAdapter.notifyDataSetChanged();	
		} else {
			activity.toast(getResources().getString(R.string.toast_message_already_bookmark));
		}
	}

	private void onToggleBookmarkList() {
		activity.showOverlay(8000);

		Resources r = activity.getResources();
		// With no bookmarks, a toast is shown instead of an empty popup.
		if( bookmarkAdapter.size() == 0 ) {
			activity.toast(getResources().getString(R.string.toast_message_no_bookmark));
		} else {
			toggleBookmarkPopup();
			bookmarkAdapter.notifyDataSetChanged();
		}
	}

	private void toggleBookmarkPopup() {
		if (mPwBookmark != null) {
			if (mPwBookmark.isShowing()) {
				mPwBookmark.dismiss();
			} else {
				mPwBookmark.showAtLocation(mBookmarkListBtnView, Gravity.CENTER,
						0, 0);
				
				// A second refresh is posted to run after the popup has been shown.
				activity.playerHandler.post(new Runnable() {				
					@Override
					public void run() {
						bookmarkAdapter.notifyDataSetChanged();						
					}
				});
			}
		}
	}
}
