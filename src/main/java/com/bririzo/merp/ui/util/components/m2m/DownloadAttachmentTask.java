/*
 * Downloads one server attachment into the shared download folder and passes its path to the
 * DownloadTask base, which opens it. doInBackground picks the endpoint and query parameters by
 * server kind and asks the base for a temporary file. It then gives the data service a file
 * response handler. On success the handler calls replaceTargetFile, which moves the temporary file
 * into the Attachments subdirectory and records mDownloadedFile.
 */
package com.bririzo.merp.ui.util.components.m2m;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class DownloadAttachmentTask extends DownloadTask {

    private static final String SAVE_ATTACHMENT = "/web/binary/saveas";
    private ErpId mErpId;

    public DownloadAttachmentTask(Context context, String fileName, ErpId erpId) {
        super(context);
        mFileName = fileName;
        mErpId = erpId;
    }

    @Override
    public String getDownLoadSubDirectory() {
        // finalExternalDir is set by prepareTmpFile, so this must run after that call; the mkdir
        // result is ignored because the directory usually exists already.
        File mediaStorageDir = new File(finalExternalDir, "Attachments");
        mediaStorageDir.mkdir();
        return mediaStorageDir.getAbsolutePath();
    }

    @Override
    protected String doInBackground(Void[] objects) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", ErpService.getInstance().getSession().getSessionId());

        String url = "/web/content/" + mErpId.longValue() + "?download=true";

        // When isV9Warehouse is false, SAVE_ATTACHMENT replaces the content URL, and the record is
        // named through the model, field and id parameters instead of the path.
        if (!ErpService.getInstance().isV9Warehouse()) {
            params.put("model", "ir.attachment");
            params.put("field", "datas");
            params.put("filename_field", "datas_fname");
            params.put("id", mErpId.getData() + "");
            url = SAVE_ATTACHMENT;
        }

        File tmpFile = prepareTmpFile();
        // prepareTmpFile has already stored a message in mError, which onPostExecute shows as a
        // toast.
        if (tmpFile == null) {
            return null;
        }
        FileAsyncHttpResponseHandler fileDownloadHandler = new FileAsyncHttpResponseHandler(tmpFile) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                Log.e("mERP", "not downloaded: " + file, throwable);
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                Log.d("mERP", "downloaded: " + file);
                replaceTargetFile(file);
            }
        };
        ErpService.getInstance().getDataService().getRequest(url, params, fileDownloadHandler, false);
        // Only replaceTargetFile in onSuccess sets mDownloadedFile, so this returns whatever the
        // field holds when getRequest returns; onPostExecute reads the field, not this result.
        return mDownloadedFile;
    }

    @Override
    public int getDialogHeader() {
        return R.string.progress_loading;
    }
}
