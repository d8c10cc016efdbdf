package kr.ixtevio.zoneplayer2.widgets;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import kr.ixtevio.zoneplayer2.components.CourseAdapter;
import kr.ixtevio.zoneplayer2.components.LectureAdapter;
import kr.ixtevio.zoneplayer2.components.SiteAdapter;

/**
 * Drag up or down to reorder; each move is handed to the list's adapter through its move(from, to).
 * Long press stays free for the delete dialog, so a drag starts only from startDrag (the row's
 * reorder handle). No swipe.
 */
public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only vertical drag flags are set and the swipe flags are 0, so onSwiped is never called
        // and can stay empty.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A row being removed or not yet laid out reports NO_POSITION. Refusing the move here
        // keeps -1 from ever reaching an adapter's move().
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }

        // The three adapters share no interface, so each is moved through its own type.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof SiteAdapter) {
            ((SiteAdapter) adapter).move(from, to);
        } else if (adapter instanceof CourseAdapter) {
            ((CourseAdapter) adapter).move(from, to);
        } else if (adapter instanceof LectureAdapter) {
            ((LectureAdapter) adapter).move(from, to);
        } else {
            // Any other adapter is left untouched, and false tells ItemTouchHelper the row did not
            // move.
            return false;
        }
        // Only after the adapter has moved its item may true be returned.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
