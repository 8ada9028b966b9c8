/*
 * Lets the user attach a picked file or a camera photo to a record and uploads it. execute saves
 * the model and id in a GenericIntent on the activity, then opens the camera directly (when
 * isOnlyCamera) or a dialog offering file picking or the camera. Both paths start an activity for
 * a result with REQUEST_CODE. The static block registers processPickedAttachmentResult as the
 * callback for this class, so the result URI, or the saved photo path when there is none, is
 * turned into a path or content URI. uploadAttachment then sends it through the data service
 * behind a progress dialog and broadcasts a refresh on success.
 */
package com.bririzo.merp.model.action.generic;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.Attachment;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.mail.views.FileProviderPickerDialog;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AddAttachmentAction extends GenericMerpAction {
    /**
     * Column read on API levels below 19 to turn a content URI into a file path.
     */
    private static final String CONTENT_DATA_COLUMN = "_data";

    /**
     * Keys in GenericIntent.extras; EXTRA_CAPTURE_URI is written by createImageFile and read back
     * when the activity result has no URI.
     */
    private static final String EXTRA_RESOURCE_MODEL = "res_model";
    private static final String EXTRA_RESOURCE_ID = "res_id";
    private static final String EXTRA_CAPTURE_URI = "EXTRA_CAPTURE_URI";
    /**
     * When set, execute goes straight to the camera and shows the picker only if a permission is
     * missing.
     */
    boolean isOnlyCamera = false;
    /**
     * Optional base name for the captured photo file; when empty a timestamped name is used.
     */
    String filename;

    public AddAttachmentAction() {
        super(R.id.toolbar_id_add_attachment, R.string.title_add_attachment);
    }

    /**
     * Fluent setter returning this; the flag stays on for the life of this instance.
     */
    public AddAttachmentAction setOnlyCamera(){
        isOnlyCamera = true;
        return this;
    }
    /**
     * Slashes become underscores so the name is one path segment, e.g. "inv/2" becomes "inv_2".
     */
    public AddAttachmentAction setFileName(String filename){
        this.filename = filename.replaceAll("/", "_");
        return this;
    }

    @Override
    public void execute(Context context, String resourceModel, ErpId erpId, ErpRecord record) {
        // The GenericIntent carries model and id through the activity round trip to the static
        // callback.
        GenericIntent intent = new GenericIntent(AddAttachmentAction.class);
        intent.extras.put(EXTRA_RESOURCE_MODEL, resourceModel);
        intent.extras.put(EXTRA_RESOURCE_ID, erpId);
        // If the context is not an ErpBaseActivity the intent cannot be stored, so nothing is
        // launched.
        if(setGenericIntent(context, intent)){

            if(isOnlyCamera){
                startCamera(context, intent);
            }else {
                initPicker(context, intent);
            }
        }
    }

    private void startCamera(Context context, GenericIntent intent) {
        final boolean cameraAllowed = checkPermission(context);

        // When a permission is missing, checkPermission has already asked for it, and the picker
        // is shown instead.
        if(cameraAllowed){
            dispatchTakePictureIntent(context,intent);
        }else {
            initPicker(context, intent);
        }
    }

    /**
     * Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted; camera is checked
     * first, so a missing camera permission stops before storage is requested.
     */
    private boolean checkPermission(Context context) {
        boolean cameraAllowed = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storageAllowed = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if(!cameraAllowed){
            ((ErpBaseActivity)context).checkCamera();
            return false;
        }
        if( !storageAllowed){
            ((ErpBaseActivity)context).checkStorage();
            return false;
        }
        return true;
    }

    private void initPicker(Context context, GenericIntent intent) {
        // The dialog captures context and intent, so whichever button launches an activity uses
        // the same GenericIntent stored by execute.
        FileProviderPickerDialog dialog = new FileProviderPickerDialog(context) {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.filePickerButton:
                        AddAttachmentAction.this.pickFile(context);
                        dismiss();
                        break;
                    case R.id.imagePickerCameraButton:
                        final boolean cameraAllowed = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        final boolean storageAllowed = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                        // Each missing permission is requested separately; the camera starts and
                        // the dialog closes only when both are already granted, otherwise the
                        // dialog stays open for another tap.
                        if(!cameraAllowed){
                            ((ErpBaseActivity)context).checkCamera();
                        }
                        if( !storageAllowed){
                                ((ErpBaseActivity)context).checkStorage();
                        }

                        if(cameraAllowed && storageAllowed) {
                            AddAttachmentAction.this.dispatchTakePictureIntent(context,intent);
                            dismiss();
                        }
                        break;
                    case R.id.imagePickerCancelButton:
                        // Cancelling still sends the refresh broadcast before closing.
                        BroadcastUtil.sendRefreshBroadcast(context);
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        dialog.show();
    }

    /**
     * Returns without launching when no camera app resolves the intent or the file cannot be
     * created.
     */
    private void dispatchTakePictureIntent(Context context,GenericIntent intent) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also stores the file path in extras, which must happen before
                // the launch because the result callback falls back to that path when no URI comes
                // back.
                photoFile = createImageFile(intent);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("mERP", "Unable to create photoFile", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = Uri.fromFile(photoFile);
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                ((Activity)context).startActivityForResult(takePictureIntent, REQUEST_CODE);
            }
        }
    }

    private File createImageFile(GenericIntent intent) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // With filename "inv_2" the prefix is "inv_2_"; otherwise it is "JPEG_", a yyyyMMdd_HHmmss
        // timestamp and "_". createTempFile then adds its own unique part and ".jpg".
        String imageFileName = (((!ValueHelper.isEmpty(this.filename))?this.filename:"JPEG_" + timeStamp) + "_");
        File image = File.createTempFile(imageFileName, ".jpg",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        // Save the file path to upload the captured photo later
        intent.extras.put(EXTRA_CAPTURE_URI, image.getAbsolutePath());
        return image;
    }

    private void pickFile(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            // Use native Android file chooser on KitKat and newer
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("*/*");
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The URI from the result Intent wins; only when it is absent is the saved capture path used.
     * file URIs upload by path, content URIs go through the data column below API 19 or the URI
     * string from 19 on, and any other scheme is ignored.
     */
    private static void processPickedAttachmentResult(Context context, Intent data, HashMap<String, Object> extras) {
        Uri uri;
        String displayName = null;
        if (data != null) {
            uri = data.getData();
            Log.d("mERP", "Use picked file: "+uri);
        } else {
            uri = null;
        }
        if (uri == null) {
            Object filePosition = extras.get( EXTRA_CAPTURE_URI );    // Path of the photo captured by the camera
            try {
                uri = Uri.parse("file://" + filePosition);
                Log.d("mERP", "Use captured file: "+uri);
            } catch( Throwable e) {
                AnalyticsUtil.shared().logError("Unable to parse uri for captured attachment (" + filePosition + ")", e);
                return;
            }
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String displayPath = uri.getPath();
            uploadAttachment(context, displayPath, displayName, extras);
        } else if ("content".equals(scheme)) {
            String displayPath;
            int takeFlags;
            if ( Build.VERSION.SDK_INT < 19) {
                // Use deprecated query of the data column
                displayPath = obtainLegacyContentDataPath(context, uri);
                // When no path is found, nothing is uploaded and the user sees only the toast or
                // log from the helper.
                if (displayPath != null) {
                    uploadAttachment(context, displayPath, displayName, extras);
                }
            } else {
                if (data != null) {
                    takeFlags = data.getFlags();
                    // Only the read and write grant bits of the result flags are kept, since
                    // takePersistableUriPermission accepts only flags the picker granted.
                    takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                } else {
                    takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                }
                try {
                    // A failure here is only logged; the upload still goes ahead.
                    context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                } catch (Exception ex) {
                    AnalyticsUtil.shared().logError("Unable to get file permission in KitKat", ex);
                }

                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    // Only the first row is read; if DISPLAY_NAME is missing the name stays null
                    // and uploadAttachment falls back to the last URI segment.
                    if (cursor.moveToNext()) {
                        int displayNameI = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (displayNameI >= 0) {
                            displayName = cursor.getString(displayNameI);
                        }
                    }
                    uploadAttachment(context, uri.toString(), displayName, extras);
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Scans the first row's column names for "_data" and returns its value. It returns null after
     * a toast when there is no row, and null after a log when the column is absent.
     */
    private static String obtainLegacyContentDataPath(Context context, Uri data) {
        Cursor cursor = context.getContentResolver().query(data, null, null, null, null);
        try {
            if (cursor.moveToNext()) {
                int pathIndex = -1;
                int columnI = 0;
                while (columnI < cursor.getColumnNames().length) {
                    if (CONTENT_DATA_COLUMN.equals(cursor.getColumnName(columnI))) {
                        pathIndex = columnI;
                        break;
                    }
                    columnI++;
                }
                if (pathIndex >= 0) {
                    return cursor.getString(pathIndex);
                }
                Log.e("mERP", "Picked content does not provide file path.");
            } else {
                Toast.makeText(context, R.string.toast_attach_file_no_data, Toast.LENGTH_SHORT).show();
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Model and id come from the extras that execute stored; id must be present because
     * stringValue is called on it.
     */
    private static void uploadAttachment(final Context context, String displayPath, String displayName, HashMap<String, Object> extras) {
        String model = (String) extras.get(EXTRA_RESOURCE_MODEL);
        ErpId id = (ErpId) extras.get(EXTRA_RESOURCE_ID);
        File saved = new File(displayPath);

        if (displayName == null) {
            // With no display name, File.getName gives the last segment, e.g. "/a/b/photo_1.jpg"
            // yields "photo_1.jpg".
            displayName = saved.getName();
        }
        // The dialog is hidden in onSuccess, onFailure and onFail, and publishProgress updates its
        // message with the percentage.
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, context);
        ErpService.getInstance().getDataService().uploadFile(model, id.stringValue(), displayName, displayPath, true, new JsonResponseHandler<ErpGenericResponse<Attachment>>() {
            @Override
            public void onSuccess(ErpGenericResponse<Attachment> attachmentErpGenericResponse) {
                if(attachmentErpGenericResponse.result != null) {
                    Log.d("ATTACHMENT_TAG", "info " + attachmentErpGenericResponse.result.getFileName());
                }
                Toast.makeText(context, R.string.file_uploaded_successfully, Toast.LENGTH_SHORT).show();
                DialogUtil.hideDialog(progressDialog);
                // The refresh broadcast tells listeners to reload the attachments list.
                BroadcastUtil.sendRefreshBroadcast(context);        // Refresh attachments list
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void publishProgress(float percentage) {
                super.publishProgress(percentage);
                Log.d("ATTACHMENT_TAG", "percents "+percentage);
                DialogUtil.setMessage(progressDialog, R.string.upload_progress, percentage);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
               Log.d("ATTACHMENT_TAG", "progress "+bytesWritten +" from "+totalSize);
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    static {
        // Registration runs when this class is initialised, so callGenericAction finds the
        // callback only once AddAttachmentAction has been loaded, for example by creating an
        // instance.
        genericCallbacks.put(AddAttachmentAction.class, new GenericRunnable() {
            @Override
            public void run(Context context, GenericIntent intent) {
                processPickedAttachmentResult(context, intent.intent, intent.extras);
            }
        });
    }
}
