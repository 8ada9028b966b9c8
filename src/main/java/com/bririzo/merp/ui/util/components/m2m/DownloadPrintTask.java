/*
 * Downloads a printed report into the Print subdirectory and lets the DownloadTask base open it.
 * The URL constructors send a QWeb request built from the report URL and type. The PrintAction
 * constructor sends the serialized action with a merged context instead. doInBackground builds the
 * parameters, gets a temporary file from the base and passes both to printReport. The
 * PrintListener callbacks then either record mFileName and move the file into place, or store a
 * message in mError for onPostExecute to show.
 */
package com.bririzo.merp.ui.util.components.m2m;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.print.PrintListener;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.GsonHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a printed report to device
 */
public class DownloadPrintTask extends DownloadTask {

    private String mUrl;
    private String mToken;
    private String mReportType;
    /**
     * Only the two URL constructors set this to true; the PrintAction constructor leaves it false,
     * so prepareDefaultParams runs only when mPrintAction has been set.
     */
    private boolean isQweb;
    private PrintAction mPrintAction;
    private HashMap<String, Object> mActiveContext;

    public DownloadPrintTask(Context context, String url, String reportType) {
        super(context);
        mUrl = url;
        mReportType = reportType;
        mToken = ErpService.getInstance().getToken();
        isQweb = true;
    }

    public DownloadPrintTask(Context context, String url, String reportType, String token) {
        super(context);
        mUrl = url;
        mReportType = reportType;
        mToken = token;
        isQweb = true;
    }

    public DownloadPrintTask(Context context, PrintAction printAction, HashMap<String, Object> activeContext) {
        super(context);
        mPrintAction = printAction;
        mActiveContext = activeContext;
    }

    @Override
    public String getDownLoadSubDirectory() {
        File mediaStorageDir = new File(finalExternalDir, "Print");
        mediaStorageDir.mkdir();
        return mediaStorageDir.getAbsolutePath();
    }

    @Override
    protected String doInBackground(Void[] objects) {
        PrintListener listener = new PrintListener() {
            @Override
            public void onFail() {
                // Setting mError makes onPostExecute toast this message and skip opening any file.
                mError = R.string.toast_error_failed_to_download_report;
            }

            @Override
            public void onSuccess(String fileName, File file) {
                // The server-supplied name replaces mFileName before replaceTargetFile sanitizes
                // it and picks the target path.
                mFileName = fileName;
                replaceTargetFile(file);
            }

            @Override
            public void sentToPrintNode() {
                // This also goes through mError, so onPostExecute shows the sent_to_printnode text
                // as a toast and opens no file.
                mError = R.string.sent_to_printnode;
            }
        };
        RequestParams params = isQweb ? prepareQwebParams() : prepareDefaultParams();
        // prepareTmpFile() returns null and sets mError when external storage is unavailable.
        File tmpFile = prepareTmpFile();
        if (tmpFile == null) {
            return null;
        }
        // The parameters are built before this call and the temporary file is checked for null, so
        // printReport gets both ready.
        ErpService.getInstance().getDataService().printReport(params, isQweb, tmpFile, listener);

        return mDownloadedFile;
    }

    private RequestParams prepareQwebParams() {
        RequestParams params = new RequestParams();
        // csrf_token is sent only to V9 servers and only when a token is known.
        if (ErpService.getInstance().isV9Warehouse() && mToken != null) {
            params.put("csrf_token", mToken);
        }
        params.put("token", "" + System.currentTimeMillis()); //add fake token
        // data is a two-element JSON array, e.g. mUrl "a" and mReportType "b" give ["a","b"].
        String[] pages = {mUrl, mReportType};
        params.put("data", GsonHelper.getGson().toJson(pages));
        return params;
    }

    private RequestParams prepareDefaultParams() {
        RequestParams params = new RequestParams();
        // The PrintAction constructor never sets mToken, so requests built here never carry
        // csrf_token.
        if (ErpService.getInstance().isV9Warehouse() && mToken != null) {
            params.put("csrf_token", mToken);
        }
        params.put("token", "" + System.currentTimeMillis()); //add fake token
        params.put("session_id", ErpService.getInstance().getSession().getSessionId());

        Map<String, Object> context = ErpService.getInstance().getSession().getUserContext();
        HashMap<String, Object> resultContext = new HashMap<>();
        resultContext.putAll(context);

        // Active-context entries are copied last, so they override user-context entries with the
        // same key; e.g. user {lang: en} plus active {lang: fr} sends lang fr.
        if (mActiveContext != null)
            resultContext.putAll(mActiveContext);

        Gson gson = GsonHelper.getGson();
        String jsonData = mPrintAction.getJsonData();
        HashMap<String, Object> jsonMap = gson.fromJson(jsonData, HashMap.class);
        // A null parse result fails this check and the action JSON is sent unchanged; otherwise
        // any existing context key is replaced by the merged map.
        if (jsonMap instanceof HashMap) {
            jsonMap.put("context", resultContext);
            jsonData = gson.toJson(jsonMap);
        }

        params.put("action", jsonData);
        return params;
    }

    @Override
    public int getDialogHeader() {
        return R.string.progress_load_action_print;
    }
}
