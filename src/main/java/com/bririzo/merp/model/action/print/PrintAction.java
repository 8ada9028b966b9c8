/*
 * Runs a server-defined print report for a record. execute either uses this action as it came in
 * or reloads the full action by id, merging the record's fields with the caller's context.
 * processReport then checks storage write permission and picks a route from the report type. HTML
 * and controller reports open a server URL in a viewer. PDF reports first ask the server about
 * wkhtmltopdf and then fall back to HTML or download the PDF, while unrecognized types hand the
 * whole action to DownloadPrintTask. assembleUrl builds the relative URL from the type's path plus
 * record ids or JSON query parameters.
 */
package com.bririzo.merp.model.action.print;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.m2m.DownloadPrintTask;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ERP action to call any PRINT report from ERP server. Report service can be specified by type.
 */
public class PrintAction extends BaseAction implements Serializable {

	/**
	 * Relative endpoint that gets an empty request before each PDF report; its string result
	 * decides between the HTML fallback and the PDF download.
	 */
	private static final String URL_CHECK_WKHTMLTOPDF = "/report/check_wkhtmltopdf";

    /**
     * Matched exactly against the ReportType values on every getReportType call; any other string,
     * including null, resolves to UNKNOWN.
     */
    @SerializedName("report_type")
    public String reportType;

    @SerializedName("report_name")
    public String reportName;

    /**
     * Used as the whole relative URL for CONTROLLER reports, whose type has no path prefix.
     */
    @SerializedName("report_file")
    public String reportFile;

    /**
     * When non-empty and the action's own context has no active_ids, this is sent JSON-encoded as
     * the options query parameter.
     */
    @SerializedName("data")
    public HashMap<String, Object> data;

    /**
     * An active_ids entry here takes precedence over both data and the caller's context when
     * assembleUrl picks ids.
     */
    @SerializedName("context")
	private HashMap<String, Object> mContext;

	@SerializedName("datas")
	private HashMap<String, Object> mPrintData;

	@SerializedName("name")
    private String mName;

	@SerializedName("nodestroy")
	private boolean mNoDestroy;

	@SerializedName("flags")
	private Object mFlags;

	public boolean isNoDestroy() {
		return mNoDestroy;
	}

	public void setNoDestroy(boolean noDestroy) {
		mNoDestroy = noDestroy;
	}

	public Object getFlags() {
		return mFlags;
	}

	public void setFlags(Object flags) {
		mFlags = flags;
	}

	public HashMap<String, Object> getPrintData() {
		return mPrintData;
	}

	public HashMap<String, Object> getContext() {
		return mContext;
	}

	public void setPrintData(HashMap<String, Object> printData) {
		mPrintData = printData;
	}

	public String getName() {
		return mName;
	}

	public String getReportName() {
		return reportName;
	}

	public void setName(String name) {
		mName = name;
	}

	public ReportType getReportType() {
        return ReportType.get(reportType);
    }

	public String getReportTypeString() {
    	return reportType;
	}

	    /**
	     * With an empty id the action is processed as it stands. Otherwise the server's version is
	     * loaded, and the progress dialog is hidden in onFinish whatever the outcome.
	     */
	    public void execute(final Context context, final ErpRecord record, final HashMap<String, Object> actionContext) {
        if (ValueHelper.isEmpty(id)) {
            processReport(context, this, actionContext);
        } else {
            final ErpDataService dataService = ErpService.getInstance().getDataService();
            // Record fields go in first and the action context second, so a key present in both
            // keeps the action-context value.
            final HashMap context1 = new HashMap<>();
            if (record != null) {
                context1.putAll(record.toMap());
            }
            if (actionContext != null) {
                context1.putAll(actionContext);
            }
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_action, context);
            dataService.loadAction(id, context1, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> response) {
                    BaseAction action = response.result;
                    // If the server returns some other action type, this instance is printed
                    // instead.
                    PrintAction printAction = action instanceof PrintAction ? (PrintAction) action : PrintAction.this;
                    processReport(context, printAction, actionContext);
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(dialog);
                }
            }, false, true);
        }

    }

    private void processReport(Context context, PrintAction printAction, HashMap<String, Object> actionContext) {
        // Without storage write permission nothing is printed: an ErpBaseActivity is asked to run
        // its storage check, and any other context only gets a toast.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ErpDataService dataService = ErpService.getInstance().getDataService();
            // HTML, PDF and controller reports are handled by URL here; UNKNOWN types go to
            // DownloadPrintTask with the whole action and context.
            if (printAction.getReportType() != ReportType.UNKNOWN) {
                Gson gson = GsonHelper.getGson();
                final String finalReportUrl;
                // Computed once before the switch so both the HTML branch and the asynchronous PDF
                // callback use the same URL; it is final so the anonymous handler can capture it.
                finalReportUrl = assembleUrl(printAction, actionContext, gson);
                switch (printAction.getReportType()) {

                    case QWEB_HTML:
                    case CONTROLLER: {
                        openHtmlReport(context, finalReportUrl);
                        break;
                    }

                    case QWEB_PDF: {
                        ErpBaseRequest emptyRequest = new ErpBaseRequest();
                        final ProgressDialog wkDialog = DialogUtil.showProgress(R.string.progress_check_wk, context);
                        JsonResponseHandler handler = new JsonResponseHandler<ErpGenericResponse<String>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<String> response) {
                                // "install" and "workers" show a toast and open the HTML version
                                // instead. "upgrade" shows a toast but still downloads the PDF,
                                // and any other result, including null, downloads the PDF
                                // directly.
                                if ("install".equals(response.result)) {
                                    // Wkhtmltopdf not installed
                                    Toast.makeText(context, R.string.toast_print_wk_install, Toast.LENGTH_LONG).show();
                                    openHtmlReport(context, finalReportUrl);
                                } else if ("workers".equals(response.result)) {
                                    // Need to increase workers count
                                    Toast.makeText(context, R.string.toast_print_wk_workers, Toast.LENGTH_LONG).show();
                                    openHtmlReport(context, finalReportUrl);
                                } else {
                                    if ("upgrade".equals(response.result)) {

                                        // Need to upgrade wkhtmltopdf
                                        Toast.makeText(context, R.string.toast_print_wk_upgrade, Toast.LENGTH_LONG).show();
                                    }
                                    DownloadPrintTask task = new DownloadPrintTask(context, finalReportUrl, printAction.reportType);
                                    task.execute();
                                }
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(wkDialog);
                            }
                        };
                        // The decorator parses the reply body as an ErpGenericResponse holding a
                        // String, using the data service's Gson, and then passes it on to the
                        // handler above.
                        dataService.postRequest(URL_CHECK_WKHTMLTOPDF, gson.toJson(emptyRequest), new ResponseHandlerDecorator<ErpGenericResponse<String>>(handler) {
                            @Override
                            public ErpGenericResponse<String> parseResponse(JsonReader reader) {
                                Type type = new TypeToken<ErpGenericResponse<String>>() {
                                }.getType();
                                return dataService.getGson().fromJson(reader, type);
                            }
                        }, true);
                        break;
                    }
                }
            } else {
                // UNKNOWN types carry no URL here; the task receives the full action and context
                // instead.
                new DownloadPrintTask(context, printAction, actionContext).execute();
            }
        } else {
            if (context instanceof ErpBaseActivity) {
                ((ErpBaseActivity) context).checkStorage();
            } else {
                Toast.makeText(context, R.string.storage_permission_toast_text, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The relative report URL is appended to the server base URL from preferences. Any failure to
     * start a viewer, such as no app handling the URL, is logged to analytics rather than thrown,
     * so the user sees no error.
     */
    private void openHtmlReport(Context context, String finalReportUrl) {
        String fullUrl = ErpPreference.getServerUrl(context) + finalReportUrl;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(fullUrl));
            context.startActivity(i);
        } catch (Throwable thr) {
            AnalyticsUtil.shared().logEvent("API_ERROR", "Unable to open QWEB-HTML report", fullUrl);
            AnalyticsUtil.shared().logError("Unable to open QWEB-HTML report (" + fullUrl +")", thr);
        }
    }

    /**
     * Three cases, only one of which applies. Example: a QWEB_PDF report named sale.report whose
     * context active_ids is [3, null, 7] yields /report/pdf/sale.report/3,7. If there are no
     * usable ids, the bare type URL is returned.
     */
    private String assembleUrl(PrintAction printAction, HashMap<String, Object> actionContext, Gson gson) {
        String reportUrl;
        reportUrl = printAction.getReportType().getReportUrl(printAction);
        String ids = "";
        if (!ValueHelper.isEmpty(printAction.getContext()) && printAction.getContext().containsKey("active_ids")) {
            Object idsObject = printAction.getContext().get("active_ids");
            // Only an ArrayList is read here; any other object under active_ids leaves the URL
            // without ids.
            if (idsObject instanceof ArrayList) {
                ArrayList<Long> idsList = ((ArrayList<Long>) idsObject);
                for (Long aLong : idsList) {
                    if (aLong == null) {
                        continue;
                    }
                    // Null entries are skipped above, so the comma is added only between real ids
                    // and never leads.
                    ids = ValueHelper.isEmpty(ids) ? Long.toString(aLong) : ids + "," + aLong;
                }
                if (!ValueHelper.isEmpty(ids)) {
                    reportUrl += "/" + ids;
                }
            }
        } else if (ValueHelper.isEmpty(printAction.data)) {
            // No arguments provided, so each id is added to report url instead of query param
            if (actionContext != null && actionContext.containsKey("active_ids")) {
                Object idsObject = actionContext.get("active_ids");
                // Here active_ids is only recognized as an ErpId array; empty ErpId entries are
                // skipped just as nulls are in the list case.
                if (idsObject instanceof ErpId[]) {
                    ErpId[] idsList = ((ErpId[]) idsObject);
                    for (ErpId aLong : idsList) {
                        if (ValueHelper.isEmpty(aLong)) {
                            continue;
                        }
                        ids = ValueHelper.isEmpty(ids) ? aLong.stringValue() : ids + "," + aLong.stringValue();
                    }
                    if (!ValueHelper.isEmpty(ids)) {
                        reportUrl += "/" + ids;
                    }
                }
            }
        } else {
            // Generic logic to add additional parameters to report url
            reportUrl += "?options=" + Uri.encode(gson.toJson(printAction.data));
            reportUrl += "&context=" + Uri.encode(gson.toJson(actionContext));
        }
        return reportUrl;
    }

    /**
     * Pairs each report_type string with its URL prefix. CONTROLLER has a null prefix and so uses
     * reportFile. UNKNOWN matches only the empty string, and processReport never builds a URL for
     * it.
     */
    public enum ReportType {
        QWEB_HTML("qweb-html", "/report/html/"),
        QWEB_PDF("qweb-pdf", "/report/pdf/"),
        CONTROLLER("controller", null),
        UNKNOWN("", "");

        private final String mValue;
        private final String mUrl;

        ReportType(String value, String url) {
            mValue = value;
            mUrl = url;
        }

        /**
         * Example: QWEB_HTML with reportName sale.report gives /report/html/sale.report. A null
         * reportName is concatenated as the text null.
         */
        public String getReportUrl(PrintAction action) {
            if (mUrl == null) {
                // Custom report
                return action.reportFile;
            }
            return mUrl + action.reportName;
        }

        /**
         * Linear, case-sensitive scan in declaration order; the first exact match wins, and no
         * match returns UNKNOWN rather than null.
         */
        public static ReportType get(String name) {
            ReportType[] values = values();
            for (ReportType type : values) {
                if (type.mValue.equals(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
