/*
 * An ItemTouchHelper callback that lets the user long-press and drag a row in any of the four
 * directions. Dragging works only for holders that implement MovableVH and report themselves as
 * movable, and swiping is off for every row. Each accepted move is passed to
 * ItemTouchHelperAdapter as a from and to position, and that adapter is left to reorder its own
 * data.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragAndDropTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    public DragAndDropTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Holders that are not movable get zero flags, so ItemTouchHelper never starts a drag on
        // them.
        if (viewHolder instanceof MovableVH && ((MovableVH) viewHolder).isMovable()) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The movable check is repeated for the source. Returning false tells ItemTouchHelper that
        // no move happened for this step.
        if (source instanceof MovableVH && ((MovableVH) source).isMovable()) {
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * No swipe flags are granted in getMovementFlags, so this method has nothing to handle.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);
    }

    public interface MovableVH {
        boolean isMovable();
    }
}
