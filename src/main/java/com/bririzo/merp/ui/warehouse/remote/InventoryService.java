/*
 * Drives stock inventory records on the ERP server through static helpers that each show a
 * progress dialog while a call is pending. The start, validate, finish, cancel and reset entry
 * points pick a server method name by server version and funnel into callInventoryMethod. When the
 * server answers with a window action, callInventoryMethod hands control to a confirmation dialog
 * that calls the wizard's own button. The saveInventory overloads collect location and product ids
 * for createInventory. createInventory builds version-specific fields, creates the record, starts
 * it, resets quantities on servers older than v13, and then opens the new record in the details
 * screen. The caller's success action runs only at the end of a successful chain.
 */
package com.bririzo.merp.ui.warehouse.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.OneLocationInventoryDetailsActivity;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ValueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;

public class InventoryService {

    /**
     * The button is called on a single inventory id with no extra arguments. A window-action
     * answer means the server wants a wizard confirmed. In that case successAction is handed to
     * the dialog, which runs it, and sends the refresh broadcast, only after the wizard call
     * succeeds.
     */
    private static void callInventoryMethod(Context context, String method, ErpId inventoryId, Runnable successAction) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, context);

        dataService.callButton("stock.inventory", Collections.singleton(inventoryId), method, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                // The window action supplies the wizard model name and the wizard record id. The
                // dialog needs both to call the wizard's button.
                if (result.result instanceof WindowAction) {
                    buildValidateInventoryDialog(context, inventoryId, ((WindowAction)result.result).getResourceModel(), ((WindowAction)result.result).getResId(), successAction);
                } else if (successAction != null) {
                    successAction.run();
                    BroadcastUtil.sendRefreshBroadcast(context);
                }
            }

            @Override
            public void onFinish() {
                // The dialog is hidden here rather than in onSuccess. A window-action answer
                // therefore closes the progress dialog while the confirmation dialog takes over.
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    // Asks for confirmation of a wizard returned by the server (validation or tracked products) and runs its action
    private static void buildValidateInventoryDialog(Context context, ErpId inventory, String resourceModel, ErpId resId, Runnable successAction) {
        // Only "validate.inventory.adjustment.wizard" selects the validation texts. Any other
        // model is treated as the tracked-product confirmation. For validation, title and message
        // use the same string.
        String title = resourceModel.equals("validate.inventory.adjustment.wizard") ? context.getString(R.string.are_you_sure_that_inventory_is_finished) : context.getString(R.string.tracked_product_title_warning);
        String content = resourceModel.equals("validate.inventory.adjustment.wizard") ? context.getString(R.string.are_you_sure_that_inventory_is_finished) : context.getString(R.string.some_products_are_tracked);
        // Every model other than the validation wizard is called as "stock.track.confirmation"
        // with "action_confirm", whatever name the server returned.
        String model = resourceModel.equals("validate.inventory.adjustment.wizard") ? "validate.inventory.adjustment.wizard" : "stock.track.confirmation";
        String action = resourceModel.equals("validate.inventory.adjustment.wizard") ? "action_validate_wizard" : "action_confirm";
        // Only the validation wizard gets arguments, holding active_id set to the inventory id.
        // The tracked-product confirmation is called with null arguments.
        HashMap arguments = resourceModel.equals("validate.inventory.adjustment.wizard") ? new HashMap() : null;
        if (arguments!=null)
            arguments.put("active_id", inventory);

        String resModel = model;
        // Nothing is sent unless OK is pressed. Discard just closes the dialog, so successAction
        // never runs and no refresh broadcast goes out.
        DialogUtil.confirmDialog(context).setTitle(title).setMessage(content)
                .setOkAction(R.string.confirm, () -> {
                    ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_validating_inventory, context);
                    // The button is called on resId, the wizard record, not on the inventory. A
                    // new progress dialog covers this second call and is hidden in onFinish.
                    ErpService.getInstance().getDataService().callButton(resModel, Collections.singleton(resId),
                            action, arguments, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                @Override
                                public void onSuccess(ErpGenericResponse<BaseAction> result) {
                                    successAction.run();
                                    BroadcastUtil.sendRefreshBroadcast(context);
                                }

                                @Override
                                public void onFinish() {
                                    DialogUtil.hideDialog(progressDialog);
                                }
                            });
                }).setNegativeAction(R.string.discard, () -> {}).show();
    }

    public static void startInventory(Context context, Inventory inventory, Runnable successAction){
        // Servers from v11 up use "action_start" and older ones "prepare_inventory".
        // createInventory makes the same choice when it starts a freshly created record.
        String method = ErpService.getInstance().isV11AndHigher() ? "action_start" : "prepare_inventory";

        callInventoryMethod(context, method, inventory.getId(), successAction);
    }

    public static void validateInventory(Context context, Inventory inventory, Runnable successAction){
        // Servers from v12 up use "action_validate" and older ones "action_done". Either may come
        // back as a wizard window action handled by callInventoryMethod.
        String method = ErpService.getInstance().isV12AndHigher() ? "action_validate" : "action_done";

        callInventoryMethod(context, method, inventory.getId(), successAction);
    }

    public static void finishInventory(Context context, Inventory inventory, Runnable successAction){
        // The same method name is sent on every server version.
        callInventoryMethod(context, "change_inventory_state", inventory.getId(), successAction);
    }

    public static void cancelInventory(Context context, Inventory inventory, Runnable successAction){
        // From v10 up, cancelling uses "action_cancel_draft", the same call as
        // cancelToDraftInventory. Older servers use "action_cancel_inventory".
        String method = ErpService.getInstance().isV10AndHigher() ? "action_cancel_draft" : "action_cancel_inventory";

        callInventoryMethod(context, method, inventory.getId(), successAction);
    }

    public static void cancelToDraftInventory(Context context, Inventory inventory, Runnable successAction){
        // Unlike cancelInventory, this sends "action_cancel_draft" whatever the server version.
        callInventoryMethod(context, "action_cancel_draft", inventory.getId(), successAction);
    }

    /**
     * Same call as the overload above, for callers that hold only the id.
     */
    public static void cancelToDraftInventory(Context context, ErpId inventoryId, Runnable successAction){
        callInventoryMethod(context, "action_cancel_draft", inventoryId, successAction);
    }

    public static void resetInventoryRealQty(Context context, Inventory inventory, Runnable successAction){
        // Servers from v11 up use "action_reset_product_qty" and older ones "reset_real_qty". The
        // v11 variant below skips the version check.
        String method = ErpService.getInstance().isV11AndHigher() ? "action_reset_product_qty" : "reset_real_qty";
        callInventoryMethod(context, method, inventory.getId(), successAction);
    }

    public static void resetInventoryRealQtyOdoo11(Context context, Inventory inventory, Runnable successAction){
        callInventoryMethod(context, "action_reset_product_qty", inventory.getId(), successAction);
    }

    /**
     * Takes the first record of each list as the single record that createInventory uses for
     * naming, and collects every id for the many-to-many fields. Example: locations [A, B] give
     * erpLocation A and ids [A.id, B.id]. A null or empty list leaves the record null and its id
     * list empty.
     */
    public static void saveInventory(String filter, final ArrayList<ErpRecord> locations, final ArrayList<ErpRecord> products,
                                     AppCompatActivity context, String count, Runnable successAction){
        ErpRecord erpLocation = null;
        ArrayList<ErpId> locationtIds = new ArrayList<>();
        if (!ValueHelper.isEmpty(locations)) {
            erpLocation = locations.get(0);
            for (ErpRecord location : locations){
                locationtIds.add(location.getId());
            }
        }
        ErpRecord erpProduct = null;
        ArrayList<ErpId> erpProductIds = new ArrayList<>();
        if (!ValueHelper.isEmpty(products)) {
            erpProduct = products.get(0);
            for (ErpRecord product : products){
                erpProductIds.add(product.getId());
            }
        }
            createInventory(filter, erpLocation, erpProduct, locationtIds, erpProductIds, context, count, successAction);
    }

    /**
     * Passes a no-op success action, so only the details screen opening is visible to the caller.
     */
    public static void saveInventory(String filter, ErpRecord location, ErpRecord product,
                                     AppCompatActivity context, String count){
        createInventory(filter, location, product, null, null, context, count, () -> {});
    }

    public static void saveInventory(String filter, ErpRecord location, ErpRecord product,
                                     AppCompatActivity context, String count, Runnable successAction){
        // The id lists are null here, so createInventory falls back to the single records for
        // every field.
        createInventory(filter, location, product, null, null, context, count, successAction);
    }

    /**
     * Opens the details screen on the new inventory read back as the list reads it, state included.
     * RESULT_OK is set on the calling activity before the details screen opens with request code 1.
     */
    private static void openNewInventory(AppCompatActivity context, ErpId inventoryId, Runnable successAction) {
        ErpService.getInstance().getDataService().loadFormData("stock.inventory", inventoryId, new HashSet<>(Arrays.asList(Inventory.getFields())),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        // Only the first record of the returned form data is wrapped as the
                        // Inventory shown in the details screen.
                        Intent intent = OneLocationInventoryDetailsActivity.newInstance(context, new Inventory(result.getResult().get(0)));
                        context.setResult(AppCompatActivity.RESULT_OK);
                        context.startActivityForResult(intent, 1);
                        // successAction runs after the details screen has been requested. No
                        // failure callback is overridden here, so a failed load neither opens the
                        // screen nor runs the action.
                        successAction.run();
                    }
                });
    }

    private static void createInventory(String filter, final ErpRecord location, final ErpRecord product,
                                        ArrayList<ErpId> locations, ArrayList<ErpId> products, AppCompatActivity context,
                                        String count, Runnable successAction){

        // The name prefix uses the device's current time, default locale and time zone, formatted
        // as day, abbreviated month name and four-digit year joined by hyphens.
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        final String formattedDate = df.format(c.getTime());

        // A filter of exactly "none" takes the location-only path, named after the location. Any
        // other filter also records products and names the inventory after the product.
        boolean isGroupBy = filter.equals("none");
        String name;
        Inventory inventory = new Inventory();
        // v13 servers get many-to-many location_ids and product_ids, each wrapped in a
        // replace-links operation, plus a prefilled count. Other versions send the filter with
        // single location_id and product_id values.
        if (ErpService.getInstance().isV13()){
            if (!isGroupBy) {
                // Locations are optional on this path. They are set only when an id list or a
                // single location exists, and a non-empty list takes precedence over the single
                // record.
                if (!ValueHelper.isEmpty(locations) || location!=null) {
                    if (ValueHelper.isEmpty(locations)) {
                        inventory.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(
                                Collections.singletonList(location.getId()))));
                    } else {
                        inventory.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(locations)));
                    }
                }

                // Products are required on this path. With an empty id list, the single product
                // must be non-null, and it still supplies the name even when a list is used.
                if (ValueHelper.isEmpty(products)) {
                    inventory.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(
                            Collections.singletonList(product.getId()))));
                } else {
                    inventory.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(products)));
                }

                // Example: a product with display name "Bolt" gives the date, two spaces, then
                // "Bolt". The plain name is used when the display name is null.
                name = formattedDate + "  " + (product.getDisplayName() != null ? product.getDisplayName() : product.getName());
                inventory.put("prefill_counted_quantity", count);
            } else {
                // On the location-only path a location must be present, either as a non-empty id
                // list or as the single record, which also supplies the name.
                if (ValueHelper.isEmpty(locations)) {
                    inventory.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(
                            Collections.singletonList(location.getId()))));
                } else {
                    inventory.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(locations)));
                }

                name = formattedDate + "  " + (location.getDisplayName() != null ? location.getDisplayName() : location.getName());
                inventory.put("prefill_counted_quantity", count);
            }
        } else {
            // Pre-v13 servers receive the raw filter and use a single location. Product is added
            // only when the filter is not "none".
            inventory.put("filter", filter);
            if (!isGroupBy) {
                inventory.put("location_id", location.getId());
                inventory.put("product_id", product.getId());
                name = formattedDate + "  " +
                        (product.getDisplayName() != null ? product.getDisplayName() : product.getName());
            } else {
                inventory.put("location_id", location.getId());
                name = formattedDate + "  " +
                        (location.getDisplayName() != null ? location.getDisplayName() : location.getName());
            }
        }
        inventory.put("name", name);

        // This one progress dialog spans creation, start, reset and the form load. Each branch
        // below hides it, either on failure or before the details screen is opened.
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, context);
        ErpService.getInstance().getDataService().createModel(inventory, "stock.inventory",null,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse result) {
                        // The created record is started with the same version rule as
                        // startInventory before any quantity reset.
                        String method = ErpService.getInstance().isV11AndHigher() ? "action_start" : "prepare_inventory";
                        ErpId inventoryId = result.getResult();
                        ErpService.getInstance().getDataService().callButton("stock.inventory", Collections.singleton(inventoryId),
                                method, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                    @Override
                                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                                        // This method name shadows the outer one and is used only
                                        // on pre-v13 servers, where counted quantities are reset
                                        // before the record is opened.
                                        String method = ErpService.getInstance().isV11AndHigher() ?
                                                "action_reset_product_qty" : "reset_real_qty";
                                        // v13 skips the reset. The dialog is hidden here because
                                        // openNewInventory has no dialog of its own.
                                        if (ErpService.getInstance().isV13()){
                                            DialogUtil.hideDialog(progressDialog);
                                            openNewInventory(context, inventoryId, successAction);
                                        } else
                                            ErpService.getInstance().getDataService().callButton("stock.inventory", Collections.singleton(inventoryId),
                                                    method, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                                        @Override
                                                        public void onSuccess(ErpGenericResponse<BaseAction> result) {
                                                            // The progress dialog is closed in onFinish. On a
                                                            // failed reset the record stays created and started,
                                                            // but no details screen opens and successAction does
                                                            // not run.
                                                            openNewInventory(context, inventoryId, successAction);
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            DialogUtil.hideDialog(progressDialog);
                                                        }
                                                    });
                                    }

                                    // If the start call fails, the record already created on the
                                    // server stays in its unstarted state, and the chain stops
                                    // without running successAction.
                                    @Override
                                    public void onFail(ErpBaseResponse response) {
                                        DialogUtil.hideDialog(progressDialog);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, String reason) {
                                        DialogUtil.hideDialog(progressDialog);
                                    }
                                });
                    }

                    // A creation failure yields no id, so the chain stops here after closing the
                    // dialog.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }
}
