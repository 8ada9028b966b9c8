/*
 * Creates and confirms a stock.scrap record on the ERP server for one product, and the constructor
 * alone starts it: init stores the inputs and calls performAction, which checks them, may ask for
 * confirmation, then runs onChange. onChange fetches onchange values into scrapOrder, createModel
 * merges them with the caller's product, location, quantity, lot, package and owner, and
 * createScrapOrderRequest creates the record. Unless isV10 is true, the new id then goes to
 * action_validate, and an insufficient-quantity window leads through askWarning to a wizard record
 * and a button call. One progress dialog field is shared by every step.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.ScrapOrder;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.VibrationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ScrapFunctionality {
    private Activity mActivity;
    private ProductVariant mProductData;
    private float qty;
    /**
     * Record passed in as packOperation; its id becomes the scrap's location_id and its name
     * appears in the confirmation, warning and success messages.
     */
    private ErpRecord mSourceLocation;
    private ErpIdPair mLot;
    private ErpIdPair mPackage;
    private ErpIdPair mOwner;
    /**
     * Optional scrap location, company and origin; the shorter constructor leaves all three null,
     * and onChange sends each one only when ValueHelper.isEmpty is false for it.
     */
    private ErpId mScrapLocation;
    private ErpId mCompany;
    private String mOrigin;
    /**
     * Read once in init from the activate_sound preference, defaulting to false; wrongScan plays
     * its sound only when this is true.
     */
    private boolean isSoundMode = false;
    private MediaPlayer mediaPlayer;
    /**
     * One progress dialog reference shared by the request chain: onChange opens it, later steps
     * change its text or hide it, and createWarningScrapOrderRequest replaces it with a new one.
     */
    private ProgressDialog dialog;
    /**
     * Built from the onchange result in onChange; createModel and the success messages read it, so
     * it must be set before createScrapOrder runs.
     */
    private ScrapOrder scrapOrder;
    /**
     * Run after a create when isV10 is true, after action_validate returns anything but the
     * insufficient-quantity window, or after the wizard button call succeeds; finishError never
     * runs it.
     */
    private Runnable finishAction;

    /**
     * Full constructor; building the object starts the whole scrap flow through init, so no
     * further call is needed.
     */
    public ScrapFunctionality(Activity activity, ProductVariant product,
            ErpRecord packOperation,
            float quantity, ErpIdPair lot,
            ErpIdPair owner, ErpIdPair packageId, ErpId scrapLocation,
            ErpId company, String origin, boolean needToConfirm, Runnable finishAction) {
        init(activity, product, packOperation, quantity, lot,
                owner, packageId, scrapLocation, company, origin, needToConfirm, finishAction);
    }

    /**
     * Shorter form: always asks for confirmation and leaves scrap location, company and origin
     * null, so only the onchange result can supply them.
     */
    public ScrapFunctionality(Activity activity, ProductVariant product,
            ErpRecord packOperation,
            float quantity, ErpIdPair lot,
            ErpIdPair owner, ErpIdPair packageId, Runnable finishAction) {
        init(activity, product, packOperation, quantity, lot,
                owner, packageId, null, null, null, true, finishAction);
    }

    private void init(Activity activity, ProductVariant product,
            ErpRecord packOperation,
            float quantity, ErpIdPair lot,
            ErpIdPair owner, ErpIdPair packageId, ErpId scrapLocation,
            ErpId company, String origin, boolean needToConfirm, Runnable finishAction) {
        mActivity = activity;
        mProductData = product;
        mSourceLocation = packOperation;
        qty = quantity;
        mLot = lot;
        mPackage = packageId;
        mOwner = owner;
        mScrapLocation = scrapLocation;
        mCompany = company;
        mOrigin = origin;
        this.finishAction = finishAction;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        isSoundMode = sharedPref.getBoolean("activate_sound", false);
        // Runs the checks and, if they pass, the server requests from inside the constructor, so
        // every field above must be assigned first.
        performAction(needToConfirm);
    }

    /**
     * Checks run in order and stop at the first failure with a snackbar: product, source location,
     * lot (only for tracked products), then quantity.
     */
    public void performAction(boolean needToConfirm) {
        if (mProductData == null) {
            showSnackbar(R.string.select_product);
            return;
        }

        if (mSourceLocation == null) {
            showSnackbar(R.string.select_location);
            return;
        }

        if (mProductData.isProductTracking()) {
            if (ValueHelper.isEmpty(mLot)) {
                showSnackbar(R.string.select_lot_sn);
                return;
            }
        }

        // Only exactly zero is rejected here, with vibration and the optional sound; a negative
        // quantity passes on to the request.
        if (qty == 0) {
            wrongScan();
            showSnackbar(R.string.please_input_correct_qty);
            return;
        }

        // A missing unit only blanks the unit in the message. createModel sends the unit only
        // when it is present.
        String qtyUnit = mProductData.getUnitOfMeasure() != null ? mProductData.getUnitOfMeasure().getValue() : "";

        // With confirmation the server work starts only when OK is pressed; the message gets qty,
        // the unit text and the display name as format arguments.
        if (needToConfirm) {
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.transfer_product_to_Scrap)
                    .setMessage(getString(R.string.transfer_product_to_Scrap_mess, qty, qtyUnit, mProductData.getDisplayName()))
                    .setOkAction(this::onChange).show();
        } else {
            onChange();
        }
    }

    private void getDefaultScrapData() {
        ErpService.getInstance().getDataService().getDefaultValues("stock.scrap", ScrapOrder.fields(ScrapOrder.FIELDS), null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                scrapOrder = new ScrapOrder(new ErpRecord(response.result));
                createScrapOrder();
            }
        });
    }

    /**
     * Asks the server for stock.scrap onchange values, seeded with whichever optional values the
     * caller gave; the result, or an empty record if none comes back, becomes scrapOrder before
     * the create step.
     */
    private void onChange() {
        // Kept in the field so createScrapOrderRequest reuses this dialog instead of opening a
        // second one.
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpRecord values = new ErpRecord();
        if (!ValueHelper.isEmpty(mScrapLocation)) {
            values.put("scrap_location_id", mScrapLocation);
        }
        if (!ValueHelper.isEmpty(mCompany)) {
            values.put("company_id", mCompany);
        }
        if (!ValueHelper.isEmpty(mOrigin)) {
            values.put("origin", mOrigin);
        }
        // Field map for the onchange call; that call casts the data service to ErpV8DataService,
        // so any other implementation throws ClassCastException there.
        HashMap<String, String> onchangeFields = new HashMap<>();
        onchangeFields.put("scrap_location_id", "");
        onchangeFields.put("company_id", "1");
        onchangeFields.put("origin", "");
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction("stock.scrap", values, new HashMap<>(), onchangeFields, new HashMap<>(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                scrapOrder = new ScrapOrder(new ErpRecord());
                // An absent or empty value map keeps the empty ScrapOrder set above, so
                // createModel then relies on the caller's fields alone.
                if (response.result.getValue() != null && !response.result.getValue().isEmpty()) {
                    HashMap<String, Object> value = response.result.getValue();
                    scrapOrder = new ScrapOrder(new ErpRecord(value));
                }
                createScrapOrder();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                // Each failure here only hides the progress dialog; no message is shown and
                // finishAction does not run.
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.hideDialog(dialog);
            }
        });

    }

    private void createScrapOrder() {
        createScrapOrderRequest(createModel());
    }

    /**
     * Starts from all scrapOrder fields, then rewrites scrap_location_id and company_id as just
     * the key of the value their getters return, so the server receives ids.
     */
    private ErpRecord createModel() {
        ErpRecord record = new ErpRecord();
        record.putAll(scrapOrder.toMap());
        if (scrapOrder.getScrapLocation() != null) {
            record.put("scrap_location_id", scrapOrder.getScrapLocation().getKey());
        }
        if (scrapOrder.getCompany() != null) {
            record.put("company_id", scrapOrder.getCompany().getKey());
        }
        // These fields come from the caller and replace any onchange value under the same key;
        // the unit is sent only when present.
        record.put("location_id", mSourceLocation.getId());
        record.put("product_id", mProductData.getId());
        record.put("scrap_qty", qty);
        if (mProductData.getUnitOfMeasure() != null) {
            record.put("product_uom_id", mProductData.getUnitOfMeasure().getKey());
        }
        if (mLot != null) {
            record.put("lot_id", mLot.getKey());
        }
        if (mPackage != null) {
            record.put("package_id", mPackage.getKey());
        }
        if (mOwner != null) {
            record.put("owner_id", mOwner.getKey());
        }
        return record;
    }

    private String getString(int resId) {
        return mActivity.getString(resId);
    }

    /**
     * Passes the parameters to Activity.getString as format arguments for the resource's
     * placeholders.
     */
    private String getString(int resId, Object... parameters) {
        return mActivity.getString(resId, parameters);
    }

    private void createScrapOrderRequest(ErpRecord record) {
        // Reuses the dialog opened in onChange and only resets its text; a new one opens only if
        // the field is null.
        if (dialog != null) {
            DialogUtil.setMessage(dialog, getString(R.string.progress_loading));
        } else {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }
        ErpService.getInstance().getDataService().createModel(record, "stock.scrap", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // When isV10 is true the created scrap gets no action_validate call here: the
                // dialog closes, the message shows and finishAction runs. Otherwise the new id
                // from response.getResult() goes to callActionToApprove, which keeps the dialog
                // until it finishes.
                if (ErpService.getInstance().isV10()) {
                    DialogUtil.hideDialog(dialog);
                    // The longer message names the scrap location when the onchange result had
                    // one; otherwise the shorter one uses the display name, falling back to the
                    // plain name.
                    if (scrapOrder.getScrapLocation() != null) {
                        showSnackbar(getString(R.string.product_moved_to_scrap, mProductData.getName(), mSourceLocation.getName(), scrapOrder.getScrapLocation().getValue()));
                    } else {
                        String product = mProductData.getDisplayName() != null ? mProductData.getDisplayName() : mProductData.getName();
                        showSnackbar(getString(R.string.product_moved_to_scrap_min, product, mSourceLocation.getName()));
                    }
                    finishAction.run();
                } else {
                    callActionToApprove(dialog, response.getResult());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            // All three failure kinds end in finishError, which shows a generic error and closes
            // the dialog without running finishAction.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                finishError();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                finishError();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                finishError();
            }
        }, true);
    }

    /**
     * Calls action_validate on the created scrap; the dialog passed in is hidden in onFinish as
     * well as in onSuccess.
     */
    public void callActionToApprove(ProgressDialog dialog, ErpId scrapOrderId) {
        WarehouseService.shared().callAction("stock.scrap", scrapOrderId, "action_validate", new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                DialogUtil.hideDialog(dialog);
                // A window action of type ir.actions.act_window on
                // stock.warn.insufficient.qty.scrap hands over to askWarning and returns before
                // finishAction. Any other window action shows scrap_validate_error and any other
                // result shows the success message; both still reach finishAction.
                if (response.result instanceof WindowAction) {
                    WindowAction window = (WindowAction) response.result;
                    if (((WindowAction) response.result).getType().equals("ir.actions.act_window") &&
                            "stock.warn.insufficient.qty.scrap".equals(window.getResourceModel())) {
                        askWarning(window, scrapOrderId);
                        return;
                    }
                    showSnackbar(R.string.scrap_validate_error);
                } else {
                    if (scrapOrder.getScrapLocation() != null) {
                        showSnackbar(getString(R.string.product_moved_to_scrap, mProductData.getName(), mSourceLocation.getName(), scrapOrder.getScrapLocation().getValue()));
                    } else {
                        String product = mProductData.getDisplayName() != null ? mProductData.getDisplayName() : mProductData.getName();
                        showSnackbar(getString(R.string.product_moved_to_scrap_min, product, mSourceLocation.getName()));
                    }
                }
                finishAction.run();
            }
        });
    }

    /**
     * OK calls action_done and the negative button action_cancel on the same wizard; either choice
     * ends in finishAction once the button call succeeds.
     */
    private void askWarning(WindowAction action, ErpId scrapOrderId) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.scrap_available_error_title)
                .setMessage(getString(R.string.scrap_available_error, mSourceLocation.getName(), ValueHelper.floatToString(qty)))
                .setOkAction(R.string.confirm,
                        () -> createWarningScrapOrderRequest(scrapOrderId, action, "action_done"))
                .setNegativeAction(() -> createWarningScrapOrderRequest(scrapOrderId, action, "action_cancel"))
                .show();
    }

    /**
     * Creates a record of the warning wizard model from an empty value map, so its data comes only
     * from the context defaults: product id, source location id, qty and the scrap id from the
     * create step. The unit name is added only when the product has a unit.
     */
    private void createWarningScrapOrderRequest(ErpId scrapOrderId, WindowAction action, String actionToCall) {
        // Opens a fresh dialog into the shared field; callActionToApprove already hid the previous
        // one.
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Map<String, Object> context = new HashMap<>();
        context.put("default_product_id", mProductData.getId());
        if (mProductData.getUnitOfMeasure() != null) {
            context.put("default_product_uom_name", mProductData.getUnitOfMeasure().getValue());
        }
        context.put("default_location_id", mSourceLocation.getId());
        context.put("default_quantity", qty);
        context.put("default_scrap_id", scrapOrderId);
        dataService.createModel(new ErpRecord(), "stock.warn.insufficient.qty.scrap", context, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // A null response or id stops here with scrap_validate_error and no button call,
                // so finishAction does not run.
                if (response != null && response.getResult() != null) {
                    actionConfirmWindowAction(action, actionToCall, response.getResult());
                } else {
                    showSnackbar(R.string.scrap_validate_error);
                    DialogUtil.hideDialog(dialog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                finishError();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                finishError();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                finishError();
            }
        }, true);
    }

    /**
     * Invoke server-side button action
     *
     * @param action       window action whose resource model receives the call
     * @param actionToCall name of the button method to call
     * @param resultModel  id of the record to call the button on
     */
    private void actionConfirmWindowAction(WindowAction action, String actionToCall, ErpId resultModel) {
        // Only the text changes; the dialog opened in createWarningScrapOrderRequest stays up
        // until onFinish.
        if (dialog != null) {
            dialog.setMessage(getString(R.string.validate_scrap));
        }
        // The button runs on the window action's resource model with the single wizard id;
        // onFinish hides the dialog whatever the outcome, and only success runs finishAction.
        ErpService.getInstance().getDataService().callButton(action.getResourceModel(), Collections.singleton(resultModel),
                actionToCall, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        finishAction.run();
                    }
                });
    }

    /**
     * Shared by the create and wizard requests: generic error text and closing the dialog, leaving
     * finishAction unrun.
     */
    private void finishError() {
        showSnackbar(R.string.toast_error);
        DialogUtil.hideDialog(dialog);
    }

    /**
     * Always vibrates; the sound plays only with sound mode on, and each call creates a new
     * MediaPlayer into the field.
     */
    public void wrongScan() {
        VibrationUtil.vibrate(mActivity, true);
        if (isSoundMode) {
            mediaPlayer = MediaPlayer.create(mActivity, R.raw.wrong_scan);
            mediaPlayer.start();
        }
    }

    public void showSnackbar(int stringId) {
        String text = getString(stringId);
        showSnackbar(text);
    }

    /**
     * Attached to the activity's content view; setDuration(5000) replaces the indefinite length,
     * so the bar shows five seconds unless its OK action, which only logs, dismisses it first.
     */
    public void showSnackbar(String text) {
        Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                text, Snackbar.LENGTH_INDEFINITE).setDuration(5000)
                .setTextColor(Color.WHITE).setAction(R.string.ok,
                v -> Log.d("mERP", "ok action on confirm")).show();
    }
}
