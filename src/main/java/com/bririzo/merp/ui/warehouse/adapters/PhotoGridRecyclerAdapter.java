/*
 * Shows attached photos in a grid with one extra tile at the end that acts as the add-photo
 * button. The item count is the list size plus one; binding treats the last position as a camera
 * icon and every other position as a preview with a delete button. The holder routes taps to
 * ClickListener to add a photo or show one, and removes an item from the shared list itself when
 * its delete button is pressed.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.framents.AttachPhotoDialogFragment;

import java.util.List;

public class PhotoGridRecyclerAdapter extends RecyclerView.Adapter<PhotoGridRecyclerAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The caller's list, kept by reference; deletions made here remove elements from it directly.
     */
    private List<Object> mItems;
    private final ClickListener mListener;

    public PhotoGridRecyclerAdapter(Context context, List<Object> items, ClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public PhotoGridRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.list_item_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoGridRecyclerAdapter.ViewHolder holder, int position) {
        // With two photos the count is 3, so position 2 is the add tile and positions 0 and 1 are
        // photos.
        if(position + 1 == getItemCount()) {
            // Last item is the add photo button
            holder.mActionDelete.setVisibility(View.GONE);
            holder.mPreview.setImageResource(R.drawable.ic_camera_alt_grey);
        } else {
            // Render photo preview here
            Object image = mItems.get(position);
            // Only ImageToSend items get a preview, decoded through getBitmap with this adapter's
            // context.
            if(image instanceof AttachPhotoDialogFragment.ImageToSend) {
                holder.mPreview.setImageBitmap(((AttachPhotoDialogFragment.ImageToSend)image).getBitmap(getContext()));
            }

            holder.mActionDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the trailing add-photo tile, so an empty list still shows one tile.
        return mItems.size() + 1;
    }

    public List<Object> getItems(){
        return mItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        ImageView mPreview;
        ImageButton mActionDelete;

        public ViewHolder(View view) {
            super(view);

            mPreview = view.findViewById(R.id.image_preview);
            mActionDelete = view.findViewById(R.id.image_delete);

            // Preview and delete share this one handler, which tells them apart by view id.
            mPreview.setOnClickListener(this);
            mActionDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, every tap is ignored, including delete.
            if (mListener != null) {
                if (view.getId() == R.id.image_delete) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the holder is being removed or laid out; indexing
                    // with it would throw.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Removes the element found at this position, then notifyItemRemoved shifts
                    // the later tiles, including the add tile, up by one.
                    mItems.remove(mItems.get(position));
                    notifyItemRemoved(position);
                } else {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A tap on the last position asks the listener to add a photo; any other
                    // position must hold an ImageToSend, which is cast and passed on with its
                    // position.
                    if (getAdapterPosition() + 1 == getItemCount()) {
                        // Add photo click
                        mListener.onItemClick();
                    } else {
                        // Show photo click
                        mListener.onShowImage(((AttachPhotoDialogFragment.ImageToSend) mItems.get(getAdapterPosition())), getAdapterPosition());
                    }
                }
            }
        }
    }

    // Click listener for the photo grid
    public interface ClickListener {
        /**
         * Called when the trailing add tile is tapped.
         */
        void onItemClick();
        void onShowImage(AttachPhotoDialogFragment.ImageToSend image, int position);
        void onItemRemove(String idString);
    }

    @Override
    public long getItemId(int i){
        // The id equals the position, so an item's id changes when an earlier item is deleted.
        return i;
    }
}
