/*
 * Reads the picking id from its arguments and queries Attachment.MODEL for the records tied to
 * that stock.picking. It shows them through ImageGridRecyclerAdapter in a three-column grid. The
 * adapter's callbacks lead to showImage, which loads the server's /web/image URL with Volley into
 * an alert dialog. They also lead to deleteAttachment, which asks for confirmation, unlinks the
 * record and reloads the whole list. loadingView and recyclerView are set in onCreateView and
 * reused by every reload.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.odoo.Attachment;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ImageGridRecyclerAdapter;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.util.List;

/**
 * The photos attached to a picking, as a grid. A photo opens larger, and its delete button removes
 * the attachment from the server. It uses the attach dialog's layout without its upload buttons.
 */
public class ViewAttachDialogFragment extends DialogFragment {

    private static final String PICKING_ID = "picking_id";

    private ErpId pickingErpId;
    private RecyclerView recyclerView;
    private LoadingView loadingView;

    /**
     * The id travels as a Serializable argument, so it survives recreation of the fragment.
     */
    public static ViewAttachDialogFragment newInstance(ErpId pickingId) {
        ViewAttachDialogFragment fragment = new ViewAttachDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(PICKING_ID, pickingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickingErpId = (ErpId) requireArguments().getSerializable(PICKING_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attach_photo_dialog, container, false);
        // The upload and gallery buttons are hidden; only cancel is wired, and it dismisses the
        // dialog.
        view.findViewById(R.id.btn_upload).setVisibility(View.GONE);
        view.findViewById(R.id.btn_gallery).setVisibility(View.GONE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        loadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        loadAttachments();
        return view;
    }

    private void loadAttachments() {
        loadingView.startLoading();
        // Together, the model condition and the res_id condition select only this picking's
        // attachments.
        Object[] domain = new Object[]{
                OEDomain.eq("res_model", "stock.picking"),
                OEDomain.eq("res_id", pickingErpId)};
        ErpService.getInstance().getDataService().loadSearchData(Attachment.MODEL, Attachment.fields(Attachment.FIELDS), null, domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        loadingView.stopLoading();
                        // Each record is turned into an Attachment by Attachment.converter().
                        List<Attachment> attachments = ValueHelper.convertRecords(response.getResult().getRecords(), Attachment.converter());
                        // A new adapter is set on each load, so after a delete the grid is rebuilt
                        // from the server's current list.
                        recyclerView.setAdapter(new ImageGridRecyclerAdapter(getActivity(), attachments, new ImageGridRecyclerAdapter.ClickListener() {
                            @Override
                            public void onItemClick() {
                            }

                            @Override
                            public void onShowImage(Attachment image, int position) {
                                showImage(image);
                            }

                            @Override
                            public void onItemRemove(Attachment image, int position) {
                                deleteAttachment(image);
                            }
                        }));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // super.onFail keeps the handler's own failure handling before the loading
                        // view is stopped in its failed state.
                        super.onFail(response);
                        loadingView.stopLoading(true);
                    }
                }, true);
    }

    private void showImage(Attachment image) {
        // The view is inflated with a null parent because the dialog provides its own container.
        View imageView = LayoutInflater.from(getContext()).inflate(R.layout.image_dialog, null);
        ImageView productImage = imageView.findViewById(R.id.product_image);
        // The URL is the stored server address, then /web/image/, then the attachment id. For
        // example, id 42 gives <server>/web/image/42.
        String url = ErpPreference.getServerUrl(requireContext()) + "/web/image/" + image.getId().longValue();
        // Passing 0 as both the default and the error image leaves the view unchanged while
        // loading and on error.
        VolleyHelper.getImageLoader().get(url, ImageLoader.getImageListener(productImage, 0, 0));
        new AlertDialog.Builder(requireContext(), R.style.alertDialogTheme)
                .setView(imageView)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    private void deleteAttachment(Attachment image) {
        // Nothing is removed until the user confirms, and the dialog shows the attachment's name.
        DialogUtil.confirmDialog(requireActivity())
                .setTitle(R.string.delete)
                .setMessage(image.getName())
                .setOkAction(R.string.delete, () -> ErpService.getInstance().getDataService().unlinkModel(image.getId(), Attachment.MODEL,
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {
                                // The grid reloads only after the server confirms the unlink;
                                // nothing here reloads on failure.
                                loadAttachments();
                            }
                        }))
                .show();
    }
}
