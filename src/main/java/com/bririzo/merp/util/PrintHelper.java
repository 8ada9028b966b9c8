/*
 * Drives label and report printing for pickings, batches and products: it asks the server which
 * print reports exist, lets the user pick one in a dialog, and then either has the server print it
 * or downloads it and prints on the device. PDFs printed on the device go to the Android print
 * manager, while ZPL text is written over an insecure Bluetooth connection to a Zebra printer
 * whose address is kept as the default printer preference. Picking attachments are offered as a
 * second path, through a multi-select dialog that pre-checks ZPL files. The picking and batch
 * fields set by the two dialog entry points are shared state: picking gates the shipping-label
 * button and batch decides which model attachments are searched on. Many branches depend on
 * ErpService version checks, so one call can reach different endpoints and payload shapes on
 * different servers.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.odoo.Attachment;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpError;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.RemoteDPCPrintResult;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Print;
import com.bririzo.merp.ui.warehouse.model.PrintNodeResponse;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.ZebraPrinterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Helper used to perform printing operations.
 *
 */
public class PrintHelper {

    /**
     * Host activity, used as context for every toast, dialog and preference read, as the context
     * for the file download handlers, and as the target of runOnUiThread from the Bluetooth and
     * label worker threads.
     */
    private AppCompatActivity activity;
    /**
     * Loads the print report lists and form views used to build the choice dialogs.
     */
    private InternalTransferRepository repository;
    /**
     * Set only by choosePrintDialog and read by isPrintLastShippingLabel, so the
     * last-shipping-label button can only appear after that entry point has run on this helper.
     */
    private StockPicking picking;
    /**
     * Set by choosePrintDialogBatch and never cleared, so after one batch call every later
     * checkPrintLabel on the same helper searches attachments of the wave model instead of
     * stock.picking.
     */
    private StockPickingWave batch;

    /**
     * The repository is built from the same activity, so one helper serves one screen.
     */
    public PrintHelper(AppCompatActivity activity) {
        this.activity = activity;
        repository = new InternalTransferRepositoryImp(activity);
    }

    /**
     * Remembers the picking for the shipping-label check, then loads the stock.picking print
     * reports and shows the picking menu, whose first entry is always the attachments option.
     */
    public void choosePrintDialog(StockPicking picking) {
        this.picking = picking;
        loadView("stock.picking", (list) -> printPicking(picking.getId().longValue(), list));
    }

    /**
     * On v10 and v11 the server button print_picking is called on the batch id directly; on other
     * versions the batch goes through the same report menu as a picking, using the wave model's
     * reports.
     */
    public void choosePrintDialogBatch(StockPickingWave item) {
        batch = item;
        if (ErpService.getInstance().isV10() || ErpService.getInstance().isV11()) {
            ErpService.getInstance().getDataService().callButton(StockPickingWave.getModel(), Collections.singletonList(batch.getId()), "print_picking", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> response) {
                    // On v10 the call itself is taken as having printed, so only a toast is shown;
                    // on v11 the returned action is run with a context built for stock.picking and
                    // the batch id.
                    if (ErpService.getInstance().isV10()) {
                        Toast.makeText(activity, activity.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                    } else {
                        ActiveActionContext actionContext = new ActiveActionContext(item.getId(), "stock.picking");
                        PrintAction action = null;
                        // Any result that is not a PrintAction leaves action null and nothing
                        // happens, with no message.
                        if (response.result instanceof PrintAction) {
                            action = (PrintAction) response.result;
                        }
                        if (action != null) {
                            action.execute(activity, item, actionContext.createContext());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Both a transport failure and an error response give the same generic error
                    // toast.
                    Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ErpBaseResponse responce) {
                    Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The consumer ignores the picking field, so the shipping-label button never shows for
            // batches here.
            loadView(StockPickingWave.getModel(), (list) -> printPicking(item.getId().longValue(), list));
        }
    }

    public void loadViewAndPrint(String model, long id) {
        // Products on v15 and later print through the product.label.layout wizard instead of the
        // report list; every other model, and products on older servers, take the report menu.
        if (ErpService.getInstance().isV15AndHigher() && model.equals("product.product")) {
            // Each print format is a [key, label] pair
            Consumer<List> printConsumer = printFormats -> {
                if (!printFormats.isEmpty()) {

                    // Only labels are shown; keys stay in printFormats so the chosen index maps
                    // back. For formats [["k1","Small"],["k2","Large"]] the dialog shows Small and
                    // Large, and picking index 1 creates a layout with format "k2".
                    List<String> printNameList = new ArrayList<>();
                    for (Object item : printFormats) {
                        printNameList.add((String) ((List) item).get(1));
                    }

                    showPrintAction(printNameList, (i) -> createProductLabelLayout(id, (String) ((List) printFormats.get(i)).get(0)));
                }
            };
            // v16 and later return view descriptions keyed by model with a field map, older
            // servers return form fields; both paths read the same selection of print_format.
            if (ErpService.getInstance().isV16AndHigher()) {
                repository.loadViewsV16("product.label.layout", fieldsViewsResponse -> printConsumer.accept(((ErpRecord) ((Map) fieldsViewsResponse.getModels().get("product.label.layout")).get("print_format")).getSelection("selection")));
            } else {
                repository.loadViews("product.label.layout", fieldsViewsResponse -> printConsumer.accept(fieldsViewsResponse.getFieldsViews().getForm().getFields().get("print_format").getSelection("selection")));
            }
        } else {
            loadView(model, (list) -> showPrintAction(id, list));
        }
    }

    /**
     * Creates one wizard record with quantity 1 and the chosen format; the product is passed only
     * through the default_product_ids context, and the new record id is then run through
     * processPrintOdoo15.
     */
    public void createProductLabelLayout(long id, String printFormat) {
        ErpRecord productLabel = new ErpRecord();
        productLabel.put("custom_quantity", 1);
        productLabel.put("print_format", printFormat);

        Map<String, Object> context = new HashMap<>();
        context.put("default_product_ids", Collections.singletonList(new ErpId(id)));

        ErpService.getInstance().getDataService().createModel(productLabel, "product.label.layout", context,
                new JsonResponseHandler<ErpNewRecordResponse>() {

            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // Only success is handled here; failures fall to the handler's default behaviour.
                processPrintOdoo15(response.getResult());
            }
        });
    }

    /**
     * The empty-result toast is shown here, but onLoaded still runs with the result, so each
     * consumer must return early on an empty or null list itself.
     */
    public void loadView(String model, Consumer<List<Print>> onLoaded) {
        repository.loadView(model, res -> {
            if (ValueHelper.isEmpty(res)) {
                Toast.makeText(activity, activity.getString(R.string.not_found_print_action), Toast.LENGTH_SHORT).show();
            }
            onLoaded.accept(res);
        });
    }

    /**
     * Shows the report menu for a picking or batch id; an empty report list shows nothing, not
     * even the attachments entry.
     */
    private void printPicking(long id, List<Print> printList) {
        if (ValueHelper.isEmpty(printList)) {
            return;
        }

        // Entry 0 is the attachments option, so report entries are shifted by one: choosing index
        // 3 prints printList.get(2).
        List<String> list = new ArrayList<>();
        list.add(activity.getString(R.string.print_attachments));
        for (Print print : printList) {
            list.add(print.getDisplayName());
        }

        DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.print_label),
                list, index -> {
                    if (index == 0) {
                        printLabelAttachments(id);
                    } else {
                        // With the print-node setting on, checkPrint first asks the server whether
                        // remote printing is possible; otherwise the report is downloaded and
                        // printed on the device.
                        if (isPrintNodeEnabled()) {
                            checkPrint(id, printList.get(index - 1));
                        } else {
                            downloadAction(id, printList.get(index - 1));
                        }
                    }
                },
                () -> {
                }, R.string.print_sipping_label,
                isPrintLastShippingLabel() ? () -> printLastShippingLabel(picking) : null);

    }

    /**
     * Unlike the picking menu there is no attachments entry, so dialog index i maps directly to
     * printList.get(i).
     */
    private void showPrintAction(long id, List<Print> printList) {
        if (ValueHelper.isEmpty(printList)) {
            return;
        }

        List<String> list = new ArrayList<>();
        for (Print print : printList) {
            list.add(print.getDisplayName());
        }
        showPrintAction(list, index -> {
            if (isPrintNodeEnabled()) {
                checkPrint(id, printList.get(index));
            } else {
                downloadAction(id, printList.get(index));
            }
        });
    }

    /**
     * An empty label list shows no dialog; the cancel action does nothing.
     */
    private void showPrintAction(List<String> list, Consumer<Integer> printAction) {
        if (ValueHelper.isEmpty(list)) {
            return;
        }

        DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.print_label), list, printAction, () -> {
        });
    }

    /**
     * Only a PrintAction result is printed; any other action type is ignored without a message.
     * With PrintNode the server prints it; without, it is printed on the device.
     */
    private void processPrintOdoo15(ErpId id) {
        // Runs the wizard's process button on the record just created; only a success response is
        // acted on.
        ErpService.getInstance().getDataService().callButton("product.label.layout", Collections.singletonList(id), "process", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                BaseAction action;
                if (response.result instanceof PrintAction) {
                    action = response.result;
                    if (isPrintNodeEnabled()) {
                        printAction(prepareDataOdoo15Wizard((PrintAction) action));
                    } else {
                        downloadOdoo15Wizard((PrintAction) action);
                    }
                }
            }
        });
    }

    /**
     * A PDF label goes to the print manager, a text (ZPL) label to the Bluetooth printer.
     */
    private void downloadOdoo15Wizard(PrintAction printAction) {
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", prepareDataOdoo15Wizard(printAction), new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
                try {
                    // The PDF choice comes from the action's report type string, not from the
                    // response headers as in downloadAction.
                    if (printAction.getReportTypeString().contains("pdf")) {
                        printPdf(downloadedFile.getPath());
                    } else {
                        // The whole file is read as one ZPL string and sent with a null callback,
                        // which finish tolerates.
                        loadPrintList(Collections.singletonList(getStringFromFile(downloadedFile.getPath())), null);
                    }
                } catch (Exception ex) {
                    // Any exception, from reading the file or from printing, ends in the same
                    // file-error toast.
                    Toast.makeText(activity, R.string.print_file_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File responseBody) {
                Toast.makeText(activity, R.string.print_file_error, Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    /**
     * Public entry with a completion callback; it only forwards to checkPrintLabel.
     */
    public void printLabelAttachments(long id, Runnable finish) {
        checkPrintLabel(id, finish);
    }

    /**
     * Menu entry variant with a no-op callback, used when nothing needs to run afterwards.
     */
    private void printLabelAttachments(long id) {
        printLabelAttachments(id, () -> {
        });
    }

    /**
     * Delegates the whole print to the data service, which receives the activity for its own UI.
     */
    private void printPicking(StockPicking picking) {
        ErpService.getInstance().getDataService().printPicking(picking, activity);
    }

    private void printLastShippingLabel(StockPicking picking) {
        ErpService.getInstance().getDataService().printLastShippingLabel(picking, activity);
    }

    /**
     * True only when the print-node setting is on, a picking was stored, it is outgoing, and it is
     * neither draft nor cancelled.
     */
    private boolean isPrintLastShippingLabel() {
        return isPrintNodeEnabled()
                && picking != null
                && picking.getPickingCode().equals(StockPickingCode.OUTGOING)
                && !picking.getState().equals(StockPickingState.DRAFT)
                && !picking.getState().equals(StockPickingState.CANCELLED);
    }

    private boolean isPrintNodeEnabled() {
        // Read on every call, so a change to the setting applies from the next print without
        // recreating the helper.
        return ErpPreference.printNodeEnabled(activity);
    }

    /**
     * Searches the picking's attachments with a no-op completion callback.
     */
    public void checkPrintLabel(StockPicking picking) {
        checkPrintLabel(picking.getId().longValue(), () -> {
        });
    }

    /**
     * Goes through printReport. On success the downloaded ZPL goes to the Bluetooth printer and
     * the callback runs. On any failure other than 418, the user picks from the attachments
     * instead.
     */
    public void printZpl(long id) {
        printReport(id, () -> {
        });
    }

    /**
     * Same as printZpl(long) but runs finish after printing, after the 418 server-print reply, or
     * when the attachment fallback ends.
     */
    public void printZpl(long id, Runnable finish) {
        printReport(id, finish);
    }

    /**
     * On v12 and later the server is asked through /report/check before remote printing; older
     * servers skip the check and always download.
     */
    private void checkPrint(long id, Print print) {
        if (ErpService.getInstance().isV12AndHigher()) {
            ErpService.getInstance().getDataService().postBaseRequest("/report/check", prepareData(id, print.getReportName(), print.getReportType()), new TextHttpResponseHandler("UTF-8") {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A 404 shows the update-required dialog; any other failure status only shows
                    // the access-rights toast and prints nothing.
                    if (statusCode == 404) {
                        updateDPCDialog();
                    } else {
                        Toast.makeText(activity, R.string.printing_access_right, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The body must be exactly "true" to print remotely; any other body downloads
                    // the report for local printing and also shows the access-rights toast.
                    if (responseString.equals("true")) {
                        printAction(prepareData(id, print.getReportName(), print.getReportType()));
                    } else {
                        downloadAction(id, print);
                        Toast.makeText(activity, R.string.printing_access_right, Toast.LENGTH_SHORT).show();
                    }
                }
            }, true);
        } else {
            downloadAction(id, print);
        }
    }

    /**
     * Downloads the picking-slip ZPL for the id and sends it to the Bluetooth printer; the
     * callback is handed on so it runs once printing or a fallback ends.
     */
    private void printReport(long id, Runnable printCompleteCallback) {
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", prepareQwebParamsForVive(id), new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
                List<String> zplList = new ArrayList<>();
                try {
                    zplList.add(getStringFromFile(downloadedFile.getPath()));
                    loadPrintList(zplList, printCompleteCallback);
                } catch (Exception ex) {
                    Toast.makeText(activity, activity.getString(R.string.processing_picking_slip_error), Toast.LENGTH_SHORT).show();
                    // If the file cannot be read, the user is sent to the attachment list with the
                    // same callback.
                    checkPrintLabel(id, printCompleteCallback);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File responseBody) {
                // A 418 status is the server's reply that it printed the job itself, so it counts
                // as done and the callback runs.
                if (statusCode == 418) { //sent to printnode
                    Toast.makeText(activity, activity.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                    finish(printCompleteCallback);
                    return;
                }
                checkPrintLabel(id, printCompleteCallback);
            }
        }, true);
    }

    /**
     * Builds the download request for a fixed text report. For id 7 the data field is the JSON
     * array ["/report/text/vive_health_reports.vivehealth_report_picking_slip_zpl/7","qweb-text"].
     */
    private RequestParams prepareQwebParamsForVive(long id) {
        RequestParams params = new RequestParams();

        // The CSRF token is added only when the service holds one, which keeps the same form
        // working on sessions without it.
        if (ErpService.getInstance().getToken() != null) {
            params.put("csrf_token", ErpService.getInstance().getToken());
        }

        params.put("token", "dummy-because-api-expects-one");
        params.put("data", GsonHelper.getGson().toJson(new String[]{"/report/text/vive_health_reports.vivehealth_report_picking_slip_zpl/" + id, "qweb-text"}));

        return params;
    }

    /**
     * Downloads the delivery slip PDF for the picking and opens it in the print manager.
     */
    private void printPickingSlipRequest(StockPicking picking) {
        ProgressDialog pd = DialogUtil.showProgress(R.string.printing_label, activity);
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", prepareQwebParams(picking.getId().longValue()), new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File responseBody) {
                // Apart from the 418 toast, failures are silent; the progress dialog is still
                // closed in onFinish.
                if (statusCode == 418) { //sent to printnode
                    Toast.makeText(activity, activity.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
                try {
                    printPdf(downloadedFile.getPath());
                } catch (Exception ex) {
                    Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the progress dialog is always
                // hidden here.
                DialogUtil.hideDialog(pd);
            }
        }, true);
    }

    /**
     * Sends prepared report params to /report/print so the server prints them; the progress dialog
     * is shown first and closed in onFinish.
     */
    private void printAction(RequestParams params) {
        ProgressDialog pd = DialogUtil.showProgress(R.string.printing_label, activity);
        ErpService.getInstance().getDataService().postBaseRequest("/report/print", params, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only 418 gets a message and an analytics event; other failure codes close the
                // dialog with no feedback.
                if (statusCode == 418) { //sent to printnode
                    Events.evenInfoMenu("sent_to_printnode");
                    Toast.makeText(activity, activity.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The success body is parsed as a PrintNodeResponse and its message is shown;
                    // a malformed body shows the generic error instead.
                    PrintNodeResponse printNodeResponse = GsonHelper.getGson().fromJson(responseString, PrintNodeResponse.class);
                    Toast.makeText(activity, printNodeResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (JsonSyntaxException e) {
                    Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(pd);
            }
        }, true);
    }

    /**
     * Downloads the report for the id and prints it on the device when it is a PDF; the server may
     * still answer 418 to say it printed the report itself.
     */
    public void downloadAction(long id, Print print) {
        ProgressDialog pd = DialogUtil.showProgress(R.string.printing_label, activity);
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", prepareData(id, print.getReportName(), print.getReportType()), new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File responseBody) {
                if (statusCode == 418) { //sent to printnode
                    Events.evenInfoMenu("sent_to_printnode");
                    Toast.makeText(activity, activity.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
                try {
                    // The report type must say pdf and the response Content-Type must also contain
                    // pdf; an HTML error page saved as the file fails the second test and only
                    // shows a toast.
                    if (print.getReportType().contains("pdf")) {
                        // Headers are matched by name ignoring case, and only the first
                        // Content-Type header counts.
                        Header inputHeader = Arrays.stream(headers).filter(h -> h.getName().equalsIgnoreCase("Content-Type")).findFirst().orElse(null);
                        if (inputHeader == null || inputHeader.getValue() == null || !inputHeader.getValue().contains("pdf")) {
                            Toast.makeText(activity, R.string.print_file_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Events.evenInfoMenu("print_pdf");
                            printPdf(downloadedFile.getPath());
                        }
                    } else if (print.getName().toUpperCase().contains("ZPL")) {
                        showSnackBar();
                    } else {
                        Toast.makeText(activity, R.string.print_file_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(pd);
            }
        }, true);
    }

    /**
     * Shows a confirm dialog, not a snackbar: the OK button opens an external web page in a
     * browser, and both buttons log an analytics event.
     */
    private void showSnackBar() {
        Events.evenInfoMenu("open_printnode_dialog");
        DialogUtil.confirmDialog(activity)
                .setMessage(R.string.print_file_via_printnode)
                .setOkAction(R.string.open_odoo_market, () -> {
                    Events.evenInfoMenu("open_odoo_apps");
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/printnode-from-ventor"));
                    activity.startActivity(browse);
                })
                .setTitle(R.string.cant_print_zpl)
                .setNegativeAction(R.string.ok, () -> Events.evenInfoMenu("close_printnode_dialo"))
                .show();
    }

    /**
     * Builds the delivery-slip PDF download request. For id 7 the data field is
     * ["/report/pdf/stock.report_deliveryslip/7","qweb-pdf"].
     */
    private RequestParams prepareQwebParams(long id) {
        RequestParams params = new RequestParams();

        if (ErpService.getInstance().getToken() != null) {
            params.put("csrf_token", ErpService.getInstance().getToken());
        }
        params.put("token", "dummy-because-api-expects-one");
        params.put("data", GsonHelper.getGson().toJson(new String[]{"/report/pdf/stock.report_deliveryslip/" + id, "qweb-pdf"}));

        return params;
    }

    /**
     * Builds the report request for a label wizard action, passing the action's data as options in
     * the query string instead of a record id in the path.
     */
    private RequestParams prepareDataOdoo15Wizard(PrintAction printAction) {
        RequestParams params = new RequestParams();

        if (ErpService.getInstance().getToken() != null) {
            params.put("csrf_token", ErpService.getInstance().getToken());
        }

        // Any report type that does not contain pdf, such as a qweb-text one, is routed through
        // the text report path.
        String reportType = printAction.getReportTypeString().contains("pdf") ? "pdf" : "text";

        // Report options are passed as URL-encoded JSON
        String jsonDataString = GsonHelper.getGson().toJson(printAction.data);
        try {
            // The JSON is URL-encoded so it survives as a query value: {"a":1} becomes
            // %7B%22a%22%3A1%7D. UTF-8 is always supported, so the catch should not run; if it
            // did, the unencoded JSON would be used.
            jsonDataString = URLEncoder.encode(jsonDataString, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The array has four entries, the URL, the full report type, then false twice. For report
        // name r and type qweb-pdf the URL is /report/pdf/r?options=... .
        params.put("data", GsonHelper.getGson()
                .toJson(new Object[]{"/report/" + reportType + "/" + printAction.getReportName() + "?options=" + jsonDataString,
                                        printAction.getReportTypeString(), false, false}));

        return params;
    }

    /**
     * Builds the standard report request. For id 42, name "m.report" and type "qweb-pdf" the data
     * is ["/report/pdf/m.report/42","qweb-pdf"], and on v15 and later two trailing nulls are added
     * to the array.
     */
    private RequestParams prepareData(long id, String reportName, String reportType) {
        RequestParams params = new RequestParams();

        if (ErpService.getInstance().getToken() != null) {
            params.put("csrf_token", ErpService.getInstance().getToken());
        }
        String reportTypeChar = reportType.contains("pdf") ? "pdf" : "text";
        // The token field is left out only on exactly v12; every other version sends it.
        if (!ErpService.getInstance().isV12()) {
            params.put("token", "dummy-because-api-expects-one");
        }
        if (ErpService.getInstance().isV15AndHigher()) {
            params.put("data", GsonHelper.getGson().toJson(new String[]{
                    "/report/" + reportTypeChar + "/" + reportName + "/" + id, reportType, null, null}));
        } else {
            params.put("data", GsonHelper.getGson().toJson(new String[]{
                    "/report/" + reportTypeChar + "/" + reportName + "/" + id, reportType}));
        }

        return params;
    }

    /**
     * Finds ir.attachment records whose res_model and res_id match the picking, or the batch when
     * one has been stored, and offers them in a multi-select dialog.
     */
    public void checkPrintLabel(long id, Runnable finish) {
        String model = batch != null ? StockPickingWave.getModel() : "stock.picking";
        Object[] domain = new Object[]{
                OEDomain.eq("res_model", model),
                OEDomain.eq("res_id", id)};
        ErpService.getInstance().getDataService().loadSearchData("ir.attachment", Attachment.fields(Attachment.FIELDS), null, domain, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<Attachment> list = ValueHelper.convertRecords(response.getResult().getRecords(), Attachment.converter());
                if (ValueHelper.isEmpty(list)) {
                    Toast.makeText(activity, activity.getString(R.string.no_attachments_found), Toast.LENGTH_SHORT).show();
                    // With no attachments the callback still runs, so callers waiting on finish
                    // are never left hanging.
                    finish(finish);
                    return;
                }
                callChooisePrint(list, finish);
            }
        }, true);
    }

    /**
     * Single-choice variant: the chosen attachment is downloaded and sent to the PDF print
     * manager.
     */
    private void chooseOnePrintDialog(List<Attachment> attachmentList) {
        List<String> names = new ArrayList<>();
        for (Attachment a : attachmentList) {
            names.add(a.getName());
        }

        DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.print_label), names,
                index -> loadPDF(attachmentList.get(index).getId()),
                () -> {
                });
    }

    /**
     * Shows the attachments with ZPL files pre-checked; what happens to the picked files depends
     * on the print-node setting and the server version.
     */
    private void callChooisePrint(List<Attachment> attachmentList, Runnable finish) {

        if (ValueHelper.isEmpty(attachmentList)) {
            Toast.makeText(activity, activity.getString(R.string.no_attachments_found), Toast.LENGTH_SHORT).show();
            finish(finish);
            return;
        }
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(null, activity.getString(R.string.print_label), true);
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> ids) {
                if (!ValueHelper.isEmpty(ids)) {
                    // Remote printing sends every picked attachment to the server, but the finish
                    // callback is not run on this path.
                    if (ErpPreference.printNodeEnabled(activity) && ErpService.getInstance().isV13AndHigher()) {
                        printAttachments(ids);
                    } else {

                        List<ErpIdPair> zpl = new ArrayList<>();
                        boolean haveZpl = false;
                        for (ErpIdPair id : ids) {
                            // A file counts as ZPL when its name contains .ZPL in any case, so
                            // label.zpl matches and label.pdf does not.
                            if (id.getValue().toUpperCase().contains(".ZPL")) {
                                haveZpl = true;
                                zpl.add(id);
                            }
                        }

                        if (haveZpl) {
                            // If any ZPL file was picked, only the ZPL files are printed, over
                            // Bluetooth; PDFs picked with them are dropped.
                            loadLabels(zpl, finish);
                        } else {
                            // Without ZPL files only the first picked attachment is printed, as a
                            // PDF.
                            loadPDF(ids.get(0).getKey());
                        }
                    }
                } else {
                    finish(finish);
                }
            }

            @Override
            public void pickedSingleModel(ErpIdPair idPair) {
            }
        });
        // Data is set after the listener, and the dialog is shown through the activity's fragment
        // manager.
        dialog.setData(getAttachmentsList(attachmentList));
        dialog.show(activity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Each entry pairs the attachment id with its name, and is pre-checked when the name contains
     * .ZPL.
     */
    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> getAttachmentsList(List<Attachment> attachments) {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> list = new ArrayList<>();
        for (Attachment attachment : attachments) {
            list.add(new ModelMultiDialogFragment.MuitiSelectionModel(new ErpIdPair(attachment.getId(), attachment.getName()),
                    attachment.getName().toUpperCase().contains(".ZPL")));
        }
        return list;
    }

    /**
     * Tells the user a server-side update is needed and offers to open an external page in a
     * browser.
     */
    private void updateDPCDialog() {
        DialogUtil.confirmDialog(activity)
                .setTitle(R.string.update_is_required)
                .setMessage(R.string.update_print_node_message)
                .setOkAction(R.string.check_the_app, () -> {
                    Events.evenInfoMenu("open_odoo_apps");
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/printnode-from-ventor"));
                    activity.startActivity(browse);
                })
                .show();
    }

    /**
     * Asks the server to print the picked attachments itself by calling remote_dpc_print on
     * ir.attachment with their ids.
     */
    private void printAttachments(List<ErpIdPair> attachments) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        final ProgressDialog pd = DialogUtil.showProgress(R.string.printing_label, activity);
        JsonResponseHandler<ErpGenericResponse<RemoteDPCPrintResult>> handler = new JsonResponseHandler<ErpGenericResponse<RemoteDPCPrintResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<RemoteDPCPrintResult> response) {
                // The server's result message is shown as is.
                Toast.makeText(activity, response.result.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                ErpError error = response.getError();
                // An error message containing "has no attribute" shows the update-required dialog,
                // but only while the print-node setting is still on; any other failure gives the
                // generic error.
                if (ErpPreference.printNodeEnabled(activity) && error != null && error.getData() != null && error.getData().getMessage().contains("has no attribute")) {
                    updateDPCDialog();
                } else {
                    Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(pd);
            }
        };
        // The ids go as one positional argument holding a list, so picks with keys 5 and 9 send
        // the args [[5,9]].
        dataService.callKW("ir.attachment", "remote_dpc_print",
                Collections.singletonList(Stream.of(attachments).map(pair -> pair.getKey().longValue()).toList()),
                null,
                new ResponseHandlerDecorator<ErpGenericResponse<RemoteDPCPrintResult>>(handler) {

                    @Override
                    public ErpGenericResponse<RemoteDPCPrintResult> parseResponse(JsonReader reader) throws JsonIOException, JsonSyntaxException {
                        // The TypeToken keeps the generic result type, which Gson cannot get from
                        // a plain class at runtime.
                        Type responseType = new TypeToken<ErpGenericResponse<RemoteDPCPrintResult>>() {
                        }.getType();
                        return GsonHelper.getGson().fromJson(reader, responseType);
                    }
                },
                true);
    }

    /**
     * Always calls the consumer exactly once: with null when there is no adapter, no paired device
     * or the dialog is cancelled, and with the chosen device otherwise. Only already paired
     * devices are listed.
     */
    public void getBluetoothPrinter(Consumer<BluetoothDevice> printer) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(activity, activity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
            printer.accept(null);
        } else {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            List<BluetoothDevice> devices = new ArrayList<>(pairedDevices);
            if (ValueHelper.isEmpty(devices)) {
                Toast.makeText(activity, activity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
                printer.accept(null);
            } else {
                List<String> names = new ArrayList<>();
                for (BluetoothDevice devise : devices) {
                    names.add(devise.getName());
                }

                DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.please_choose_the_printer), names,
                        index -> printer.accept(devices.get(index)),
                        () -> printer.accept(null));
            }
        }
    }

    private void loadPrintList(List<String> printList, Runnable finish) {
        // A stored default printer is used without asking; otherwise the user picks one, and its
        // address and name are saved as the new default. If the user cancels, nothing is sent and
        // finish does not run.
        if (!ValueHelper.isEmpty(ErpPreference.getDefaultPrinter(activity))) {
            sendZplOverBluetooth(ErpPreference.getDefaultPrinter(activity), printList, finish);
        } else {
            getBluetoothPrinter(bluetoothDevice -> {
                if (bluetoothDevice != null) {
                    sendZplOverBluetooth(bluetoothDevice.getAddress(), printList, finish);
                    ErpPreference.setDefaultPrinter(activity, bluetoothDevice.getAddress());
                    ErpPreference.setDefaultPrinterName(activity, bluetoothDevice.getName());
                }
            });
        }
    }

    /**
     * Writes each ZPL string to the printer on a background thread, because opening and writing to
     * a Bluetooth connection blocks; the progress dialog and callback are handled back on the UI
     * thread.
     */
    private void sendZplOverBluetooth(String macAddress, List<String> printList, Runnable finish) {
        final ProgressDialog pd = DialogUtil.showProgress(R.string.printing_label, activity);
        new Thread(() -> {
            try {
                Connection connection = new BluetoothConnectionInsecure(macAddress);

                // Reads from the printer give up after 5000 ms.
                connection.setMaxTimeoutForRead(5000);

                // The worker thread gets its own Looper before the connection opens, and it is
                // quit again after the connection closes.
                Looper.prepare();
                connection.open();

                try {
                    for (String zpl : printList) {
                        // Strings are encoded with the platform default charset, and a 500 ms
                        // pause follows each label, so three labels take at least 1.5 s.
                        connection.write(zpl.getBytes());
                        Thread.sleep(500);
                    }
                } finally {
                    // The connection is closed even when a write fails or the sleep is
                    // interrupted.
                    connection.close();
                }
                Looper.myLooper().quit();
                activity.runOnUiThread(() -> {
                    DialogUtil.hideDialog(pd);
                    finish(finish);
                });
            } catch (Exception e) {
                // Any failure, including the printer being unreachable, goes to
                // failConnectToPrinter on the UI thread, which forgets the default printer and
                // asks again.
                activity.runOnUiThread(() -> failConnectToPrinter(printList, e.getMessage(), pd, finish));
                e.printStackTrace();
            }

        }).start();
    }

    /**
     * Sends a file to the printer through the Zebra printer object on a background thread; errors
     * are only printed to the log.
     */
    private void sendPdfOverBluetooth(String macAddress, String fileName) {
        final ProgressDialog pd = DialogUtil.showProgress(R.string.printing_label, activity);
        new Thread(() -> {
            try {
                Connection connection = new BluetoothConnectionInsecure(macAddress);

                connection.setMaxTimeoutForRead(5000);

                Looper.prepare();
                connection.open();

                try {
                    ZebraPrinterFactory.getInstance(connection).sendFileContents(fileName);
                } finally {
                    connection.close();
                }
                Looper.myLooper().quit();
                activity.runOnUiThread(() -> DialogUtil.hideDialog(pd));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }).start();
    }

    /**
     * Clears the stored printer and starts loadPrintList again, so the user is asked for a device;
     * this repeats until sending works or the user cancels the choice.
     */
    private void failConnectToPrinter(List<String> zpls, String message, ProgressDialog pd, Runnable finish) {
        DialogUtil.hideDialog(pd);
        if (!ValueHelper.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        ErpPreference.resetDefaultPrinter(activity);
        loadPrintList(zpls, finish);
    }

    /**
     * Downloads each picked attachment's content with the session id and, once the request loop
     * has run, sends the collected ZPL strings to the Bluetooth printer.
     */
    private void loadLabels(List<ErpIdPair> ids, Runnable finish) {
        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, activity);
        List<Integer> idsInt = new ArrayList<>();
        List<String> zpls = new ArrayList<>();
        for (ErpIdPair idPair : ids) {
            // Ids are narrowed to int to build the content URLs, for example id 15 gives
            // /web/content/15?download=true.
            idsInt.add(idPair.getKey().intValue());
        }
        final Map<String, String> params = new HashMap<>();
        params.put("session_id", ErpService.getInstance().getSession().getSessionId());
        new Thread(() -> {
            for (int i : idsInt) {
                final String url = "/web/content/" + i + "?download=true";
                ErpService.getInstance().getDataService().getRequest(url, params, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
                        try {
                            zpls.add(getStringFromFile(downloadedFile.toString()));
                        } catch (Exception ex) {
                            // A file that cannot be read is left out of the print list, with a
                            // toast.
                            Toast.makeText(activity, activity.getString(R.string.processing_attachments_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, File responseBody) {
                        Toast.makeText(activity, activity.getString(R.string.loading_attachments_error), Toast.LENGTH_SHORT).show();
                        DialogUtil.hideDialog(progress);
                    }
                }, false);
            }
            // Hiding the progress dialog and starting the print both happen on the UI thread,
            // since the loop runs on a worker thread.
            activity.runOnUiThread(() -> {
                DialogUtil.hideDialog(progress);
                loadPrintList(zpls, finish);
            });
        }).start();
    }

    /**
     * Hands the PDF file to the system print framework as a job named Document with default
     * attributes; failures from the print manager become a toast.
     */
    private void printPdf(String filePath) {
        PrintManager printManager = (PrintManager) activity
                .getSystemService(Context.PRINT_SERVICE);

        try {
            printManager.print(
                    "Document",
                    new PdfDocumentAdapter(activity, filePath),
                    new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(activity, activity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads one attachment with the session id and opens it in the PDF print flow; a failed
     * download only closes the progress dialog.
     */
    private void loadPDF(ErpId id) {
        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, activity);
        final Map<String, String> params = new HashMap<>();
        params.put("session_id", ErpService.getInstance().getSession().getSessionId());
        final String url = "/web/content/" + id.intValue() + "?download=true";
        ErpService.getInstance().getDataService().getRequest(url, params, new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
                DialogUtil.hideDialog(progress);
                printPdf(downloadedFile.getPath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File responseBody) {
                DialogUtil.hideDialog(progress);
            }
        }, true);
    }

    /**
     * Copies src to dst in 1024-byte blocks until read reports end of stream; both streams are
     * closed in finally blocks, the output one first.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Null-safe way to run a completion callback, so every path can call it without checking.
     */
    private void finish(Runnable finish) {
        if (finish != null) {
            finish.run();
        }
    }

    /**
     * Reads the stream line by line with the platform default charset and ends each line with a
     * newline, so "A\r\nB" comes back as "A\nB\n".
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads a downloaded file fully into a string.
     */
    private static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }
}
