/*
 * Holds an ordered item list for a RecyclerView, hands holder creation to a Listener, and lets
 * each holder bind itself given the adapter, its item and its position. It also carries a
 * select-mode flag and an all-items selection toggle. Methods that touch the list are synchronized
 * on the adapter. Only clear, move, setSelectMode and toggleSelectAll notify the RecyclerView, so
 * after addItem or removeItem the caller must send a notification itself.
 */
package kr.ixtevio.lib.widgets.recyclerview;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import pellabex.android.solah.sys.SolahActivity;
import pellabex.android.solah.sys.paper.PaperCompat;

import java.util.ArrayList;
import java.util.Collections;

/**
 * RecyclerView Adapter
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final PaperCompat mPaperCompat;
    private final Listener mListener;

    private final ArrayList<RecyclerViewItem> mItemList;

    private boolean mIsSelectMode = false;

    private boolean mSelectAllFlag = false;

    public RecyclerViewAdapter(final PaperCompat paperCompat, final Listener listener) {
        super();
        this.mPaperCompat = paperCompat;
        this.mListener = listener;

        this.mItemList = new ArrayList<>();
    }

    public PaperCompat getPaperCompat() {
        return mPaperCompat;
    }

    public Activity getActivity() {
        return mPaperCompat.getSolahActivity();
    }

    public SolahActivity getSolahActivity() {
        return mPaperCompat.getSolahActivity();
    }

    @NonNull
    @Override
    public synchronized RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mListener.onCreateViewHolder(this, parent, viewType);
    }

    @Override
    public synchronized void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        holder.bind(this, mItemList.get(position), position);
    }

    @Override
    public synchronized int getItemCount() {
        return mItemList.size();
    }

    public synchronized void clear() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    public synchronized void addItem(final RecyclerViewItem item) {
        mItemList.add(item);
    }

    public synchronized void removeItem(int index) {
        mItemList.remove(index);
    }

    public synchronized void removeItem(final RecyclerViewItem item) {
        mItemList.remove(item);
    }

    public synchronized RecyclerViewItem getItem(int index) {
        return mItemList.get(index);
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it reach the adapter
     * without the adapter's lock and without any notification.
     */
    public ArrayList<RecyclerViewItem> getDataSet() {
        return mItemList;
    }

    public synchronized void move(int fromPosition, int toPosition) {
        // Swaps the two entries instead of shifting the ones between them: with [A, B, C], move(0,
        // 2) gives [C, B, A].
        Collections.swap(mItemList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public synchronized boolean isSelectMode() {
        return mIsSelectMode;
    }

    public synchronized void setSelectMode(boolean mode) {
        mIsSelectMode = mode;
        notifyDataSetChanged();
    }

    public synchronized ArrayList<RecyclerViewItem> getSelectedItem() {
        ArrayList<RecyclerViewItem> selectedList = new ArrayList<>();

        for (RecyclerViewItem item : mItemList) {
            if (item.isSelected()) {
                selectedList.add(item);
            }
        }

        return selectedList;
    }

    public synchronized void toggleSelectAll() {
        // 선택/선택해제 토글 시킨다
        mSelectAllFlag = !mSelectAllFlag;

        // The flag is kept apart from each item's own state: the first call selects every item and
        // the next clears every item, whatever was selected one by one in between.
        for (RecyclerViewItem item : mItemList) {
            item.setSelected(mSelectAllFlag);
        }

        notifyDataSetChanged();
    }

    static public interface Listener {
        @NonNull
        RecyclerViewHolder onCreateViewHolder(final RecyclerViewAdapter adapter, @NonNull ViewGroup parent, int viewType);
    }
}
