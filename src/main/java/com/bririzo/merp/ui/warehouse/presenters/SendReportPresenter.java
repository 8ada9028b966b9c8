/*
 * Posts a report as a message on the "stock.picking" record given by previousTaskId, through the
 * shared data service. The view's loading indicator is shown before the request and hidden in the
 * handler's finish callback. The caller's action runs on success. The user's reason, when given,
 * is appended after a localized comment label. A separate helper turns newlines into HTML line
 * breaks for display.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.SendReportView;

public class SendReportPresenter {
    private final SendReportView mView;

    public SendReportPresenter(SendReportView view) {
        this.mView = view;
    }

    /**
     * The body is built before showLoading, so a null reason throws before any indicator appears.
     * Only onSuccess runs successAction; nothing here reports a failed post to the view.
     */
    public void onClickValidateBtn(ErpId previousTaskId, String report, String userReason, Runnable successAction) {
        String messageBody = getMessageBody(report, userReason);

        mView.showLoading();
        ErpService
                .getInstance()
                .getDataService()
                .postMessage2(previousTaskId, "stock.picking", messageBody, new JsonResponseHandler<ErpGenericResponse<ErpId>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpId> result) {
                        successAction.run();
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                });
    }

    private String getMessageBody(String report, String userReason) {
        // Example: report "Counted", reason "late truck" gives "Counted" + the R.string.comment
        // text + "late truck". An empty reason returns the report as is, and a null reason throws
        // NullPointerException.
        return !userReason.isEmpty() ? report.concat(mView.getString(R.string.comment)).concat(userReason) : report;
    }

    public String getOdooVersionMessageView(String odooReport) {
        // Example: "a\nb" becomes "a<br/>b"; carriage returns are left untouched.
        return odooReport.replace("\n", "<br/>");
    }
}
