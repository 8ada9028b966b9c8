/*
 * A client action with no server fields that closes the current window by sending a close
 * broadcast; both type accessors report CLOSE_WINDOW and its title comes from a string resource.
 */
package com.bririzo.merp.model.action.window;

import android.content.Context;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.ClientActionType;
import com.bririzo.merp.util.BroadcastUtil;

/**
 * Action that closes the current window
 */
public class CloseWindowAction extends BaseAction {

    @Override
    public String getType() {
        return ClientActionType.CLOSE_WINDOW.getActionName();
    }


    @Override
    public ClientActionType getClientActionType() {
        return ClientActionType.CLOSE_WINDOW;
    }

    /**
     * Finishes nothing directly; the only effect is the broadcast sent through BroadcastUtil.
     */
    public void execute(Context context) {
        BroadcastUtil.sendCloseBroadcast(context);
    }

    public String getTitle(Context context) {
        return context.getString(R.string.window_action_close);
    }
}
