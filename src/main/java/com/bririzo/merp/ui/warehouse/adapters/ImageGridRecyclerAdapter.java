/*
 * Shows server-side image attachments in a grid, loading a 200x200 thumbnail for each through
 * Volley's shared ImageLoader. Each thumbnail URL is built from the server address read from
 * preferences in the constructor, so later changes to that setting are not seen by this adapter.
 * Taps on a thumbnail and on its delete button go to ClickListener with the attachment and its
 * current position.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.bririzo.merp.R;
import com.bririzo.merp.model.odoo.Attachment;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.VolleyHelper;

import java.util.List;

/**
 * Recycler adapter for the images lines list. Configure adapter with context
 * List of items must be of {@link Attachment}
 */

public class ImageGridRecyclerAdapter extends RecyclerView.Adapter<ImageGridRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private List<Attachment> mItems;
    private String url;
    private final ClickListener mListener;

    public ImageGridRecyclerAdapter(Context context, List<Attachment> items, ClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
        // Read once here and used for every thumbnail URL.
        url = ErpPreference.getServerUrl(context);

    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_photo, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Attachment image = mItems.get(position);
        // An attachment with id 42 becomes "<server>/web/image/42/200x200". getId() must be
        // non-null, because longValue() is called on it.
        String imageUrl = url + "/web/image/" + image.getId().longValue() + "/200x200";
        Log.d("Tag", "url = " + imageUrl);
        // Requests the image at up to 200x200 pixels, with 0 for both the default and error image
        // ids. The listener sets the result on the preview view.
        VolleyHelper.getImageLoader().get(imageUrl, ImageLoader.getImageListener(holder.mPreview,
                0, 0), 200, 200);
        // The delete button is made visible on every bind.
        holder.mActionDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface ClickListener {
        void onItemClick();
        void onShowImage(Attachment image, int position);
        void onItemRemove(Attachment image, int position);
    }

    public List<Attachment> getItems() {
        return mItems;
    }

    /**
     * The position is used as the id, so ids follow slots and not attachments.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mPreview;
        ImageButton mActionDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            mPreview = itemView.findViewById(R.id.image_preview);
            mActionDelete = itemView.findViewById(R.id.image_delete);
            mPreview.setOnClickListener(this);
            mActionDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // A holder with no position, such as one that is being removed, is ignored.
                // Otherwise the tapped view's id decides between removing the attachment and
                // showing it.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (v.getId() == R.id.image_delete) {
                    mListener.onItemRemove(mItems.get(getAdapterPosition()), getAdapterPosition());
                } else {
                    mListener.onShowImage(mItems.get(getAdapterPosition()), getAdapterPosition());
                }
            }
        }
    }
}
