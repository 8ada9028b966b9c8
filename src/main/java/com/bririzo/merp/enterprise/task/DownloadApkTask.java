/*
 * Downloads the file at the first URL argument into a newly created, randomly named .apk file and
 * returns its absolute path, or null on failure. It publishes the byte count and the reported
 * length as progress after each chunk. When the result is null, getError tells the caller which
 * string resource explains why. The error is null when no URL was passed at all.
 */
package com.bririzo.merp.enterprise.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.bririzo.merp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class DownloadApkTask extends AsyncTask<String, Integer, String> {

    private final static String TAG = "mERP";
    private final static String CACHE_UPDATE_DIR = "merp_updates";
    private final Context mContext;
    /**
     * Holds a string resource id for the failure message, not a message text. It is read after the
     * task completes via getError.
     */
    private Integer mError;

    public DownloadApkTask(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // An empty argument list returns null without setting mError.
        if (sUrl.length == 0) return null;
        String url = sUrl[0];
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            connection.setRequestMethod("GET");
            // A plain GET with no request body.
            connection.setDoOutput(false);
            connection.connect();

            File file = null;
            // getContentLength returns -1 when the server sends no length, and that value is
            // passed through unchanged as the second progress value.
            int length = connection.getContentLength();
            String extState = Environment.getExternalStorageState();
            // The mounted-storage check gates every download, including on API 24 and later where
            // the target directory is internal storage.
            if(extState.equals(Environment.MEDIA_MOUNTED)) {
                File dir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dir = new File(mContext.getFilesDir(), CACHE_UPDATE_DIR);
                } else {
                    File cache = mContext.getExternalCacheDir();
                    dir = new File(cache, CACHE_UPDATE_DIR);
                }
                if (!dir.exists()) dir.mkdirs();
                // The random UUID name keeps each download in a separate file, so the delete that
                // follows only acts on a name collision.
                file = new File(dir, UUID.randomUUID() + ".apk");
                Log.d(TAG, "Try to write file " + file.getAbsolutePath() + " ... ");

                if (file.exists()) file.delete();
                file.createNewFile();
                output = new FileOutputStream(file);

                input = connection.getInputStream();
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Progress is the running total, not the chunk size. A 10,000-byte body read in
                // 4096-byte chunks reports 4096, 8192 and then 10000. The total is cast to int for
                // publishProgress.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total), length);
                }

                output.flush();
                output.close();
                input.close();
            } else {
                mError = R.string.toast_mount_error;
                return null;
            }

            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            mError = R.string.toast_download_update_failed;
            return null;
        }
    }

    public Integer getError() {
        return mError;
    }
}
