/*
 * Asks the server to run the action by its id with the current action context. Whatever action the
 * server answers is passed back to ActionUtil, keeping the same record and context. That answer
 * may itself be another server action, so chains of server actions unwind one request at a time.
 */
package com.bririzo.merp.model.action.server;

import android.content.Context;

import com.bririzo.merp.model.action.ActionUtil;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * Server-side action (ir.actions.server): the server runs it (/web/action/run) and the action it
 * answers with, if any, runs here.
 */
public class ServerAction extends BaseAction {

    public void execute(final Context context, final ErpRecord record, final ActiveActionContext actionContext) {
        // id is inherited from BaseAction; a fresh context is built from actionContext for each
        // run.
        ErpService.getInstance().getDataService().loadAction(id, actionContext.createContext(), null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        // A null result means the server answered with no follow-up action, and
                        // executeAction then returns at once.
                        ActionUtil.executeAction(context, response.result, record, actionContext);
                    }
                }, true);
    }
}
