/*
 * Sends a server-supplied action to its own execute method by its runtime class. Window actions
 * get the fragment manager and active id. Print and generic actions draw on the
 * ActiveActionContext, so that context must not be null for them. Server actions may call back
 * into executeAction with the action the server answers, which chains actions. getContext gives
 * the action's context for the two kinds that carry one.
 */
package com.bririzo.merp.model.action;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.client.ClientAction;
import com.bririzo.merp.model.action.generic.GenericMerpAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.server.ServerAction;
import com.bririzo.merp.model.action.url.UrlAction;
import com.bririzo.merp.model.action.window.CloseWindowAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * Runs an action that the server answered with, each kind in its own way.
 */
public class ActionUtil {

    /**
     * Shorter form for callers with no active id and no fragment manager; the window then opens
     * without replacing a screen here.
     */
    public static void executeAction(Context context, BaseAction action, ErpRecord record, ActiveActionContext actionContext) {
        executeAction(context, action, null, null, record, actionContext);
    }

    /**
     * A null action (the server answered false) does nothing. activeId, when given, is the record
     * a window action opens on; with a fragment manager the window replaces the current screen.
     */
    public static void executeAction(Context context, BaseAction action, ErpId activeId, FragmentManager manager,
                                     ErpRecord record, ActiveActionContext actionContext) {
        if (action == null) {
            return;
        }
        // The first matching instanceof wins, so a subclass must be tested before any of its
        // supertypes it shares a branch with.
        if (action instanceof WindowAction) {
            ((WindowAction) action).execute(context, manager, record, activeId, actionContext);
        } else if (action instanceof PrintAction) {
            ((PrintAction) action).execute(context, record, actionContext.createContext());
        } else if (action instanceof CloseWindowAction) {
            ((CloseWindowAction) action).execute(context);
        } else if (action instanceof ServerAction) {
            ((ServerAction) action).execute(context, record, actionContext);
        } else if (action instanceof UrlAction) {
            ((UrlAction) action).execute(context);
        } else if (action instanceof ClientAction) {
            ((ClientAction) action).execute(context);
        } else if (action instanceof GenericMerpAction) {
            ((GenericMerpAction) action).execute(context, actionContext.resourceModel, activeId, record);
        } else {
            // Any kind without a branch above only shows a "not implemented" toast; a new action
            // kind needs its own branch.
            Toast.makeText(context, R.string.toast_not_implemented_action, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The action's own context (a map or a domain-style string), or null for kinds without one.
     */
    public static Object getContext(BaseAction action) {
        // ErpAction is tested first, so its subclasses, such as ClientAction, return the context
        // they inherit from it.
        if (action instanceof ErpAction) {
            return ((ErpAction) action).getContext();
        }
        if (action instanceof PrintAction) {
            return ((PrintAction) action).getContext();
        }
        return null;
    }
}
