/*
 * Provides the shared lifecycle for downloading a file and opening it with another app.
 * onPreExecute shows a progress dialog titled by getDialogHeader. The subclass's doInBackground
 * calls prepareTmpFile and later replaceTargetFile, and onPostExecute hides the dialog and either
 * toasts mError or opens mDownloadedFile. These steps pass state through fields, not return
 * values. prepareTmpFile sets finalExternalDir, which getDownLoadSubDirectory implementations
 * need, and replaceTargetFile reads mFileName and writes mDownloadedFile.
 */
package com.bririzo.merp.ui.util.components.m2m;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;

/**
 * Implements downloading of arbitrary file
 */
public abstract class DownloadTask extends AsyncTask<Void, Void, String> {

    /**
     * Absolute path of the finished file; onPostExecute reads this field, not the AsyncTask
     * result, to decide whether to open anything.
     */
    public String mDownloadedFile;
    public File finalExternalDir;
    protected String mFileName;
    protected Context mContext;
    /**
     * String resource id of a message to toast; any non-null value makes onPostExecute skip
     * opening the file.
     */
    public Integer mError;
    private ProgressDialog mDialog;

    public DownloadTask(Context context) {
        this.mContext = context;
    }

    public abstract String getDownLoadSubDirectory();

    public abstract int getDialogHeader();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; the dialog is kept so onPostExecute can
        // hide it.
        mDialog = DialogUtil.showProgress(getDialogHeader(), mContext);
    }

    public File prepareTmpFile() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mError = R.string.toast_mount_error;
            return null;
        }

        final File baseExternalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        finalExternalDir = new File(baseExternalDir, "Ventor");
        if (!finalExternalDir.exists() && !finalExternalDir.mkdirs()) {
            mError = R.string.toast_create_temp_file_error;
            return null;
        }

        // The returned File is only a path named like <millis>_tmp.tmp inside Downloads/Ventor;
        // nothing is created on disk here.
        return new File(finalExternalDir, System.currentTimeMillis() + "_tmp.tmp");
    }

    public String replaceTargetFile(File tmpFile) {
        // Characters other than letters, digits, dot, hyphen and parentheses become underscores,
        // e.g. "Q1 report/final.pdf" becomes "Q1_report_final.pdf"; mFileName must be non-null by
        // now.
        mFileName = mFileName.replaceAll("[^a-zA-Z0-9\\.\\-\\(\\)]", "_");
        final File targetFile = new File(getDownLoadSubDirectory(), mFileName);
        File target = targetFile;
        if (targetFile.exists()) {
            // insert " (n)" before the extension, or at the end when there is none
            int dot = mFileName.lastIndexOf(".");
            String baseName = dot == -1 ? mFileName : mFileName.substring(0, dot);
            String ext = dot == -1 ? "" : mFileName.substring(dot);
            // Numbers start at 1 and rise until a free name is found, e.g. with a.pdf and a
            // (1).pdf present the file becomes a (2).pdf.
            int num = 0;
            do {
                num++;
                target = new File(getDownLoadSubDirectory(),
                        baseName + " (" + num + ")" + ext);
            } while (target.exists());
        }

        // The rename result is only logged; mDownloadedFile below is set to the target path either
        // way.
        boolean rename = tmpFile.renameTo(target);
        Log.d("mERP", "Downloaded: " + target.getAbsolutePath() + " renamed: " + rename);

        mDownloadedFile = target.getAbsolutePath();
        return target.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        DialogUtil.hideDialog(mDialog);
        if (mError != null) {
            Toast.makeText(mContext, mError, Toast.LENGTH_LONG).show();
            return;
        }

        if (!ValueHelper.isEmpty(mDownloadedFile)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        new File(mDownloadedFile));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(contentUri);
                // Grants the receiving app temporary read access to the content Uri.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    // The toast comes before the launch, so it shows even when no app can handle
                    // the Intent, and the catch then adds a second toast.
                    Toast.makeText(mContext, mContext.getString(R.string.toast_file_downloaded, mDownloadedFile), Toast.LENGTH_LONG).show();
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_no_file_chooser), Toast.LENGTH_LONG).show();
                }

            } else {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                String mimeType = "*/*";
                if (fileExt(mDownloadedFile) != null)
                    mimeType = myMime.getMimeTypeFromExtension(fileExt(mDownloadedFile).substring(1));

                newIntent.setDataAndType(Uri.fromFile(new File(mDownloadedFile)), mimeType);
                try {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_file_downloaded, mDownloadedFile), Toast.LENGTH_LONG).show();
                    mContext.startActivity(Intent.createChooser(newIntent, mContext.getString(R.string.title_please_select)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_no_file_chooser), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the lower-cased text from the last dot, after dropping any query string and cutting
     * at the first % or /; e.g. "/x/Report.PDF?v=2" gives ".pdf", and "/dir.v1/file" gives ".v1".
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    /**
     * Show download dialog
     * @param context - class context
     * @param fileName - file name
     * @param onClickHandler - on click handler
     */
    public static void showDownloadDialog(Context context, String fileName, final Runnable onClickHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.format_ask_download, fileName));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null handler makes OK act like Cancel and only close the dialog.
                if (onClickHandler != null)
                    onClickHandler.run();
            }
        }).setNegativeButton(R.string.cancel, null);

        DialogUtil.showDialog(builder.create());
    }
}
