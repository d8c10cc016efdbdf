package kr.ixtevio.lib.widgets.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder of RecyclerViewAdapter; bind shows the item at the given position.
 */
public abstract class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Called again when a recycled holder shows another item, so every view it sets must be reset.
     */
    public abstract void bind(RecyclerViewAdapter adapter, RecyclerViewItem item, int position);
}
