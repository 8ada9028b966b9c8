/*
 * Collects photos for a stock picking, from the camera or the gallery, and uploads them as
 * attachments to the picking record on the server. Both sources add ImageToSend entries to the
 * shared mPhotos list, which the grid adapter displays. Tapping an entry opens a preview that can
 * delete it. Camera shots go into files made by createImageFile, and their paths are kept in
 * photoPaths so they can be removed after every photo uploads. Uploading runs on a worker thread
 * one photo at a time, then on the UI thread either closes the dialog or keeps only the failed
 * photos for another try.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.Attachment;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.PhotoGridRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.util.ImageUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttachPhotoDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the picking id and onCreate reads it back.
     */
    private static final String PICKING_ID = "picking_id";
    private ErpId pickingErpId;
    /**
     * Photos shown in the grid and sent on upload; typed as Object but uploadPhotos casts every
     * entry to ImageToSend, so only ImageToSend may be added. Created lazily by whichever path
     * needs it first.
     */
    private List<Object> mPhotos;
    private PhotoGridRecyclerAdapter photoGridRecyclerAdapter;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private Button btnUpload;
    /**
     * Set by the upload callbacks when the current upload fails.
     */
    private volatile boolean uploadFailed;
    /**
     * Absolute path of the file most recently created for the camera; the camera result callback
     * decodes this path, so it must still name the file handed to the camera when the result
     * arrives.
     */
    String currentPhotoPath;
    /**
     * Every file created for the camera so far; deleteImage removes these once all photos have
     * uploaded.
     */
    List<String> photoPaths;

    public AttachPhotoDialogFragment() {}

    /**
     * The picking id travels in the arguments bundle so it is restored with the fragment; onCreate
     * copies it into pickingErpId, which uploadAttachment needs.
     */
    public static AttachPhotoDialogFragment newInstance(ErpId pickingId) {
        AttachPhotoDialogFragment fragment = new AttachPhotoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(PICKING_ID, pickingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attach_photo_dialog, container, false);
        btnUpload = view.findViewById(R.id.btn_upload);
        Button btCamera = view.findViewById(R.id.btn_gallery);
        recyclerView = view.findViewById(R.id.recycler_view);
        Button btn = view.findViewById(R.id.btn_cancel);
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        btn.setOnClickListener(view1 -> dismiss());

        btnUpload.setOnClickListener(view12 -> {
            uploadPhotos();
        });
        btCamera.setOnClickListener(view12 -> {
            getPhoto();
        });
        // Back presses and outside touches do not close the dialog; in this code it closes through
        // the cancel button or after a full upload.
        setCancelable(false);
        // Asks the host activity to check camera permission before the user tries to take a photo.
        checkCamera();
        // Must run after recyclerView is looked up above, since it configures that view.
        initListForPictures();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pickingErpId = (ErpId) getArguments().getSerializable(PICKING_ID);
        }
    }


    private void initListForPictures() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Keeps photos already collected when the view is rebuilt for the same fragment instance.
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        photoGridRecyclerAdapter = new PhotoGridRecyclerAdapter(getActivity(), mPhotos, new PhotoGridRecyclerAdapter.ClickListener() {
            @Override
            public void onItemRemove(String fileName) {
            }

            @Override
            public void onItemClick() {
                // An item click starts the camera capture path, while the gallery button goes
                // through getPhoto.
                dispatchTakePictureIntent();
            }

            @Override
            public void onShowImage(ImageToSend image, int position) {
                openImage(image, position);
            }
        });
        recyclerView.setAdapter(photoGridRecyclerAdapter);

    }

    /**
     * Builds a preview dialog for one photo; its delete button removes the entry at the position
     * captured when the dialog was built and notifies the adapter of that single removal.
     */
    private void openImage(ImageToSend image, int position) {
        if (getContext() == null) return;

        AlertDialog.Builder alertDg;
        alertDg = new AlertDialog.Builder(getContext(), R.style.alertDialogTheme);
        alertDg.setCancelable(true);

        alertDg.setNegativeButton(R.string.delete, (dialog, which) -> {
            mPhotos.remove(position);
            photoGridRecyclerAdapter.notifyItemRemoved(position);
        });

        alertDg.setPositiveButton(R.string.close, null);
        View textEntryView = LayoutInflater.from(getContext()).inflate(R.layout.image_dialog, null);

        ImageView imageView = textEntryView.findViewById(R.id.product_image);
        // getBitmap decodes the image and applies any rotation before display.
        imageView.setImageBitmap(image.getBitmap(getContext()));
        alertDg.setView(textEntryView);
        alertDg.show();
    }

    /**
     * Gallery result: a multi-select pick arrives as ClipData with one Uri per item, a single pick
     * as the intent's data Uri. Each becomes an ImageToSend whose image is the Uri and whose path
     * is the Uri string.
     */
    ActivityResultLauncher<Intent> mGetPhotoResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent intent = result.getData();
                                if (intent == null) {
                                    return;
                                }
                                Uri selectedImageUri = intent.getData();
                                try {
                                    if (mPhotos == null) {
                                        mPhotos = new ArrayList<>();
                                    }
                                    if (intent.getClipData() != null && getActivity() != null) {
                                        ClipData clipData = intent.getClipData();
                                        for (int i = 0; i < clipData.getItemCount(); i++) {
                                            Uri imageUri = clipData.getItemAt(i).getUri();
                                            if (imageUri != null) {
                                                mPhotos.add(new ImageToSend(imageUri, imageUri.toString()));
                                            }
                                        }
                                    } else if (getActivity() == null || getActivity().getContentResolver() == null || selectedImageUri == null) {
                                        // With no activity, content resolver or Uri, nothing is
                                        // added and only a log entry records it.
                                        Log.i("TAG", "Some exception when loading photo ");
                                    } else {
                                        mPhotos.add(new ImageToSend(selectedImageUri, selectedImageUri.toString()));
                                    }
                                    // Refreshes the whole grid, since a multi-pick may have added
                                    // several entries.
                                    photoGridRecyclerAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Log.i("TAG", "Some exception " + e);
                                }
                            }
                        }
                    });

    private void checkCamera() {
        if (getActivity() instanceof ErpBaseActivity) {
            ((ErpBaseActivity) getActivity()).checkCamera(R.string.camera_permission_allow_toast_text);
        }
    }

    private void getPhoto() {
        mGetPhotoResult.launch(getPickImageIntent());
    }

    /**
     * Removes only the files listed by createImageFile, so gallery pictures the user picked are
     * not touched.
     */
    private void deleteImage() {
        if (ValueHelper.isEmpty(photoPaths)) return;
        for (String path : photoPaths) {
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    System.out.println("file Deleted :" + path);
                } else {
                    System.out.println("file not Deleted :" + path);
                }
            }
        }
    }

    /**
     * Sends one file to the stock.picking record of pickingErpId, naming the attachment after the
     * file's name. Progress shows photo number i of mPhotos.size() with a percentage, and a
     * finished photo shows 100. Either failure callback sets uploadFailed, which uploadPhotos
     * reads after this call returns.
     */
    private void uploadAttachment(ProgressDialog progressDialog, String path, int i) {
        File myFile = new File(path);
        String fileName = myFile.getName();
        ErpService.getInstance().getDataService().uploadFile("stock.picking", pickingErpId.stringValue(), fileName, path, false, new JsonResponseHandler<ErpGenericResponse<Attachment>>() {
            @Override
            public void onSuccess(ErpGenericResponse<Attachment> erpBooleanResponse) {
                if (erpBooleanResponse.result != null) {
                    DialogUtil.setMessage(progressDialog, getString(R.string.upload_progress_format, i, mPhotos.size(), 100));
                    Log.d("ATTACHMENT_TAG", "info " + erpBooleanResponse.result.getFileName());
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                uploadFailed = true;

            }

            @Override
            public void onFail(ErpBaseResponse error) {
                super.onFail(error);
                uploadFailed = true;
            }

            @Override
            public void publishProgress(float percent) {
                super.publishProgress(percent);
                DialogUtil.setMessage(progressDialog, getString(R.string.upload_progress_format, i, mPhotos.size(), Math.round(percent)));
                Log.d("ATTACHMENT_TAG", "percents " + percent);
            }

            @Override
            public void onProgress(int curSize, int fullSize) {
                Log.d("ATTACHMENT_TAG", "progress " + curSize + " from " + fullSize);
                super.onProgress(curSize, fullSize);
            }
        });
    }

    /**
     * With nothing to send it shows a toast and stops. Otherwise it disables the upload button and
     * sends each photo in list order on a new thread, collecting those that set uploadFailed, then
     * goes back to the UI thread to hide the progress dialog.
     */
    private void uploadPhotos() {
        if (ValueHelper.isEmpty(mPhotos)) {
            Toast.makeText(getActivity(), R.string.message_empty_author, Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog progress = DialogUtil.showProgress(R.string.upload_progress);
        btnUpload.setEnabled(false);
        new Thread(() -> {
            int i = 0;
            List<Object> failed = new ArrayList<>();
            for (Object item : mPhotos) {
                i++;
                // Reset before each photo so one failure is not counted against the photos after
                // it.
                uploadFailed = false;
                uploadAttachment(progress, ((ImageToSend) item).getPath(), i);
                if (uploadFailed) {
                    failed.add(item);
                }
            }
            // Copied into an effectively final local so the UI lambda can use it.
            int count = i;
            getActivity().runOnUiThread(() -> {
                DialogUtil.hideDialog(progress);
                if (failed.isEmpty()) {
                    // Example: with 5 photos and 2 failures, the toast reports 3, the list keeps
                    // the 2 failed photos, and the button is enabled again.
                    finishUploadImage(count);
                } else {
                    // Keep only the photos that failed so they can be sent again.
                    mPhotos.retainAll(failed);
                    photoGridRecyclerAdapter.notifyDataSetChanged();
                    btnUpload.setEnabled(true);
                    Toast.makeText(getActivity(), getString(R.string.images_have_been_uploaded, count - failed.size()), Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    /**
     * Reached only when every photo succeeded: reports the count, deletes the camera files and
     * closes the dialog.
     */
    private void finishUploadImage(int count) {
        Toast.makeText(getActivity(), getString(R.string.images_have_been_uploaded, count), Toast.LENGTH_SHORT).show();
        deleteImage();
        dismiss();
    }


    /**
     * Creates an empty .jpg in the app's external Pictures folder, prefixed with the current photo
     * count, e.g. picking_photo_2 when two photos are listed; createTempFile adds a generated part
     * to the name, so repeated counts do not collide.
     */
    private File createImageFile() throws IOException {
        int i = 0;
        if (!ValueHelper.isEmpty(mPhotos)) {
            i = mPhotos.size();
        }
        String imageFileName = "picking_photo_" + i;
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the file can be decoded and deleted later
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }
        currentPhotoPath = image.getAbsolutePath();
        photoPaths.add(currentPhotoPath);
        return image;
    }

    /**
     * Camera result: the picture was written to currentPhotoPath, so setPic decodes it downsampled
     * and stores it as a Bitmap with that path, which is later used both for upload and for the
     * rotation lookup.
     */
    ActivityResultLauncher<Intent> mTakePhoto =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (mPhotos == null) {
                                    mPhotos = new ArrayList<>();
                                }
                                mPhotos.add(new ImageToSend(setPic(currentPhotoPath), currentPhotoPath));
                                photoGridRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    });

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes on only when some app can handle image capture, and then only if the backing file
        // was created.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                //Something went wrong
            }
            if (photoFile != null) {
                // The camera app gets a content Uri from FileProvider under the authority package
                // name plus .provider, which has to match the provider the app declares.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Without camera permission it goes back to the permission check instead of
                // launching; the file just created stays listed in photoPaths.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    checkCamera();
                } else {
                    mTakePhoto.launch(takePictureIntent);
                }

            }
        }
    }

    /**
     * Gallery pick limited to images; on API 18 and above multiple selection is requested, so
     * results may arrive as ClipData.
     */
    private Intent getPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    /**
     * Pairs an image, either a gallery content Uri or a camera Bitmap, with a path string used for
     * upload and for reading rotation.
     */
    public static class ImageToSend {
        private Object image;
        private String path;

        public ImageToSend(Object image, String path) {
            this.image = image;
            this.path = path;
        }

        public Object getImage() {
            return image;
        }

        public void setImage(Object image) {
            this.image = image;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * A Uri is read through the content resolver and a Bitmap is used as is. In both cases the
         * rotation angle is read, from the Uri or from the path parsed as a Uri, and applied when
         * it is not zero. If reading the Uri throws, the error is printed and the bitmap passed on
         * can be null.
         */
        public Bitmap getBitmap(Context context) {
            Bitmap bitmap = null;
            int angle = 0;
            if (image instanceof Uri) {
                try {
                    angle = ImageUtil.getRotateBitmapAngle((Uri) image);
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), (Uri) image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (image instanceof Bitmap) {
                bitmap = (Bitmap) image;
                angle = ImageUtil.getRotateBitmapAngle(Uri.parse(path));
            }
            if (angle != 0) {
                return ImageUtil.rotateBitmap(bitmap, angle);
            }
            return bitmap;
        }
    }

    /**
     * Decodes only the header first to learn the size, then decodes with a sample size equal to
     * the smaller of width/800 and height/800, but at least 1. A 4000x3000 photo gives 5 and 3, so
     * 3; a 640x480 photo gives 0 and 0, raised to 1, so it is decoded at full size.
     */
    private Bitmap setPic(String filePath) {
        // Target size the bitmap is scaled down to

        int targetW = 800;
        int targetH = 800;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

        // Decode the image file into a downsampled Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(filePath, bmOptions);
    }
}
