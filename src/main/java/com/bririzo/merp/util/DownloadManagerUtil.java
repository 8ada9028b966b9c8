/*
 * Fetches a picking's attached files in two steps. getFileIds posts a JSON-RPC search on
 * ir.attachment and remembers the application context, and the caller reads the ids from the
 * answer with parseFileIdResponse. Each file is then queued with loadDocument, and checkFileStatus
 * is polled with the id that loadDocument returned. The single instance shares mContext across
 * these calls, so getFileIds must run before loadDocument or checkFileStatus.
 */
package com.bririzo.merp.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.model.domain.OEDomain;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the files attached to a picking (its ir.attachment records) through the system
 * DownloadManager, for the screens that print them. The ids come from getFileIds; each file is
 * then downloaded from UTIRES_MODULE_PATH + id on the server.
 */
public class DownloadManagerUtil {

    /**
     * Joined with an attachment id, as in /web/content/12, it gives the path the file is
     * downloaded from.
     */
    public static final String UTIRES_MODULE_PATH = "/web/content/";

    /**
     * Created on first use by getInstance and kept for the rest of the process.
     */
    private static DownloadManagerUtil INSTANCE;

    /**
     * Set only by getFileIds, and only to the application context, so the singleton does not hold
     * on to an activity. It is null until the first getFileIds call.
     */
    private Context mContext;

    /**
     * Synchronized so that two threads asking at the same moment still get one shared object.
     */
    public static synchronized DownloadManagerUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadManagerUtil();
        }
        return INSTANCE;
    }

    /**
     * Searches the attachments of the picking. The handler gets the raw JSON-RPC answer, which
     * parseFileIdResponse reads. The context is kept for the downloads that follow.
     */
    public void getFileIds(Context context, ErpId pickingId, TextHttpResponseHandler handler) {
        // Stored before the request goes out, so the download methods can already use it.
        mContext = context.getApplicationContext();
        ErpBaseRequest request = new ErpBaseRequest();
        request.getParams().put("model", "ir.attachment");
        request.getParams().put("method", "search");
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("res_model", "stock.picking"));
        // The server combines the two domain terms with AND, so only attachments of this one
        // picking match.
        domain.add(OEDomain.eq("res_id", pickingId));
        // args holds search's positional arguments, so the domain list is wrapped as its single
        // first argument.
        request.getParams().put("args", Collections.singletonList(domain));
        request.getParams().put("kwargs", new HashMap<String, Object>());
        // The request is serialized to JSON and posted to the generic call_kw endpoint. The
        // handler receives the answer text unparsed.
        ErpService.getInstance().getDataService().postRequest("/web/dataset/call_kw",
                GsonHelper.getGson().toJson(request), handler, true);
    }

    /**
     * The ids of a search answer, {"result": [12, 14]}; an answer without a result list gives an
     * empty list.
     */
    public ArrayList<Integer> parseFileIdResponse(String response) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Throws if the text is not a JSON object. An error answer carries no result key and so
        // gives an empty list.
        JsonElement result = JsonParser.parseString(response).getAsJsonObject().get("result");
        if (result != null && result.isJsonArray()) {
            for (JsonElement id : result.getAsJsonArray()) {
                // getAsInt throws if an element is not a number, so one bad id fails the whole
                // parse.
                ids.add(id.getAsInt());
            }
        }
        return ids;
    }

    /**
     * Queues the download of uri into the app's download folder under fileName, with the session
     * cookie, and returns the DownloadManager id of the download.
     */
    public long loadDocument(Uri uri, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // DownloadManager runs outside the app's HTTP client, so the session cookie is added by
        // hand. Without it the request would not carry the logged-in session.
        request.addRequestHeader("Cookie", "session_id=" + ErpService.getInstance().getSession().getSessionId());
        request.setTitle(fileName);
        // The file is written into the app's own external Downloads folder, resolved through
        // mContext.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once. The returned id is the reference that checkFileStatus expects.
        return getManager().enqueue(request);
    }

    /**
     * The state of a queued download as the name of its DownloadManager constant, such as
     * "STATUS_SUCCESSFUL"; an unknown id gives "STATUS_FAILED".
     */
    public String checkFileStatus(long reference) {
        // Filtering by a single id gives at most one row.
        Cursor cursor = getManager().query(new DownloadManager.Query().setFilterById(reference));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return "STATUS_FAILED";
            }
            // STATUS_FAILED and any status not listed here both reach the default branch.
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    return "STATUS_SUCCESSFUL";
                case DownloadManager.STATUS_PENDING:
                    return "STATUS_PENDING";
                case DownloadManager.STATUS_RUNNING:
                    return "STATUS_RUNNING";
                case DownloadManager.STATUS_PAUSED:
                    return "STATUS_PAUSED";
                default:
                    return "STATUS_FAILED";
            }
        } finally {
            // Closing in finally releases the cursor on every return path, the early failure
            // return included.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private DownloadManager getManager() {
        // Looked up from mContext on every call, so getFileIds must already have set it.
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
