/*
 * Uploads the files in doInBackground, collecting each server id in a list that the upload handler
 * fills, and checks after each call whether the list grew. The first upload that adds no id stops
 * the task with null before anything is posted. The post's handler fills a one-slot array the same
 * way, and onPostExecute turns its content into onSuccess or onFail.
 */
package com.bririzo.merp.remote.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.Attachment;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.action.PostMessageActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.LoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the attachments one by one, then posts the message (an e-mail or a note) on the record
 * with them. The listener gets the new message id, or onFail when an upload or the post fails.
 */
public class UploadTask extends AsyncTask<Void, Void, ErpId> {

    private final Context mContext;
    private final String mModelName;
    private final ErpId mRecordId;
    /**
     * Partner ids handed to postMessage with the message.
     */
    private final ArrayList<Long> mPartners;
    private final ArrayList<PostMessageActivity.AttachmentFileHolder> mAttachments;
    private final boolean mIsEmail;
    private final String mSubject;
    private final String mBody;
    private final LoadHelper.LoadListener mListener;
    private ProgressDialog mDialog;

    /**
     * The server url and database are those of the current session; the message goes by the
     * model name, and the sender is the signed-in user.
     */
    public UploadTask(Context context, String url, String database, ErpId modelId, String modelName,
                      ErpId recordId, ArrayList<Long> partners,
                      ArrayList<PostMessageActivity.AttachmentFileHolder> attachments, boolean isEmail,
                      String subject, String body, String emailFrom, LoadHelper.LoadListener listener) {
        mContext = context;
        mModelName = modelName;
        mRecordId = recordId;
        mPartners = partners;
        mAttachments = attachments;
        mIsEmail = isEmail;
        mSubject = subject;
        mBody = body;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mDialog = DialogUtil.showProgress(R.string.progress_loading, mContext);
    }

    @Override
    protected ErpId doInBackground(Void... voids) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        final List<Long> attachmentIds = new ArrayList<>();
        // With no attachments list, the message is posted with an empty attachment id list.
        if (mAttachments != null) {
            for (PostMessageActivity.AttachmentFileHolder file : mAttachments) {
                // Size before the upload, e.g. 2 after two files. A size still at 2 afterwards
                // means this upload failed.
                final int before = attachmentIds.size();
                dataService.uploadFile(mModelName, "0", file.name, file.path, false,
                        new JsonResponseHandler<ErpGenericResponse<Attachment>>(true) {
                            @Override
                            public void onSuccess(ErpGenericResponse<Attachment> response) {
                                if (response.result != null) {
                                    attachmentIds.add(response.result.getId());
                                }
                            }
                        });
                // Stopping here posts nothing, and files already uploaded are left as they are.
                if (attachmentIds.size() == before) {
                    return null;
                }
            }
        }
        // A one-element array, since the anonymous handler cannot assign a captured local.
        final ErpId[] messageId = new ErpId[1];
        // An e-mail goes as type "email" with subtype mail.mt_comment, and a note goes as
        // "comment" with mail.mt_note. In both cases the body is sent as html.
        dataService.postMessage(mRecordId, mModelName, mSubject, mBody, null, attachmentIds,
                mIsEmail ? "email" : "comment", mIsEmail ? "mail.mt_comment" : "mail.mt_note", "html",
                mPartners, new JsonResponseHandler<ErpGenericResponse<ErpId>>(true) {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpId> response) {
                        messageId[0] = response.result;
                    }
                }, false);
        // Null when the post handler never ran or the server returned no id.
        return messageId[0];
    }

    @Override
    protected void onPostExecute(ErpId messageId) {
        DialogUtil.hideDialog(mDialog);
        // A null id, from a failed upload or post, goes to onFail.
        if (messageId != null) {
            mListener.onSuccess(messageId);
        } else {
            mListener.onFail();
        }
    }
}
