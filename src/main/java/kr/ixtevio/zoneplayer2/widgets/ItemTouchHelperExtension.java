package kr.ixtevio.zoneplayer2.widgets;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper for the box lists: rows are dragged from their handle (startDrag), and
 * closeOpened puts back a row left pushed aside by a swipe.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {
    private RecyclerView mRecyclerView;

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        // Set after super. Attaching null clears it, so closeOpened then does nothing.
        mRecyclerView = recyclerView;
    }

    /**
     * Returns every visible row that is still shifted sideways to its resting place.
     */
    public void closeOpened() {
        if (mRecyclerView == null) {
            return;
        }
        // Only the rows currently attached as children are reset. A recycled row is reset when it
        // is next shown here.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            // Rows already at rest are not written.
            if (child.getTranslationX() != 0f) {
                child.setTranslationX(0f);
            }
        }
    }

    /**
     * Callback type the lists hold; ItemTouchHelperCallback is the one they use.
     */
    public abstract static class Callback extends ItemTouchHelper.Callback {
    }
}
