/*
 * Collects a free-text feedback message and hands it to a mail app through an ACTION_SEND intent,
 * using the feedback type as an index to pick the subject from a string array. A text watcher
 * registered in onCreateView enables the send button only while the message is non-empty. The
 * feedback type survives recreation through the saved-instance bundle: onSaveInstanceState writes
 * it and onCreate reads it back before the view is built. The mail body appends app version,
 * server version, device info and identifier info after the user's text.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ValueHelper;

/**
 * Fragment with form for customer feedback
 */

public class FeedbackFragment extends Fragment {
    private Button mSendFeedbackButton;
    private EditText mFeedbackMessage;
    /**
     * Index into R.array.severity_values used as the mail subject. It is set by the constructor or
     * restored from saved state, and is 0 when neither sets it.
     */
    private int feedbackType;
    private static final String STATE_FEEDBACK_TYPE = "feedbackType";

    /**
     * No-argument constructor used when the framework recreates the fragment; feedbackType then
     * comes only from the saved bundle.
     */
    public FeedbackFragment() {
    }

    /**
     * The type is kept only in the field, not in the arguments, so after recreation it survives
     * solely through onSaveInstanceState.
     */
    public FeedbackFragment(int feedbackType) {
        this.feedbackType = feedbackType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Passing the current field as the default keeps it when the bundle lacks the key.
            feedbackType = savedInstanceState.getInt(STATE_FEEDBACK_TYPE, feedbackType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_FEEDBACK_TYPE, feedbackType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_new, container, false);
        mSendFeedbackButton = view.findViewById(R.id.btn_send_feedback);
        mSendFeedbackButton.setOnClickListener(v -> sendMail());
        mFeedbackMessage = view.findViewById(R.id.feedback_message);
        mFeedbackMessage.addTextChangedListener(createMessageWatcher());
        return view;
    }

    private TextWatcher createMessageWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every edit, so deleting the last character disables the button
                // again.
                mSendFeedbackButton.setEnabled(!ValueHelper.isEmpty(mFeedbackMessage.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Any exception in this block ends in the toast, including a missing mail handler or a
     * feedbackType outside the severity array.
     */
    private void sendMail() {
        try {
            //start intent for send mail
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("plain/text");
            String sendTo = getString(R.string.feedback_sender);
            // The type picks the subject by position, e.g. type 1 takes the second entry of
            // severity_values.
            String subject = getResources().getStringArray(R.array.severity_values)[feedbackType];
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendTo});
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            i.putExtra(android.content.Intent.EXTRA_CC, "");
            String forSend = mFeedbackMessage.getText().toString();
            // Body order is user text, a blank line, the keep-this-text notice, then app version,
            // server version, device info and identifier info.
            forSend += "\n\n" + getString(R.string.feedback_dont_remove)
                    + "\n\n" + createMerpVersionInfo(getActivity()) +"\n"
                    + createOdooVersionInfo() +"\n\n" + DeviceUtil.getDeviceInfo(getActivity())
                    + "\n" + DeviceUtil.getIdentifierInfo(getActivity());
            i.putExtra(android.content.Intent.EXTRA_TEXT, forSend);
            startActivity(i);
            // Leaves this screen right after handing off to the mail app, so returning does not
            // show the filled form.
            getActivity().onBackPressed();
        } catch (Exception e) {
            //if error, show message
            Toast.makeText(getActivity(), R.string.toast_mail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Create info about Odoo version
     */
    private static String createOdooVersionInfo() {
        ErpVersionInfo versionInfo = ErpService.getInstance().getVersionInfoSilent();
        // Produces "Odoo version: <apiVersion>@<prettyName>".
        return "Odoo version: " + versionInfo.getApiVersion() + "@" + versionInfo.getPrettyName();
    }

    /**
     * Get mERP version
     */
    private static String createMerpVersionInfo(Context context) {
        try {
            // Looks up a fixed package name rather than the package of the given context.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.bririzo.merp.warehouse", 0);
            return "mERP: com.bririzo.merp.warehouse@" + packageInfo.versionName  + "(" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the error is logged and its message is put into the mail in place
            // of a version.
            AnalyticsUtil.shared().logError("Unable to get app version.", e);
            return "Unable to fetch version info: " + e.getMessage();
        }
    }
}
