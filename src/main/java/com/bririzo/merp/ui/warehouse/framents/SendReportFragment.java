/*
 * Shows a report message in a dialog, takes a user comment and sends both for a picking through
 * SendReportPresenter. newInstance puts the picking id and message into the arguments, and
 * initFields reads them back when the view is built. The send button passes the id, the message as
 * transformed by getOdooVersionMessageView, the comment and a completion Runnable to the
 * presenter. That Runnable notifies the OnDismissListener and then dismisses the dialog.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.SendReportView;
import com.bririzo.merp.ui.warehouse.presenters.SendReportPresenter;

public class SendReportFragment extends DialogFragment implements SendReportView {
    private static final String ARG_PICKING_ID = "ARG_PICKING_ID";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    /**
     * Created in onCreate, before onCreateView wires the send button to it.
     */
    private SendReportPresenter mPresenter;
    private ErpId mPickingId;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    private OnDismissListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SendReportPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_report, container, false);

        initFields(view);
        // getDialog is null when the fragment is embedded rather than shown as a dialog, and then
        // the window settings are skipped. Pan mode keeps the focused comment field in view when
        // the keyboard opens.
        dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            // Sized in onStart, once the dialog window is being shown, so it fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Returns this so it can be chained after newInstance. The completion Runnable calls this
     * listener directly, so set it before the user sends.
     */
    public SendReportFragment setOnDismissListener(OnDismissListener listener){
        mListener = listener;
        return this;
    }

    @Override
    public void showLoading() {
        // One progress dialog is reused: the first call creates it and later calls show it again.
        if (progressDialog != null) {
            DialogUtil.showDialog(progressDialog);
        } else {
            progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            DialogUtil.hideDialog(progressDialog);
        }
    }

    private void initFields(View view) {
        TextView tvMessage = view.findViewById(R.id.tv_report_message);
        // Lets a long message scroll inside the TextView.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        EditText edtComment = view.findViewById(R.id.et_report_comment);
        Button btnSend = view.findViewById(R.id.btn_send_report);

        Bundle args = getArguments();
        if (args != null) {
            // A missing message leaves the layout's text in place. A missing id leaves mPickingId
            // null, and that null is passed to the presenter unchanged.
            if (args.getString(ARG_MESSAGE) != null) {
                tvMessage.setText(args.getString(ARG_MESSAGE));
            }

            if (args.getSerializable(ARG_PICKING_ID) != null) {
                mPickingId = (ErpId) args.getSerializable(ARG_PICKING_ID);
            }
        }

        // The message is read from the TextView at tap time, not from the arguments.
        btnSend.setOnClickListener(v -> onClickValidateBtn(mPickingId,
            mPresenter.getOdooVersionMessageView(tvMessage.getText().toString()),
                edtComment.getText().toString(), () -> {
                    mListener.onDismiss();
                    dismiss();
                }));
    }

    private void onClickValidateBtn(ErpId pickingId, String message, String comment, Runnable onDismiss) {
        mPresenter.onClickValidateBtn(pickingId, message, comment, onDismiss);
    }

    interface OnDismissListener {
        void onDismiss();
    }

    public static SendReportFragment newInstance(
        ErpId pickingId, String message
    ) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putSerializable(ARG_PICKING_ID, pickingId);

        SendReportFragment fragment = new SendReportFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
