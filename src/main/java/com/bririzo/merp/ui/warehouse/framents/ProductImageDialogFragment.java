/*
 * Lets the user view, replace or remove a product variant's image and write the result back to the
 * ERP server. The current image is fetched by URL from the arguments. A new image comes from the
 * camera or the gallery through the two result launchers, is scaled down, and is kept in
 * currentBitmap, which also decides whether the save and delete buttons are shown. Saving runs the
 * upload on a worker thread, then on the UI thread either shows an error or posts a fragment
 * result carrying the product id and dismisses. Camera temp files are tracked in tempPhotoPaths
 * and removed when the dialog is dismissed.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductImageDialogFragment extends DialogFragment {

    /**
     * Fragment result key the parent listens on; the result Bundle holds the product id under
     * PRODUCT_ID, which is also the argument key.
     */
    public static final String KEY_REQUEST_UPDATE_PRODUCT = "request_product_update_key";
    public static final String PRODUCT_ID = "product_id";
    private static final String IMAGE_URL = "image_url";
    private ErpId productId;
    private FragmentActivity activity;
    /**
     * Absolute paths of every camera file made by createTempFile; emptied by deleteTempFiles when
     * the dialog is dismissed.
     */
    private final List<String> tempPhotoPaths = new ArrayList<>();
    private ImageView productImage;
    /**
     * Image that saveImage uploads; null means the image field is sent as false, as happens after
     * deleteImage.
     */
    private Bitmap currentBitmap;
    /**
     * Output URI of the latest camera launch; the camera writes the picture to this URI, so the
     * result handler decodes it from here and does not read the result intent.
     */
    private Uri currentPhotoUri;
    private ImageButton buttonDelete;
    private Button buttonSave;
    /**
     * Set by the upload handler's failure callbacks and read on the UI thread after the upload, so
     * it is volatile to make the write visible across threads.
     */
    private volatile boolean uploadFailed;
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created. A successful pick replaces currentBitmap only if it returns a non-null
     * URI and an activity is attached. Delete and save are shown only if the image decodes.
     */
    private final ActivityResultLauncher<Intent> pickPhotoResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (getActivity() != null && getActivity().getContentResolver() != null && selectedImage != null) {
                            currentBitmap = bitmapFromUri(selectedImage);
                            if (currentBitmap != null) {
                                productImage.setImageBitmap(currentBitmap);
                                buttonDelete.setVisibility(View.VISIBLE);
                                buttonSave.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
    /**
     * The image is decoded from currentPhotoUri, which takePhoto sets; a cancelled capture leaves
     * the current image and buttons unchanged.
     */
    private final ActivityResultLauncher<Intent> takePhotoResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK){
                    if (currentPhotoUri != null){
                        currentBitmap = bitmapFromUri(currentPhotoUri);
                        if (currentBitmap != null) {
                            productImage.setImageBitmap(currentBitmap);
                            buttonDelete.setVisibility(View.VISIBLE);
                            buttonSave.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_image_dialog, container, false);
        Button buttonCancel = view.findViewById(R.id.btn_cancel);
        Button buttonEdit = view.findViewById(R.id.btn_edit);
        buttonSave = view.findViewById(R.id.btn_save);
        buttonDelete = view.findViewById(R.id.btn_delete);
        productImage = view.findViewById(R.id.product_image);
        buttonCancel.setOnClickListener(v -> dismiss());
        buttonDelete.setOnClickListener(v -> deleteImage());
        // The chooser's item index selects the source: 0 is the camera entry and 1 the gallery
        // entry, matching the order of the array.
        buttonEdit.setOnClickListener(v -> new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{
                        getString(R.string.image_picker_dialog_camera_button),
                        getString(R.string.image_picker_dialog_gallery_button)}, (dialog, which) -> {
                    switch (which){
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            pickImageFromGallery();
                            break;
                    }}).show());
        buttonSave.setOnClickListener(v -> saveImage());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is assigned here, so takePhoto, saveImage and createTempFile depend on the view
        // having been created first.
        activity = requireActivity();
        Bundle bundle = getArguments();
        if (bundle != null){
            productId = (ErpId) bundle.getSerializable(PRODUCT_ID);
            String imageUrl = bundle.getString(IMAGE_URL);
            if (!ValueHelper.isEmpty(imageUrl)){
                // Requests the image scaled to at most 500 by 800 pixels. Volley can call
                // onResponse first with no bitmap while the request is pending, hence the null
                // check. Save stays hidden because the loaded image is unchanged.
                VolleyHelper.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null){
                            currentBitmap = response.getBitmap();
                            productImage.setImageBitmap(currentBitmap);
                            buttonDelete.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mERP", "error loading image", error.getCause());
                    }
                },500, 800);
            } else {
                // With no URL the add-image placeholder is shown and currentBitmap stays null.
                // Without any arguments, productId stays null and neither branch runs.
                productImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_image_add, null));
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Camera files are removed before the dialog goes away, whether or not the photo was
        // saved.
        deleteTempFiles();
        super.onDismiss(dialog);
    }

    private void deleteTempFiles() {
        // Files already gone are skipped and failed deletes are only logged; clearing the list
        // makes a repeated dismiss do nothing.
        if (!ValueHelper.isEmpty(tempPhotoPaths)){
            for (String path: tempPhotoPaths) {
                File file = new File(path);
                if (file.exists()){
                    if (file.delete()) {
                        Log.d("mERP", "file deleted: " + path);
                    } else {
                        Log.d("mERP", "file not deleted: " + path);
                    }
                }
            }
            tempPhotoPaths.clear();
        }
    }

    private void deleteImage(){
        // Removes the image locally only. Save is shown so the removal can be sent; with
        // currentBitmap null, uploadImage writes false.
        productImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_image_add, null));
        currentBitmap = null;
        buttonDelete.setVisibility(View.GONE);
        buttonSave.setVisibility(View.VISIBLE);
    }

    private void saveImage(){
        ProgressDialog progress = DialogUtil.showProgress(R.string.upload_progress);
        Thread thread = new Thread(() -> {
            // Reset on each save so a previous failure does not block a retry; the UI step below
            // reads the flag only after uploadImage has returned.
            uploadFailed = false;
            uploadImage(currentBitmap);
            // The result carries productId under KEY_REQUEST_UPDATE_PRODUCT so the parent can
            // refresh that product; the dialog is then closed. A failed upload keeps it open.
            activity.runOnUiThread(() -> {
                DialogUtil.hideDialog(progress);
                if (uploadFailed) {
                    Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle result = new Bundle();
                result.putSerializable(PRODUCT_ID, productId);
                getParentFragmentManager().setFragmentResult(KEY_REQUEST_UPDATE_PRODUCT, result);
                dismiss();
            });
        });
        thread.start();
    }

    private void uploadImage(Bitmap bitmap) {
        ErpRecord record = new ErpRecord();
        // The image field receives the Base64 PNG of the bitmap, or boolean false when there is no
        // bitmap; the record is written to the product.product model for productId.
        record.put(ProductVariant.getFieldImageForUpload(), bitmap != null ? getBase64FromBitmap(bitmap) :false);
        ErpService erpService =  ErpService.getInstance();
        erpService.getDataService().updateModel(record, productId, "product.product", new JsonResponseHandler<ErpBooleanResponse>() {

            @Override
            public void onSuccess(ErpBooleanResponse response) {
                Log.d("mERP", "product image upload success");
            }

            @Override
            public void onFailure(Throwable cause, String reason) {
                Log.d("mERP", "product image upload failed", cause);
                uploadFailed = true;
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                Log.d("mERP", "product image upload failed");
                uploadFailed = true;
            }
        }, false);
    }

    private void pickImageFromGallery() {
        // ACTION_PICK with an image MIME type lets the user choose from any image provider; the
        // result arrives in pickPhotoResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        pickPhotoResult.launch(intent);
    }

    private void takePhoto() {
        // Without camera permission no capture is started. The host activity is asked to request
        // it, and the user has to choose the camera entry again afterwards.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            checkCamera();
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Nothing is launched when no app handles the capture intent or the temp file cannot
            // be created.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createTempFile();
                } catch (IOException e) {
                    Log.d("mERP","Error creating temp file", e);
                }
                if (photoFile != null) {
                    // The authority must match a FileProvider declared for this app, since the
                    // camera app writes through the returned content URI.
                    currentPhotoUri = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
                    takePhotoResult.launch(takePictureIntent);
                }
            }
        }
    }

    private void checkCamera() {
        // Only an ErpBaseActivity host can request the permission; any other host shows no prompt.
        if (activity instanceof ErpBaseActivity){
            ((ErpBaseActivity) activity).checkCamera(R.string.camera_permission_allow_toast_text);
        }
    }

    private Bitmap bitmapFromUri(Uri uri) {
        // Decodes the full image, then caps its longer side at 1920 pixels. An IOException is
        // swallowed and yields null, which the result handlers treat as no change.
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), uri);
            if (bitmap != null) {
                bitmap = compressBitmap(bitmap, 1920);
            }
        } catch (IOException ignore) {
        }
        return bitmap;
    }

    /**
     * Scales proportionally so the longer side equals maxSize, using integer division. Example:
     * 4000x3000 with 1920 gives height 3000*1920/4000 = 1440 and width 1920. Images with both
     * sides under maxSize are returned as is, and a square gets maxSize on both sides. A side
     * exactly equal to maxSize still goes through createScaledBitmap at the same size.
     */
    private Bitmap compressBitmap(Bitmap img, int maxSize) {
        int width = img.getWidth();
        int height = img.getHeight();
        if (width < maxSize && height < maxSize) {
            return img;
        }
        if (height < width) {
            height = (height * maxSize) / width;
            width = maxSize;
        } else if (height > width) {
            width = (width * maxSize) / height;
            height = maxSize;
        } else {
            width = height = maxSize;
        }
        return Bitmap.createScaledBitmap(img, width, height, true);
    }

    private String getBase64FromBitmap(Bitmap img) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the PNG bytes are then
        // Base64-encoded for the record.
        img.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageInByte = baos.toByteArray();
        return Base64.encodeToString(imageInByte, Base64.DEFAULT);
    }

    private File createTempFile() throws IOException {
        // The millisecond timestamp only prefixes the name; File.createTempFile adds its own
        // unique part, so two calls in the same millisecond still get distinct files.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String fileName = "product_photo_" + timestamp;
        // If this returns null, File.createTempFile falls back to the default temporary-file
        // directory.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(fileName, ".jpg", storageDir);
        tempPhotoPaths.add(image.getAbsolutePath());
        return image;
    }

    /**
     * Arguments carry the product id and the current image URL, both read in onViewCreated.
     */
    public static ProductImageDialogFragment newInstance(ErpId productId, String imageUrl){
        ProductImageDialogFragment fragment = new ProductImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PRODUCT_ID, productId);
        bundle.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Omits IMAGE_URL, so onViewCreated reads a null URL.
     */
    public static ProductImageDialogFragment newInstance(ErpId productId){
        ProductImageDialogFragment fragment = new ProductImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PRODUCT_ID, productId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
