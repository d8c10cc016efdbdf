package kr.ixtevio.lib.widgets.recyclerview;

/**
 * An item of RecyclerViewAdapter with its selection state for select mode.
 */
public class RecyclerViewItem {
    /**
     * A new item starts unselected until setSelected(true) is called.
     */
    private boolean mSelected = false;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
