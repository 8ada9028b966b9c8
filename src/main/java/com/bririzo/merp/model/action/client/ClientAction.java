/*
 * Runs a client action by its tag. Only the notification tag does anything: it shows the "message"
 * parameter in a long toast.
 */
package com.bririzo.merp.model.action.client;

import android.content.Context;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.util.ValueHelper;

/**
 * Client-side action (ir.actions.client), named by its tag. A notification shows its message;
 * the web client's other tags have no screen here.
 */
public class ClientAction extends ErpAction {

    public static final String TAG_NOTIFICATION = "display_notification";

    public void execute(Context context) {
        // The constant is on the left, so a null tag falls through to the not-implemented toast.
        if (TAG_NOTIFICATION.equals(getTag())) {
            // getParams() must not be null for a notification.
            Object message = getParams().get("message");
            Toast.makeText(context, ValueHelper.dataToString(message, ""), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.toast_not_implemented_action, Toast.LENGTH_SHORT).show();
        }
    }
}
