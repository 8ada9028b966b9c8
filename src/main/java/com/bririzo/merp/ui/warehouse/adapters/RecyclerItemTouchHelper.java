/*
 * Drives swipe gestures for list rows whose holders extend SwipeViewHolder. Only the foreground
 * view is moved and drawn, so the background view beneath stays in place and shows through as the
 * row slides. getSwipeDirs turns swiping off row by row. A finished swipe is passed to the
 * listener together with the holder's adapter position.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * viewHolder is null when the selection ends, hence the check. The other callbacks cast
     * without a check, so every holder in the attached list must be a SwipeViewHolder.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final View foregroundView = ((SwipeViewHolder) viewHolder).viewForeground;

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((SwipeViewHolder) viewHolder).viewForeground;

        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = ((SwipeViewHolder) viewHolder).viewForeground;

        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((SwipeViewHolder) viewHolder).viewForeground;

        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    /**
     * Accepts any drag target but changes no data.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // Only forwards the swipe; removing or restoring the row is up to the listener.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());

    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only swipeable holders may be swiped
        if (viewHolder instanceof SwipeViewHolder && ((SwipeViewHolder) viewHolder).isSwipeable()) {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
        // Returning zero disables swiping for holders of another type and for ones that report
        // themselves not swipeable.
        return 0;

    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    /**
     * The row layout must contain view_background and view_foreground. Subclasses decide through
     * isSwipeable whether a row can be swiped.
     */
    public static abstract class SwipeViewHolder extends RecyclerView.ViewHolder {
        View viewForeground;
        View backgroundView;

        SwipeViewHolder(View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.view_background);
            viewForeground = itemView.findViewById(R.id.view_foreground);
        }

        public abstract boolean isSwipeable();
    }

}
