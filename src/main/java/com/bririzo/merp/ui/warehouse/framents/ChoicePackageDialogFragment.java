/*
 * Shows a dialog where the user picks a delivery packaging and a shipping weight, then runs a
 * server action on the "choose.delivery.package" model with that choice. onCreate reads the
 * context, getDefaultFields fetches the model's defaults, and onChangeDeliveryPackage runs a
 * server onchange that fills shippingWeight, shippingVolume and weightUomName before
 * setDateToFields writes them into the views. Tapping the packaging field opens a picker,
 * loadPackage fetches the chosen record, and the onchange runs again. Confirm parses the weight,
 * creates a record of that model, and calls the button from StockPicking.getActionPutInPack() on
 * it. putInPackInProgress decides whether dismissal reports onCancel to the listener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.ChooseDeliveryPackage;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * Fragment to display choice package dialog
 */
public class ChoicePackageDialogFragment extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the context and onCreate reads it back.
     */
    private static final String ARG_CONTEXT = "context";

    private ErpBaseActivity mActivity;
    private EditText mDeliveryPackaging;
    private EditText mLabelBarcode;
    private EditText mPackageCode;
    private EditText mPackageType;
    private EditText mCarrier;
    private EditText mShippingWeight;
    private EditText mShippingVolume;
    private EditText mHeight;
    private EditText mWidth;
    private EditText mlength;
    private EditText mMaxWeight;
    private View volumeLayout;

    private Button mConfirmButton;

    /**
     * -1 means the weight is not known yet; onChangeDeliveryPackage then sends "" and
     * setDateToFields leaves the weight field empty.
     */
    private double shippingWeight = -1;
    /**
     * Filled from the defaults or from the onchange result. It has no sentinel and starts at 0.0,
     * which is shown as it is.
     */
    private double shippingVolume;
    /**
     * Read from the context map and used as the picker's filter value unless the OPJET behavior is
     * active.
     */
    private String packageCarrierType;
    private String weightUomName;
    /**
     * The chosen packaging, null until setProductPackaging is called or a picked record is loaded.
     * setDateToFields only enables the confirm button once this is non-null.
     */
    private ProductPackaging packaging;

    private UpdateStockPickingListener mListener;
    /**
     * Context object passed along with every server call in this dialog.
     */
    private Object argContext;
    private LinearLayout mLinearContainer;

    /**
     * Set by putInPack before the button call so a later dismissal is not reported as a cancel.
     * Nothing resets it.
     */
    private boolean putInPackInProgress = false;

    /**
     * The argument is cast to Serializable before it goes into the Bundle, so a non-serializable
     * object throws ClassCastException here.
     */
    public static ChoicePackageDialogFragment newInstance(Object context) {
        ChoicePackageDialogFragment fragment = new ChoicePackageDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTEXT, (Serializable) context);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUpdateStockPickingListener(UpdateStockPickingListener listener) {
        mListener = listener;
    }

    /**
     * Sets the packaging whose id onChangeDeliveryPackage sends and whose values setDateToFields
     * shows.
     */
    public void setProductPackaging(ProductPackaging packaging) {
        this.packaging = packaging;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ErpBaseActivity, or this cast throws. It supplies the progress
        // dialogs and the fragment manager for the picker.
        mActivity = (ErpBaseActivity) getActivity();
        if (getArguments() != null) {
            argContext = (Object) getArguments().getSerializable(ARG_CONTEXT);
            // A carrier type is only taken from a Gson LinkedTreeMap that has the key. Any other
            // context leaves packageCarrierType null, and the picker then filters on null.
            if (argContext instanceof LinkedTreeMap
                    && ((LinkedTreeMap) argContext).containsKey("current_package_carrier_type")) {
                packageCarrierType = (String) ((LinkedTreeMap) argContext).get("current_package_carrier_type");
            }
            // Starts the chain defaults, onchange, fill fields. Without arguments it never runs,
            // and the fields stay empty until a packaging is picked.
            getDefaultFields();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choice_package_dialog, container, false);
        initView(view);
        return view;
    }

    /**
     * Any dismissal, such as back, touching outside, or a failed put-in-pack before the flag is
     * set, tells the listener about a cancel unless putInPack has already started.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!putInPackInProgress && mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * Binds the views. The packaging field opens the picker on tap instead of relying only on
     * typing, and confirm goes to updatePackaging.
     */
    private void initView(View view) {
        mConfirmButton = (Button) view.findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(v -> updatePackaging());

        mDeliveryPackaging = (EditText) view.findViewById(R.id.delivery_packaging);
        mDeliveryPackaging.setOnClickListener(v -> loadPackagingList(packageCarrierType));
        mShippingWeight = (EditText) view.findViewById(R.id.shipping_weight);
        mShippingVolume = (EditText) view.findViewById(R.id.shipping_volume);
        volumeLayout = view.findViewById(R.id.volume_layout);
        mPackageType = (EditText) view.findViewById(R.id.package_type);
        mLinearContainer = (LinearLayout) view.findViewById(R.id.address_editable_layout_id);
        mCarrier = (EditText) view.findViewById(R.id.carrier);
        mHeight = (EditText) view.findViewById(R.id.height);
        mWidth = (EditText) view.findViewById(R.id.width);
        mlength = (EditText) view.findViewById(R.id.length);
        mMaxWeight = (EditText) view.findViewById(R.id.max_weight);
        mLabelBarcode = (EditText) view.findViewById(R.id.label_barcode);
        mPackageCode = (EditText) view.findViewById(R.id.package_code);

        // These four views are hidden, but setDateToFields still writes into package type, barcode
        // and package code.
        mLinearContainer.setVisibility(View.GONE);
        mPackageCode.setVisibility(View.GONE);
        mLabelBarcode.setVisibility(View.GONE);
        mPackageType.setVisibility(View.GONE);
    }

    /**
     * Copies the packaging and the server values into the views. It does nothing while packaging
     * is null, so the confirm button is not enabled from here.
     */
    private void setDateToFields() {
        if (packaging == null) {
            return;
        }
        mDeliveryPackaging.setText(packaging.getName());
        mPackageType.setText(packaging.getName());
        mCarrier.setText(packaging.getFieldPackageCarrierType());
        mHeight.setText(ValueHelper.floatToString(packaging.getHeight()));
        mWidth.setText(ValueHelper.floatToString(packaging.getWidth()));
        mlength.setText(ValueHelper.floatToString(packaging.getLength()));
        mMaxWeight.setText(ValueHelper.floatToString(packaging.getMaxWeight()));
        // Barcode and shipper code are written only when non-empty, so an earlier value stays when
        // the new packaging has none.
        if (!ValueHelper.isEmpty(packaging.getFieldBarcode())) {
            mLabelBarcode.setText(packaging.getFieldBarcode());
        }

        if (!ValueHelper.isEmpty(packaging.getFieldShipperPackageCode())) {
            mPackageCode.setText(packaging.getFieldShipperPackageCode());
        }

        // With the -1 sentinel still in place, the weight field keeps whatever it shows, and the
        // user must type a value before confirming.
        if (shippingWeight > -1) {
            mShippingWeight.setText(ValueHelper.floatToString(shippingWeight));
        }

        // Volume is always written, even 0, unlike weight.
        mShippingVolume.setText(ValueHelper.floatToString(shippingVolume));
        if (!ValueHelper.isEmpty(weightUomName)) {
            // The hint is built from a format string with the unit name, for example a unit name
            // of kg goes into the shipping_weight_format string.
            mShippingWeight.setHint(getString(R.string.shipping_weight_format, weightUomName));
        }

        mConfirmButton.setEnabled(true);
    }

    /**
     * Fetches the full packaging record for the picked id. On a non-empty result it replaces
     * packaging with the first record and hands the still-open progress dialog to
     * onChangeDeliveryPackage, which hides it. An empty result or any error hides the dialog here,
     * and packaging is left unchanged.
     */
    private void loadPackage(ErpId id) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpService.getInstance().getDataService().loadFormData(
                ProductPackaging.getModelForDeliveryPackage(), id,
                ProductPackaging.fields(
                        ProductPackaging.getFields(ProductPackaging.getModelForDeliveryPackage())),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {

                        if (!ValueHelper.isEmpty(response.getResult())) {
                            packaging = new ProductPackaging(response.getResult().get(0));
                            onChangeDeliveryPackage(dialog);
                        } else {
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response,
                                          Throwable e) {
                        super.onFailure(statusCode, headers, response, e);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Opens a picker on the delivery packaging model. Under OPJET it lists records whose
     * product_id is false, otherwise records whose package_carrier_type equals the argument. Only
     * a single pick is acted on, and a multiple pick is ignored.
     */
    private void loadPackagingList(String packageCarrierType) {
        Object[] args;
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.OPJET)) {
            args = new Object[]{OEDomain.eq("product_id", false)};
        } else {
            args = new Object[]{OEDomain.eq("package_carrier_type", packageCarrierType)};
        }
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(
                ProductPackaging.getModelForDeliveryPackage(),
                args);
        dialog.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair record) {
                loadPackage(record.getKey());
            }

            @Override
            public void pickedMultiple(List<ErpIdPair> selectedRecords) {

            }
        });
        dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Asks the server to recompute the package model's values for the current choice. It reuses
     * the caller's progress dialog, or opens its own when given null. The record holds the
     * packaging id or false, the weight or "" while it is still -1, and the unit name or false.
     */
    private void onChangeDeliveryPackage(final ProgressDialog dialog) {
        final ProgressDialog finalDialog;
        finalDialog = dialog != null
                ? dialog
                : DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();

        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put(ChooseDeliveryPackage.getPackageField(), packaging != null
                ? packaging.getId() : false);
        erpRecord.put("shipping_weight", shippingWeight > -1
                ? shippingWeight : "");
        erpRecord.put("weight_uom_name", weightUomName == null ? false : weightUomName);

        HashMap<String, String> onChangeSpec = new HashMap<>();
        // On V14 the record is rebuilt with only the packaging field, so weight and unit are not
        // sent, and the spec gains picking_id with an empty value.
        if (ErpService.getInstance().isV14()) {
            onChangeSpec.put("picking_id", "");
            erpRecord = new ErpRecord();
            erpRecord.put(ChooseDeliveryPackage.getPackageField(),
                    packaging != null ? packaging.getId() : false);
        }
        // In the spec, the packaging field and shipping_weight are marked "1", while
        // weight_uom_name and picking_id get an empty string.
        onChangeSpec.put(ChooseDeliveryPackage.getPackageField(), "1");
        onChangeSpec.put("shipping_weight", "1");
        onChangeSpec.put("weight_uom_name", "");
        dataService.callOnChangeFunction("choose.delivery.package", erpRecord,
                getChooseDeliveryPackageField(),
                onChangeSpec, argContext, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // Values from the reply overwrite the unit name, the weight and the
                        // volume. If no packaging has been chosen yet, the picker opens so the
                        // user can pick one.
                        if (response.result.getValue() != null && !response.result.getValue().isEmpty()) {
                            HashMap<String, Object> fields = response.result.getValue();
                            ChooseDeliveryPackage data = new ChooseDeliveryPackage(new ErpRecord(fields));
                            if (data.contains("weight_uom_name")) {
                                weightUomName = data.getStringValue("weight_uom_name");
                            }
                            if (data.contains("shipping_weight")) {
                                shippingWeight = data.getDoubleValue("shipping_weight");
                            }
                            if (data.contains("shipping_volume")) {
                                shippingVolume = data.getFloatValue("shipping_volume");
                            }
                            if (packaging == null) {
                                loadPackagingList(packageCarrierType);
                            }
                        }
                        // When a warning comes back it is shown and the fields are not refreshed.
                        // Otherwise the fields are filled. The progress dialog is hidden in both
                        // cases.
                        if (response.result.getWarning() != null && !response.result.getWarning().isEmpty()) {
                            DialogUtil.showWarning(response.result.getWarning());
                        } else {
                            setDateToFields();
                        }
                        DialogUtil.hideDialog(finalDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(finalDialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response,
                                          Throwable e) {
                        super.onFailure(statusCode, headers, response, e);
                        DialogUtil.hideDialog(finalDialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                        DialogUtil.hideDialog(finalDialog);
                    }
                });

    }

    private void updatePackaging() {
        confirmPackage();
    }

    /**
     * Parses the typed weight. Text that is not a number, including an empty field, shows a toast
     * and makes no server call; for example "2.5" becomes 2.5. The local variable shadows the
     * field, so the typed value is not stored in shippingWeight.
     */
    private void confirmPackage() {
        double shippingWeight;
        try {
            shippingWeight = Double.parseDouble(mShippingWeight.getText().toString());
        } catch (NumberFormatException ex) {
            Toast.makeText(getContext(), R.string.please_input_correct_qty, Toast.LENGTH_SHORT)
                    .show();
            return;

        }

        // The new record carries only the packaging id and the typed weight. The id returned on
        // success goes to putInPack together with the open progress dialog.
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put(ChooseDeliveryPackage.getPackageField(), packaging.getId());
        erpRecord.put("shipping_weight", shippingWeight);
        final ProgressDialog dialog = DialogUtil
                .showProgress(R.string.progress_load_dataset, mActivity);
        ErpService.getInstance().getDataService().createModel(
                erpRecord,
                "choose.delivery.package",
                argContext, new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        if (response.getResult() != null) {
                            putInPack(response.getResult(), dialog);
                        } else {
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response,
                                          Throwable e) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Runs the put-in-pack button on the record just created, with the same context. On success it
     * hides progress, calls update on the listener and dismisses. On the two handled failures it
     * only hides progress and dismisses. The flag set first keeps onDismiss from calling onCancel
     * in each of these paths.
     */
    private void putInPack(ErpId result, final ProgressDialog dialog) {
        putInPackInProgress = true;
        ErpService.getInstance().getDataService().callButton(
                "choose.delivery.package", Collections.singleton(result),
                StockPicking.getActionPutInPack(), argContext,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        DialogUtil.hideDialog(dialog);
                        if (mListener != null) {
                            mListener.update();
                        }
                        dismiss();
                    }

                    @Override
                    public void onFailure(Throwable e, String responseBody) {
                        DialogUtil.hideDialog(dialog);
                        dismiss();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                        dismiss();
                    }
                });
    }

    /**
     * Requests defaults for the packaging field, shipping_weight and weight_uom_name, then passes
     * the open progress dialog to onChangeDeliveryPackage so one dialog spans both calls.
     */
    private void getDefaultFields() {
        final ProgressDialog dialog = DialogUtil
                .showProgress(R.string.progress_loading, mActivity);

        Set<String> requiredFields = new HashSet<>();
        requiredFields.add(ChooseDeliveryPackage.getPackageField());
        requiredFields.add("shipping_weight");
        requiredFields.add("weight_uom_name");
        ErpService.getInstance().getDataService().getDefaultValues(
                "choose.delivery.package", requiredFields, argContext, null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        // containsKey only checks that the key is present, and the value is cast
                        // to Double. shipping_volume is not requested but is still read when the
                        // reply carries it.
                        if (response.result != null && response.result.containsKey("shipping_weight")) {
                            shippingWeight = (Double) response.result.get("shipping_weight");
                        }
                        if (response.result != null && response.result.containsKey("shipping_volume")) {
                            shippingVolume = (Double) response.result.get("shipping_volume");
                        }
                        onChangeDeliveryPackage(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response,
                                          Throwable e) {
                        super.onFailure(statusCode, headers, response, e);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Names of the fields the onchange call should return. V14 and higher send an empty array, and
     * earlier versions name the three fields. This uses isV14AndHigher, while
     * onChangeDeliveryPackage checks isV14 only.
     */
    private String[] getChooseDeliveryPackageField() {
        if (ErpService.getInstance().isV14AndHigher()) {
            return new String[0];
        }
        return new String[]{
                "delivery_packaging_id",
                "shipping_weight",
                "weight_uom_name"
        };
    }

    /**
     * Callbacks to the host: update runs after put-in-pack succeeds, and onCancel runs on any
     * dismissal before put-in-pack has started.
     */
    public interface UpdateStockPickingListener {
        void update();

        void onCancel();
    }
}
