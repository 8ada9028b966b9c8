/*
 * Shows a feedback form as a titleless dialog with a severity spinner, subject and message, where
 * send is enabled only while the message has text. Sending builds an ACTION_SEND email to the
 * configured sender address, prefixing the subject with the severity value and appending app
 * version, server version, device details and identifiers below a marker line. Cancel hides the
 * dialog; a successful start dismisses it, and any failure while building or starting the intent
 * shows a toast instead. The two static version helpers build strings that can also be used
 * outside the dialog.
 */
package com.bririzo.merp.ui.about.fragments;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ValueHelper;

public class FeedbackDialogFragment extends DialogFragment {

    public static final String TAG = FeedbackDialogFragment.class.getCanonicalName();
    public static final String TAG_EVENT = "Feedback";

    private Button mSendFeedbackButton;
    private EditText mFeedbackSubject;
    private EditText mFeedbackMessage;
    private Spinner mFeedbackSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(createOnCancelListener());
        mFeedbackSpinner = view.findViewById(R.id.feedback_spinner);
        mSendFeedbackButton = view.findViewById(R.id.btn_send_feedback);
        mSendFeedbackButton.setOnClickListener(createOnSendFeedbackListener());
        mFeedbackSubject = view.findViewById(R.id.feedback_subject);
        mFeedbackMessage = view.findViewById(R.id.feedback_message);
        // Send is toggled by the watcher on each edit; its starting state is set in
        // onActivityCreated.
        mFeedbackMessage.setEnabled(true);
        mFeedbackMessage.addTextChangedListener(createMessageWatcher());

        return view;
    }

    private TextWatcher createMessageWatcher(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty message disables send, so no mail can be started without body text.
                boolean isEnabled = !ValueHelper.isEmpty(mFeedbackMessage.getText().toString());
                mSendFeedbackButton.setEnabled(isEnabled);
            }

            @Override
            public void afterTextChanged(Editable s) {
                //do nothing
            }
        };
    }

    private View.OnClickListener createOnSendFeedbackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        };
    }

    private View.OnClickListener createOnCancelListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.hideDialog(getDialog());
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Labels come from severity_entries while sendMail maps the selected position into
        // severity_values, so both arrays must keep the same order and length.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item_form,
                R.id.spinnerHeadTextView,
                getResources().getStringArray(R.array.severity_entries));
        adapter.setDropDownViewResource(R.layout.spinner_item_drop_view_form);
        mFeedbackSpinner.setAdapter(adapter);
        mFeedbackSpinner.setSelection(0, false);

        // Sets the starting send state before any edit triggers the watcher.
        boolean isEnabled = !ValueHelper.isEmpty(mFeedbackMessage.getText().toString());
        mSendFeedbackButton.setEnabled(isEnabled);
    }


    private void sendMail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("plain/text");
            String sender = getString(R.string.feedback_sender);
            String[] types = getResources().getStringArray(R.array.severity_values);
            // The position indexes the values array, e.g. position 1 picks the second value; an
            // index past that array's end throws and lands in the catch.
            String severity = types[mFeedbackSpinner.getSelectedItemPosition()];

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sender});
            // Example: severity value S and subject Login fails give the subject S Login fails; an
            // empty subject leaves the severity followed by a space.
            String subj = (String.valueOf(severity) + ' ' + mFeedbackSubject.getText().toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, subj);
            intent.putExtra(Intent.EXTRA_CC, "");

            // Body order: user text, blank line, marker string, blank line, app version, server
            // version, blank line, device info, identifier info.
            String message = mFeedbackMessage.getText().toString() + "\n\n" + getString(R.string.feedback_dont_remove) + "\n\n";

            message += createMerpVersionInfo(getActivity()) + "\n";
            message += createOdooVersionInfo() + "\n\n";
            message += DeviceUtil.getDeviceInfo(getActivity()) + "\n";
            message += DeviceUtil.getIdentifierInfo(getActivity());

            intent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(intent);
            // Dismissed only after the mail activity starts; allowing state loss avoids an
            // exception if the host has already saved its state.
            dismissAllowingStateLoss();
        } catch (Exception e){
            // Reached by any exception above, such as no app for ACTION_SEND or missing server
            // version info, leaving the dialog open.
            Toast.makeText(getActivity(), R.string.toast_mail, Toast.LENGTH_LONG).show();
        }
    }

    public static String createOdooVersionInfo() {
        ErpVersionInfo versionInfo = ErpService.getInstance().getVersionInfoSilent();
        return "Odoo version: " + versionInfo.getApiVersion() + "@" + versionInfo.getPrettyName();
    }

    public static String createMerpVersionInfo(Context context) {
        try {
            // Looks up a fixed package name rather than context.getPackageName(), so the version
            // reported is that package's; if it is not installed the lookup throws.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.bririzo.merp.warehouse", 0);
            return "mERP: com.bririzo.merp.warehouse@" + packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsUtil.shared().logError("Unable to get app version.", e);
            // On failure the error is logged to analytics and returned as text, so the mail body
            // still gets a version line.
            return "Unable to fetch version info: " + e.getMessage();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title; requestFeature must run before the dialog's content is set,
        // which is why it happens here in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
