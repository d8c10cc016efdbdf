/*
 * Shows the stored sites in a reorderable RecyclerView list, each row with a circular thumbnail
 * and a name. Beside the private site list, mSelectedList holds one Boolean flag per site, which
 * updateList, addItem, removeItem and setSelectedAll keep at the same length as the sites. Select
 * mode hides each row's reorder handle; toggleSelectMode, releaseSelectMode and setSelectAll
 * change it and redraw every row. Dragging starts from the handle through an
 * ItemTouchHelperExtension that must be supplied with setItemTouchHelperExtension before any
 * handle is touched. Taps and long presses are forwarded to a SiteAdapterListener.
 */
package kr.ixtevio.zoneplayer2.components;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.SiteInfoData;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperExtension;

public class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SiteInfoData> mSiteList;

    private SiteAdapterListener mListener;

    /**
     * Selection flags indexed like mSiteList; getSelected hands out this same list.
     */
    private ArrayList<Boolean> mSelectedList;

    /**
     * When true, rows hide their reorder handle.
     */
    private boolean mSelectMode;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Must be set before a reorder handle is touched, because the handle's touch listener calls
     * startDrag on it without a null check.
     */
    private ItemTouchHelperExtension mItemTouchHelperExtension;

    public SiteAdapter(Context context) {
        super();

        mContext = context;
        mSiteList = new ArrayList<>();
        mSelectedList = new ArrayList<>();

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.row_site, parent, false);

        return new ItemBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ItemBaseViewHolder base = (ItemBaseViewHolder) holder;
        base.bind(mSiteList.get(position));

        if (mSelectMode) {
            base.mReorder.setVisibility(View.GONE);
        } else {
            base.mReorder.setVisibility(View.VISIBLE);
        }

        // Any touch on the row clears a drag mark left over from the handle. Returning false lets
        // the click and long-click listeners still run.
        base.mLayoutSite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ItemBaseViewHolder) holder).isDrag = false;
                return false;
            }
        });

        base.mLayoutSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ends a handle drag is ignored. The site ID is read at the current
                // layout position, not the position that was bound.
                if (mListener != null && !((ItemBaseViewHolder) holder).isDrag) {
                    SiteInfoData info = mSiteList.get(holder.getLayoutPosition());
                    mListener.onItemSelectedListener(holder.getLayoutPosition(), info.siteID);
                }
            }
        });

        base.mLayoutSite.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteSelectedListener(holder.getLayoutPosition());
                }

                return true;
            }
        });

        base.mReorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing the handle starts the drag and marks the holder, and lifting clears the
                // mark. Returning true keeps the handle's events from reaching the row.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mItemTouchHelperExtension.startDrag(holder);
                    ((ItemBaseViewHolder) holder).isDrag = true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    ((ItemBaseViewHolder) holder).isDrag = false;
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSiteList.size();
    }

    public void setOnSelectedListener(SiteAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the sites and resets the flags to one false per site before redrawing, so an
     * earlier selection never carries over.
     */
    public void updateList(List<SiteInfoData> itemList) {
        mSiteList.clear();
        mSiteList.addAll(itemList);

        mSelectedList.clear();
        for (int i = 0; i < mSiteList.size(); i++)
            mSelectedList.add(false);

        notifyDataSetChanged();
    }

    public ArrayList<SiteInfoData> getSiteList() {
        return (ArrayList<SiteInfoData>) mSiteList;
    }

    public SiteInfoData getItem(int position) {
        return mSiteList.get(position);
    }

    public void setItemTouchHelperExtension(ItemTouchHelperExtension extension) {
        this.mItemTouchHelperExtension = extension;
    }

    public void addItem(SiteInfoData item) {
        mSiteList.add(item);
        notifyItemInserted(mSiteList.size() - 1);

        // Appending a false flag keeps the flags the same length as the sites.
        mSelectedList.add(false);
    }

    public int addItem(int position, SiteInfoData item) {
        if (position > mSiteList.size()) position = mSiteList.size();
        mSiteList.add(position, item);
        notifyItemInserted(position);

        // The flag is inserted at the same position as the item, so the flags stay aligned.
        mSelectedList.add(position, false);

        return position;
    }

    public void removeItem(SiteInfoData item) {
        int position = mSiteList.indexOf(item);

        // An item that is not in the list is ignored.
        if (position > -1) {
            mSiteList.remove(position);

            notifyItemRemoved(position);

            // The removal above does not shorten the flag list. Rebuilding it here brings it back
            // to the new length, with every site unselected.
            setSelectedAll(false);
        }
    }

    public void removeItem(int position) {
        mSiteList.remove(position);
        mSelectedList.remove(position);

        notifyItemRemoved(position);

        // The flag was already removed, but the list is rebuilt anyway, so any selection is
        // cleared as well.
        setSelectedAll(false);
    }

    /**
     * Replaces every flag with the given value, sized to the current site count.
     */
    private void setSelectedAll(boolean flag) {
        mSelectedList.clear();
        for (int i=0; i<mSiteList.size(); i++)
            mSelectedList.add(flag);
    }

    public void move(int from_position, int to_position) {
        Collections.swap(mSiteList, from_position, to_position);
        notifyItemMoved(from_position, to_position);
    }

    /**
     * Clears every selection, leaves select mode and redraws, so the reorder handles show again.
     */
    public void releaseSelectMode() {
        setSelectedAll(false);

        mSelectMode = false;
        notifyDataSetChanged();
    }

    /**
     * Flips select mode without touching the flags, then redraws so each handle shows or hides.
     */
    public void toggleSelectMode() {
        mSelectMode = !mSelectMode;

        notifyDataSetChanged();
    }

    public ArrayList<Boolean> getSelected() {
        return mSelectedList;
    }

    /**
     * Enters select mode and acts as a toggle: if any site is selected, all are cleared; otherwise
     * all are selected. For example, flags false, true, false become false, false, false.
     */
    public void setSelectAll() {
        mSelectMode = true;

        if (mSelectedList.contains(true)) {
            setSelectedAll(false);
        } else {
            setSelectedAll(true);
        }

        notifyDataSetChanged();
    }

    /**
     * Changes the mode without notifying, so rows already drawn keep their handle state until they
     * are bound again.
     */
    public void setSelectMode(boolean selectMode) {
        this.mSelectMode = selectMode;
    }

    public boolean getSeleteMode() {
        return mSelectMode;
    }

    private void setSelectItem(int position, ItemBaseViewHolder holder)  {
        mSelectedList.set(position, !mSelectedList.get(position));

        if (mSelectedList.get(position)) {
            mSelectedList.set(position, true);
        } else {
            mSelectedList.set(position, false);
        }
    }

    /**
     * Setting the saturation to zero makes the filter draw the image in grayscale.
     */
    private void setGrayScale(ImageView img) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        img.setColorFilter(filter);
    }


    public class ItemBaseViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivSiteImage;
        TextView tvSiteName;
        View mLayoutSite;
        View mLayoutExtension;
        View mReorder;
        /**
         * True while a drag begun from this row's handle is in progress, so the click that ends it
         * can be ignored.
         */
        boolean isDrag;

        ItemBaseViewHolder(View view) {
            super(view);
            ivSiteImage = view.findViewById(R.id.iv_site_thumb);
            tvSiteName = view.findViewById(R.id.tv_site_name);
            mLayoutSite = view.findViewById(R.id.row_site);
            mReorder = view.findViewById(R.id.iv_reorder);
        }

        void bind(SiteInfoData siteInfoData) {
            // The image is loaded only when a path is set. Otherwise the default thumbnail is shown.
            if (StringUtil.isNotBlank(siteInfoData.siteImagePath)) {
                Drawable d = ResourcesCompat.getDrawable(mContext.getResources(),
                        R.drawable.ic_default_site_thumb, null);
                Picasso.with(mContext).load("file://" + siteInfoData.siteImagePath)
                        .placeholder(d).into(ivSiteImage);
            } else {
                // Cancelling first stops a load started for a site this recycled view showed
                // earlier from replacing the default thumbnail.
                Picasso.with(mContext).cancelRequest(ivSiteImage);
                ivSiteImage.setImageResource(R.drawable.ic_default_site_thumb);
            }

            tvSiteName.setText(siteInfoData.siteName);
        }
    }


    /**
     * Positions are layout positions at the time of the gesture, and onItemSelectedListener also
     * receives the site's siteID.
     */
    public interface SiteAdapterListener {
        void onItemSelectedListener(int position, String siteId);

        void onDeleteSelectedListener(int position);
    }
}
