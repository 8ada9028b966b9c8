/*
 * Shows the warehouse home menu as a list of section headers and tappable, draggable menu entries.
 * Each entry's kind picks one of two layouts, and tapping an entry runs the Runnable it carries.
 * Drag moves swap entries in the shared list, save the new order to ErpPreference and then redraw.
 * The list passed to the constructor is the same one that gets reordered, so the caller sees every
 * move.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.util.ErpPreference;

import java.util.Collections;
import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DragAndDropTouchHelperCallback.ItemTouchHelperAdapter {

    private List<WarehouseHomeActivity.HomeMenuItem> mData;
    private Context context;
    /**
     * View-type codes. Titles and version labels use the header layout; every other entry uses the
     * grid layout.
     */
    private static int TYPE_HEAD = 1;
    private static int TYPE_MOVE = 2;

    public MainMenuAdapter(Context context, List<WarehouseHomeActivity.HomeMenuItem> data) {
        mData = data;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEAD){
            View view = inflater.inflate(R.layout.home_menu_title_item, parent, false);
            return new ViewHolderTitle(view);
        }

        View view = inflater.inflate(R.layout.grid_item_layout, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same list index serves both holder kinds, so the item is read once before the type
        // checks.
        WarehouseHomeActivity.HomeMenuItem item = mData.get(position);
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem viewHolder = (ViewHolderItem) holder;
            viewHolder.mButton.setText(item.getResId());
            viewHolder.ivIcon.setImageResource(item.getItemIconResId());
        }
        if (holder instanceof ViewHolderTitle){
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            // A recycled header may have been hidden by a version label, so titles set VISIBLE
            // again here.
            if (item.isTitle()) {
                viewHolderTitle.mTitle.setText(item.getResId());
                viewHolderTitle.mTitle.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
                viewHolderTitle.mTitle.setVisibility(View.VISIBLE);

            } else if (item.isVersionLabel()) {
                viewHolderTitle.mTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This must stay in step with onBindViewHolder, which binds title text only into
        // ViewHolderTitle.
        if (mData.get(position).isVersionLabel() || mData.get(position).isTitle()) {
            return TYPE_HEAD;
        }

        return TYPE_MOVE;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Ensure user moves only movable items
        if (toPosition >= getBottomBorder() || toPosition == 0) {
            return;
        }

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        // The order is saved before the view is told about the move, so it is written on every
        // step of a drag.
        ErpPreference.saveMainMenu(context, mData);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Get last position that allows movement
     */
    private int getBottomBorder() {
        for (int i = mData.size() - 1; i > -1; i--) {
            if (mData.get(i).getIconResId() != 0){
                return i;
            }
        }
        return 0;
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder implements DragAndDropTouchHelperCallback.MovableVH {
        private TextView mButton;
        private ImageView ivIcon;

        ViewHolderItem(View view) {
            super(view);
            mButton = view.findViewById(R.id.menu_btn_text);
            ivIcon = view.findViewById(R.id.iv_icon);
            // The position is resolved when the tap happens, not when the row is bound, so the
            // Runnable follows the entry after drags.
            view.setOnClickListener((v) -> mData.get(getAdapterPosition()).getListener().run());

        }

        @Override
        public boolean isMovable() {
            return mData.get(getAdapterPosition()).isMovable();
        }
    }
    public class ViewHolderTitle extends RecyclerView.ViewHolder{
        private TextView mTitle;
        ViewHolderTitle(View view) {
            super(view);
            mTitle = view.findViewById(R.id.menu_title);
        }
    }
}
