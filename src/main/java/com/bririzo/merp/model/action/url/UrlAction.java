/*
 * Opens the action's URL with an ACTION_VIEW intent, first resolving a URL that starts with a
 * slash against the configured server URL.
 */
package com.bririzo.merp.model.action.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.util.ErpPreference;

/**
 * Action that opens a URL (ir.actions.act_url); a relative URL is taken from the server.
 */
public class UrlAction extends BaseAction {

    @SerializedName("url")
    private String mUrl;

    public void execute(Context context) {
        String url = mUrl != null && mUrl.startsWith("/") ? ErpPreference.getServerUrl(context) + mUrl : mUrl;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(context, R.string.toast_not_implemented_action, Toast.LENGTH_SHORT).show();
        }
    }
}
