/*
 * Runs the server's quality-check flow for one stock picking inside a dialog. It starts by calling
 * check_quality on the model with the picking id. On v15+ servers it takes the returned action's
 * context and fetches quality.check.wizard defaults through an onchange call; on older servers it
 * loads the quality.check record named by the action. The current check's test type chooses the
 * UI: a lot list, a measure input with Validate, a photo grid, or plain pass/fail. Each button
 * sends do_pass, do_fail or do_measure (on v15+, pass goes through a wizard record), and each
 * result either loads another check, shows a warning, or dismisses and reports to the
 * CalbackListener. The qualityCheck field is shared by every step, and setCallback must be called
 * before any result can reach the listener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.CloseWindowAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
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
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.PhotoGridRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.QualityCheckLotsRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.QualityCheck;
import com.bririzo.merp.ui.warehouse.model.QualityCheckLine;
import com.bririzo.merp.ui.warehouse.model.QualityCheckWizard;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as the click listener for its four buttons. All flow state lives in fields, so one instance
 * follows one picking through its sequence of checks.
 */
public class QualityCheckDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "QualityCheckDialogFragment.FRAGMENT_TAG";

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String PICKING_ID = "picking_id";
    private static final String MODEL = "model";
    private static final String VALIDATE_TRANSFER_AFTER_QC = "validate_transfer_after_QC";

    /**
     * Set in onCreate. loadQualityCheckLine, addNewLine, updateQualityCheckLine and
     * searchAvailableFromQuants fetch the service from ErpService again rather than using this
     * field.
     */
    private ErpDataService mDataService;

    private TextView productName;
    private TextView productNote;
    private TextView titleQuality;
    private Button btnCancel;
    private Button btnPass;
    private Button btnFail;
    private Button btnValidate;
    private LinearLayout linearText;
    private RecyclerView recyclerView;
    /**
     * The picking sent to check_quality. When validateTransferAfterQC is set, doChecks also places
     * it in the context of every quality.check call.
     */
    private ErpId pickingErpId;

    /**
     * Overwritten in onCreate by the MODEL argument, which both factories set to stock.picking.
     */
    private String model = "stock.picking";
    /**
     * True when either the argument or the auto-validate preference is set. It adds picking ids to
     * the doChecks context and is the value forwarded to onUpdatePicking on v14.
     */
    private boolean validateTransferAfterQC = false;

    /**
     * Context taken from the check_quality action on v15+. It is reused for the wizard onchange,
     * wizard creation and the wizard button call, and is never assigned on older servers.
     */
    private LinkedTreeMap<String, Object> context;

    private QualityCheckLotsRecyclerAdapter qualityCheckLotsRecyclerAdapter;
    private PhotoGridRecyclerAdapter photoGridRecyclerAdapter;
    /**
     * The current check: either a QualityCheck loaded from quality.check or a QualityCheckWizard
     * built from onchange values. It is replaced on every reload, and the button handlers expect
     * it to be loaded before they run.
     */
    private QualityCheckData qualityCheck;
    private CalbackListener listener;
    private TextView measureTextView;
    private LinearLayout measureLinear;
    private EditText measureEditText;
    private TextView normUnitText;
    private LoadingView loadingView;

    /**
     * Holds Bitmap entries (camera captures, or gallery results that carry a data extra) and Uri
     * entries (gallery picks). bitmapToString accepts both types.
     */
    private List<Object> mPhotos;

    /**
     * Request code that onActivityResult uses to tell a camera capture apart from a gallery pick.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x41;

    /**
     * File the latest camera intent writes to. onActivityResult decodes it when the capture
     * returns.
     */
    String currentPhotoPath;
    /**
     * Every temp file created for a capture, kept so that deleteImage can remove them after an
     * upload.
     */
    List<String> photoPaths;

    private static final int GALLERY_REQUEST = 0x0E;
    private List<Bitmap> mBitmaps;
    String imageEncoded;

    /**
     * Builds the dialog without the validate argument. getBoolean then reads false in onCreate, so
     * only the auto-validate preference can turn the flag on.
     */
    public static QualityCheckDialogFragment newInstance(final ErpId pickingId) {
        QualityCheckDialogFragment fragment = new QualityCheckDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(PICKING_ID, pickingId);
        arguments.putString(MODEL, "stock.picking");

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates new instance for quality fragment
     * @param pickingId picking id
     * @param validateTransferAfterQC pass flag on quality check validate transfer after QC
     */
    public static QualityCheckDialogFragment newInstance(final ErpId pickingId, final boolean validateTransferAfterQC) {
        QualityCheckDialogFragment fragment = new QualityCheckDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(PICKING_ID, pickingId);
        arguments.putString(MODEL, "stock.picking");
        arguments.putBoolean(VALIDATE_TRANSFER_AFTER_QC, validateTransferAfterQC);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Binds the views and wires the buttons. The loading view's reload action restarts the whole
     * flow through actionCheckQuality. setCancelable(false) blocks back-press and outside-touch
     * cancel, so the dialog only closes through the button handlers or a server result.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.quntity_check_dialog, container, false);
        productName = (TextView) rootView.findViewById(R.id.product_name);
        productNote = (TextView) rootView.findViewById(R.id.quality_note);
        titleQuality = (TextView) rootView.findViewById(R.id.title);
        measureTextView = (TextView) rootView.findViewById(R.id.measureTextView);
        measureLinear = (LinearLayout) rootView.findViewById(R.id.measureLinear);
        measureEditText = (EditText ) rootView.findViewById(R.id.measureEditText);
        normUnitText = (TextView) rootView.findViewById(R.id.normUnitText);
        btnValidate = (Button) rootView.findViewById(R.id.btn_validate);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        linearText = (LinearLayout) rootView.findViewById(R.id.linear_text);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnPass = (Button) rootView.findViewById(R.id.btn_pass);
        btnFail = (Button) rootView.findViewById(R.id.btn_fail);
        loadingView = rootView.findViewById(R.id.loading_view);

        btnCancel.setOnClickListener(this);
        btnPass.setOnClickListener(this);
        btnFail.setOnClickListener(this);
        btnValidate.setOnClickListener(this);
        loadingView.setOnReloadClickListener(v -> actionCheckQuality());

        setCancelable(false);
        return rootView;
    }

    /**
     * Reads the arguments before any view exists. Without arguments, model keeps its default and
     * pickingErpId stays null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pickingErpId = (ErpId) getArguments().getSerializable(PICKING_ID);
            model = getArguments().getString(MODEL);
            // Either source turns the flag on. For example, an argument of false with the
            // preference on still gives true.
            validateTransferAfterQC = getArguments().getBoolean(VALIDATE_TRANSFER_AFTER_QC)
                    || ErpPreference.getAutoValidate(requireContext());
        }

        mDataService = ErpService.getInstance().getDataService();
    }

    /**
     * Shared view of a check. Both QualityCheck (a loaded record) and QualityCheckWizard (onchange
     * values) are stored through it, so the UI code works the same on either server path.
     */
    public interface QualityCheckData {
        ErpId getId();

        /**
         * Returns reference to product that we QC.
         */
        ErpIdPair getProduct();

        /**
         * Returns test type we perform: pictures, lot, measure or pass/fail.
         */
        String getTestType();

        /**
         * Returns title shown in the dialog.
         */
        String getTitle();

        /**
         * Returns note of QC.
         */
        String getNote();

        /**
         * Returns measured value.
         */
        float getMeasure();

        /**
         * Returns norm unit of measure.
         */
        String getNormUnit();

        /**
         * Returns lines to QC
         */
        List<ErpId> getLinesIds();

        /**
         * If measurement is out of bound, this field tells us if that measurement is still OK or not.
         */
        String getMeasureSuccess();

        /**
         * Returns message we should display to user if measurement is out of bound.
         */
        String getWarningMessage();

        /**
         * Returns message shown to the user when the check fails.
         */
        String getFailureMessage();
    }

    /**
     * Receives the outcome. onUpdatePicking follows a pass or a closed window, onFail follows a
     * failed check, and onCancelAction follows the cancel button; each call comes together with
     * dismiss.
     */
    public interface CalbackListener {
        void onUpdatePicking(boolean isQualityCheckAfterValidate);
        void onCancelAction();
        void onFail();
    }

    public void setCallback(CalbackListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the server flow only after onCreateView has bound the views, because
     * actionCheckQuality starts the loading view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionCheckQuality();
    }

    /**
     * Fills the product name, title and note from the check, then lets updateUiByType arrange the
     * rest. A null check leaves the views as they are.
     */
    private void setDataInView(QualityCheckData qualityCheck) {
        if(qualityCheck != null) {
            if (qualityCheck.getProduct() != null) {
                productName.setText(qualityCheck.getProduct().getValue());
            } else {
                productName.setVisibility(View.GONE);
            }

            if (!ValueHelper.isEmpty(qualityCheck.getTitle())) {
                titleQuality.setText(qualityCheck.getTitle());
            } else {
                titleQuality.setText(R.string.quality_checks);
            }

            // The note is HTML. It is shown only when text remains after tags are stripped and the
            // result is trimmed, so a note such as "<p></p>" hides the view.
            if (!ValueHelper.isEmpty(qualityCheck.getNote()) && !ValueHelper.isEmpty(Html.fromHtml(qualityCheck.getNote()).toString().trim())) {
                Spanned note = Html.fromHtml(qualityCheck.getNote());
                productNote.setText(note.toString().trim());
                productNote.setVisibility(View.VISIBLE);
            } else {
                productNote.setVisibility(View.GONE);
            }

            updateUiByType();
        }
    }

    /**
     * Chooses the layout by test type. Lot hides the list until its lines arrive. Passfail keeps
     * the default buttons. Measure swaps pass/fail for Validate and the measure input. Pictures
     * calls the host's checkCamera and checkStorage and sets up the photo grid. Any other type
     * hides the action buttons and shows a toast.
     */
    private void updateUiByType() {
        if (qualityCheck != null) {
            // Switching on a String needs a non-null test type, so every loaded check must carry
            // one.
            switch (qualityCheck.getTestType()) {
                case "lot":{
                    recyclerView.setVisibility(View.GONE);
                    loadQualityCheckLine();
                    break;
                }
                case "passfail": break;
                case "measure": {
                    recyclerView.setVisibility(View.GONE);
                    linearText.setVisibility(View.VISIBLE);
                    btnFail.setVisibility(View.GONE);
                    btnPass.setVisibility(View.GONE);
                    btnValidate.setVisibility(View.VISIBLE);
                    measureTextView.setVisibility(View.VISIBLE);
                    measureLinear.setVisibility(View.VISIBLE);
                    setMeasureTypeData();
                    break;
                }
                case "pictures": {
                    productName.setVisibility(View.GONE);
                    checkCamera();
                    checkStorage();
                    initListForPictures();
                    break;
                }
                default: {
                    recyclerView.setVisibility(View.GONE);
                    btnFail.setVisibility(View.GONE);
                    btnPass.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.quality_checks_not_supported, Toast.LENGTH_SHORT).show();
                }
            }
        }
        updatePassFailButton();
    }

    /**
     * For pictures, the pass button becomes the apply-photo action and fail is hidden. Every other
     * type gets the plain pass label.
     */
    private void updatePassFailButton() {
        if (qualityCheck.getTestType().equals("pictures")) {
            btnFail.setVisibility(View.GONE);
            btnPass.setText(R.string.apply_photo);
        } else {
            btnPass.setText(R.string.pass);
        }
    }

    /**
     * Reads the quality.check.line records for the current check's line ids and rebuilds the lot
     * list. With no ids it returns at once and the list stays hidden. It also serves as the
     * refresh step after a line is updated.
     */
    private void loadQualityCheckLine() {
        if(qualityCheck == null || ValueHelper.isEmpty(qualityCheck.getLinesIds())) {
            return;
        }

        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().loadModelData("quality.check.line",
                qualityCheck.getLinesIds(), ErpRecord.fields(QualityCheckLine.FIELDS), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<QualityCheckLine> qualityCheckLines = ValueHelper.convertRecords(response.getResult(), QualityCheckLine.converter());
                        initListLots(qualityCheckLines);

                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Shows mPhotos as a three-column grid and keeps any photos already collected. Tapping an item
     * opens the camera/gallery chooser. onActivityResult adds to mPhotos and then calls
     * notifyDataSetChanged on this adapter.
     */
    private void initListForPictures() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }

        photoGridRecyclerAdapter = new PhotoGridRecyclerAdapter(getActivity(), mPhotos, new PhotoGridRecyclerAdapter.ClickListener() {
            @Override
            public void onItemClick() {
                initPicker();
            }

            @Override
            public void onItemRemove(String position) {

            }

            @Override
            public void onShowImage(AttachPhotoDialogFragment.ImageToSend imageToSend, int position) {
            }
        });

        recyclerView.setAdapter(photoGridRecyclerAdapter);
    }

    /**
     * Shows the lines as a vertical list. Tapping a line opens the quantity picker. The change-lot
     * action lets the user choose a quant of the same product, writes that quant's lot and the
     * line's current qty, and then reloads every line.
     */
    private void initListLots(List<QualityCheckLine> qualityCheckLines) {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        qualityCheckLotsRecyclerAdapter = new QualityCheckLotsRecyclerAdapter(getActivity(), qualityCheckLines, new QualityCheckLotsRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(QualityCheckLine record) {
                numberPickerDialog(record);
            }

            @Override
            public void changeLot(QualityCheckLine record) {
                searchAvailableFromQuants(R.string.select_lot_for_replace, record.getProduct(),
                        q -> updateQualityCheckLine(record, () -> loadQualityCheckLine(), q));
            }
        });
        recyclerView.setAdapter(qualityCheckLotsRecyclerAdapter);
    }

    /**
     * Edits a line's quantity with a NumberPicker. When the line has a reserved amount, the range
     * is 0 to that amount truncated (7.5 reserved gives 7) and the wheel wraps; otherwise the
     * range is 0 to 99999999 without wrapping. OK saves the value and reloads the lines. Split
     * saves it too, then asks for a quant to take the rest.
     */
    private void numberPickerDialog(final QualityCheckLine line) {
        AlertDialog.Builder picker = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.qty_input, null);
        picker.setView(dialogView);
        NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
        // Child 0 is cast to the picker's inner EditText so that typing can be switched to numeric
        // input.
        EditText editText = (EditText) numberPicker.getChildAt(0);
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        picker.setTitle(line.getProduct().getValue());
        numberPicker.setMinValue(0);
        if(line.getReserved() > 0) {
            numberPicker.setMaxValue((int) line.getReserved());
            numberPicker.setWrapSelectorWheel(true);
        } else {
            numberPicker.setMaxValue(99999999);
            numberPicker.setWrapSelectorWheel(false);
        }
        // The starting value is the current qty truncated to an int.
        numberPicker.setValue((int) line.getQty());
        picker.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            // Clearing focus commits a number typed into the inner EditText before getValue reads
            // it.
            numberPicker.clearFocus();
            line.put("qty", numberPicker.getValue());
            updateQualityCheckLine(line, () -> loadQualityCheckLine());
        });
        picker.setNegativeButton(getString(R.string.split), (dialog, which) -> {
            numberPicker.clearFocus();
            line.put("qty", numberPicker.getValue());
            searchAvailableFromQuants(R.string.select_lot_for_split, line.getProduct(), q -> splitItem(line, q));
        });
        AlertDialog alert = picker.create();
        alert.show();
    }

    /**
     * Saves the edited quantity on the original line first. The new line for the chosen quant is
     * added only after that save succeeds.
     */
    private void splitItem(QualityCheckLine line, StockQuantity newQuant) {
        updateQualityCheckLine(line, () -> {
            generateNewLine(line, newQuant);
        });
    }

    /**
     * The new line takes what is reserved but not kept on the original line, capped by the quant's
     * stock. For example, reserved 10, qty 6 and a quant of 3 give 10 - 6 = 4, limited to 3. The
     * line is placed on the chosen quant's location and lot.
     */
    private void generateNewLine(QualityCheckLine line, StockQuantity lotQuant) {
        float newCount = line.getReserved() - line.getQty();
        if (newCount > lotQuant.getQuantity()) {
            // Limit the new line to the available quantity
            newCount = lotQuant.getQuantity();
        }


        ErpRecord lineValues = new ErpRecord();
        lineValues.put("qty", newCount);
        lineValues.put("location_id", lotQuant.getLocation().getKey());
        lineValues.put("product_id", line.getProduct().getKey());
        lineValues.put("lot_id", lotQuant.getLot().getKey());

        addNewLine(lineValues);
    }

    /**
     * Adds the line by writing to the parent quality.check, then reloads the whole check. The
     * reload goes through setDataInView and updateUiByType, which fetch the lines again for a lot
     * check.
     */
    private void addNewLine(ErpRecord lineValues) {
        ErpRecord updateValue = new ErpRecord();
        // check_line_ids receives an array holding one create operation, so exactly one line is
        // added.
        updateValue.put("check_line_ids", new Object[] { new OE2ManyCreateOperation(lineValues) });
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_creating_line, getActivity());
        ErpService.getInstance().getDataService().updateModel(updateValue, qualityCheck.getId(), "quality.check", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                loadQulityChecks(qualityCheck.getId());
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Moves the line to the quant's lot and resends the line's current qty.
     */
    private void updateQualityCheckLine(QualityCheckLine line, Runnable runnable, StockQuantity lotQuant) {
        ErpRecord updateValue = new ErpRecord();
        updateValue.put("lot_id", lotQuant.getLot().getKey());
        updateValue.put("qty", line.getQty());
        updateQualityCheckLine(line, runnable, updateValue);
    }

    /**
     * Sends only the qty currently stored on the line.
     */
    private void updateQualityCheckLine(QualityCheckLine line, Runnable runnable) {
        ErpRecord updateValue =  new ErpRecord();
        updateValue.put("qty", line.getQty());
        updateQualityCheckLine(line, runnable, updateValue);
    }

    /**
     * Shared writer for both overloads above. The follow-up runnable runs only on success, while
     * the progress dialog is closed in onFinish whatever the outcome.
     */
    private void updateQualityCheckLine(QualityCheckLine line, Runnable runnable, ErpRecord data) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().updateModel(data, line.getId(), "quality.check.line", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                runnable.run();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(progressDialog);
            }
        }, true);
    }

    /**
     * Loads every stock.quant record for the product, filtered by the location condition from
     * DefaultWarehouseConfig and with no paging. The records go to processQuantsForLocation, and
     * resultAction receives the quant the user picks.
     */
    private void searchAvailableFromQuants(@StringRes int title, ErpIdPair selectedProduct, Consumer<StockQuantity> resultAction) {
        Set<String> fields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));
        Object[] domain = new Object[]{
                OEDomain.eq("product_id", selectedProduct.getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };

        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_locations_search);
        ErpService.getInstance().getDataService().loadData("stock.quant", fields, null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<StockQuantity> result = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                processQuantsForLocation(title, result, resultAction);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(progressDialog);
            }
        }, true);
    }

    /**
     * Two empty cases show different toasts: no quants at all, or none left after filtering. Only
     * quants with a positive quantity and a named lot are offered. filteredQuants stays
     * index-aligned with displayList, so the chosen row index maps straight back to its quant.
     */
    private void processQuantsForLocation(@StringRes int title, List<StockQuantity> quants, Consumer<StockQuantity> resultAction) {
        if(quants.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_quants_product, Toast.LENGTH_SHORT).show();
        } else {
            List<StockQuantity> filteredQuants = new ArrayList<>();
            List<String> displayList = new ArrayList<>();
            for (StockQuantity quant : quants) {
                if (quant.getQuantity() > 0) {
                    collectQuant(filteredQuants, displayList, quant);
                }
            }


            if(displayList.size() == 0) {
                Toast.makeText(getActivity(), R.string.all_quants_reserved, Toast.LENGTH_SHORT).show();
            } else {
                DialogUtil.showChooseRecordDialog(getActivity(), displayList, index -> resultAction.accept(filteredQuants.get(index)))
                        .setTitle(title)
                        .show();
            }
        }
    }

    /**
     * Builds a row label from the location name and quantity, followed by the lot name. The label
     * and the quant are added together, and only when the lot has a name, which keeps both lists
     * the same length.
     */
    private void collectQuant(List<StockQuantity> filteredQuants, List<String> displayList, StockQuantity quant) {
        quant.setAllQuantForLocation(quant.getQuantity());
        ValueHelper.RecordBuilder controller = new ValueHelper.RecordBuilder(getActivity())
                .append(getString(R.string.format_location_with_lot,
                        quant.getLocation().getValue(),
                        ValueHelper.floatToString(quant.getQuantity())));
        if (quant.getLot() != null && quant.getLot().getValue() != null) {
            controller.append(quant.getLot().getValue());
            displayList.add(controller.format());
            filteredQuants.add(quant);
        }
    }

    /**
     * Delegates only when the host is an ErpBaseActivity; any other host skips the call.
     */
    private void checkCamera() {
        if (getActivity() instanceof ErpBaseActivity) {
            ((ErpBaseActivity) getActivity()).checkCamera();
        }
    }

    /**
     * Opens the gallery picker. Its result comes back under GALLERY_REQUEST.
     */
    private void getPhoto(){
        startActivityForResult(getPickImageIntent(), GALLERY_REQUEST);
    }

    /**
     * Chooser for the photo source. Camera starts a capture into a new file, and gallery opens the
     * picker; either choice closes the chooser. Touching outside does not close it, only its
     * Cancel button does.
     */
    private void initPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {

        });

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.choose_image_dialog, null);

        TextView mCameraTextView = (TextView) rootView.findViewById(R.id.CameraButton);
        TextView mGalleryTextView = (TextView) rootView.findViewById(R.id.GalleryButton);
        TextView mCancelTextView = (TextView) rootView.findViewById(R.id.title);

        mCancelTextView.setText(R.string.image_picker_dialog_title);

        builder.setView(rootView);

        final AlertDialog dialog = builder.create();

        mCameraTextView.setOnClickListener(v -> {
             dispatchTakePictureIntent();

                dialog.dismiss();
        });

        mGalleryTextView.setOnClickListener(v -> {
            getPhoto();
            dialog.dismiss();
        });

        DialogUtil.showDialog(dialog);
        dialog.show();
    }

    /**
     * Photo checks upload their images first and then continue with the method. All other types
     * call the method directly.
     */
    private void doPerform(final String method) {
        if ("pictures".equals(qualityCheck.getTestType())) {
            uploadPhotos(method);
        } else {
            doChecks(method);
        }
    }

    /**
     * Removes the capture temp files listed in photoPaths. Files that no longer exist are skipped,
     * and a failed delete is only printed.
     */
    private void deleteImage() {
        if (!ValueHelper.isEmpty(photoPaths)) {
            for (String path : photoPaths) {
                File file = new File(path);

                if (file.exists()) {
                    if (file.delete()) {
                        System.out.println("file Deleted :" + path);
                    } else {
                        System.out.println("file not Deleted :" + path);
                    }
                }
            }
        }
    }

    /**
     * Needs at least one photo; otherwise it shows a toast and stops. Encoding runs on a plain
     * background thread because each image is decoded and PNG-compressed. All images go out in one
     * write as create operations. When the request ends, successful or not, finishUploadImage runs
     * on the UI thread with the same method.
     */
    private void uploadPhotos(final String method) {
        if (ValueHelper.isEmpty(mPhotos)) {
            Toast.makeText(getActivity(), R.string.message_empty_author, Toast.LENGTH_SHORT).show();
            return;
        }

        loadingView.startLoading();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<OE2ManyCreateOperation> list = new ArrayList<OE2ManyCreateOperation>();
                for (Object photo : mPhotos) {
                    // Photos that produce no encoded string are left out of the request.
                    if (!ValueHelper.isEmpty(bitmapToString(photo))) {
                        ErpRecord newChecksImage = new ErpRecord();
                        newChecksImage.put("image", bitmapToString(photo));
                        list.add(new OE2ManyCreateOperation(newChecksImage));
                    }
                }

                ErpRecord updateValue = new ErpRecord();
                // check_image_ids receives one create operation per encoded photo.
                updateValue.put("check_image_ids", list);

                mDataService.updateModel(updateValue, qualityCheck.getId(), "quality.check",
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {}

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // finishUploadImage touches views, so it is posted to the UI
                                // thread.
                                getActivity().runOnUiThread(() -> finishUploadImage(method));
                            }
                        }, false);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Clears the local photos and temp files, then continues. On v15+ a pass goes through the
     * wizard; every other case calls the method directly on quality.check.
     */
    private void finishUploadImage(final String method) {
        deleteImage();
        mPhotos.clear();
        photoGridRecyclerAdapter.notifyDataSetChanged();

        loadingView.stopLoading();
        if (ErpService.getInstance().isV15AndHigher() && "do_pass".equals(method)) {
            createQualityCheckWizard(method);
        } else {
            doChecks(method);
        }
    }

    /**
     * Turns a Uri (downscaled by getThumbnail) or a Bitmap into Base64 PNG text. Any other object,
     * a failed read, or a Uri while the fragment is detached gives null. PNG is lossless, so the
     * quality value 100 has no effect.
     */
    private String bitmapToString(Object image) {
        Bitmap bitmap = null;
        if (image instanceof Uri && getActivity() != null) {
            try {
                bitmap = getThumbnail((Uri) image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (image instanceof Bitmap) {
            bitmap = (Bitmap) image;
        }

        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();

            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } else {
            return null;
        }
    }

    /**
     * Prefills the input only when the measure is nonzero, so a stored 0.0 shows as an empty
     * field. The norm unit is shown in every case.
     */
    private void setMeasureTypeData(){
        if(qualityCheck == null)
            return;

        if(qualityCheck.getMeasure() != 0.0f){
            measureEditText.setText(String.valueOf(qualityCheck.getMeasure()));
        }
        normUnitText.setText(qualityCheck.getNormUnit());
    }

    private void setAccessRight(boolean state) {
        if (!state) {
            btnFail.setVisibility(View.GONE);
            btnPass.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.quality_access_right, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point of the flow and target of the reload action. It calls check_quality on the model
     * with the picking id. On v15+ the action's context drives the wizard onchange; older servers
     * take the quality.check id from the action's res_id. A null result just stops loading, and
     * errors call stopLoading(true).
     */
    private void actionCheckQuality() {
        loadingView.startLoading();

        JsonResponseHandler handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                if (response.result != null) {
                    // This cast holds because the decorator below parses the result as a
                    // WindowAction.
                    WindowAction action = (WindowAction) response.result;

                    if (ErpService.getInstance().isV15AndHigher()) {
                        // Unchecked cast. The stored context is reused by onchangeWizard and
                        // createQualityCheckWizard.
                        context = (LinkedTreeMap<String, Object>) action.getContext();
                        onchangeWizard();
                    } else {
                        ErpId qualityCheckId = action.getResId();
                        loadQulityChecks(qualityCheckId);
                    }
                } else {
                    loadingView.stopLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                loadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                loadingView.stopLoading(true);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                loadingView.stopLoading(true);
            }


        };

        List<Object> args = new ArrayList<>();
        args.add(pickingErpId);

        mDataService.callKW(model, "check_quality", args, new HashMap<String, Object>(),
                new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
                    @Override
                    public ErpGenericResponse<BaseAction> parseResponse(JsonReader reader) {
                        Type type = new TypeToken<ErpGenericResponse<WindowAction>>() {
                        }.getType();
                        return GsonHelper.getGson().fromJson(reader, type);
                    }
                }, true);
    }

    /**
     * Requests default values for a new quality.check.wizard under the check_quality context. The
     * specification names the wanted fields: current_check_id carries "1", the others are empty
     * strings, and failure_message is requested only on v13+. The returned values become a
     * QualityCheckWizard that fills the view. The data service is cast to ErpV8DataService for
     * this call.
     */
    private void onchangeWizard() {
        HashMap<String, String> specification = new HashMap<>();
        specification.put("current_check_id", "1");
        specification.put("product_id", "");
        specification.put("test_type", "");
        specification.put("title", "");
        specification.put("name", "");
        specification.put("norm_unit", "");
        specification.put("note", "");
        specification.put("measure", "");
        specification.put("lot_name", "");
        specification.put("qty_line", "");
        specification.put("lot_line_id", "");
        if (ErpService.getInstance().isV13AndHigher()) {
            specification.put("failure_message", "");
        }

        ((ErpV8DataService) mDataService).callOnChangeFunction("quality.check.wizard", new ErpRecord(), new Object[]{}, specification, context,
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        qualityCheck = new QualityCheckWizard(response.result.getValue());
                        setDataInView(qualityCheck);
                    }

                    @Override
                    public void onFinish() {
                        loadingView.stopLoading();
                    }
                });
    }

    /**
     * Creates a wizard record that points at the current check, then calls the method as a button
     * on it with a copy of the context. It is only reached on v15+, where context has been set. A
     * WindowAction result restarts the flow from check_quality; any other result dismisses and
     * reports onUpdatePicking(false). A null create result ends with nothing further.
     */
    private void createQualityCheckWizard(final String method) {

        ErpRecord qualityCheckRecord =  new ErpRecord();
        qualityCheckRecord.put("current_check_id", qualityCheck.getId());
        loadingView.startLoading();

        mDataService.createModel(qualityCheckRecord, "quality.check.wizard", context, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                if (response.getResult() != null) {
                    //call button
                    mDataService.callButton("quality.check.wizard", Collections.singleton(response.getResult()), method,
                            new HashMap<String, Object>(context),
                            new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                @Override
                                public void onSuccess(ErpGenericResponse<BaseAction> response) {
                                    if (response.result instanceof WindowAction) {
                                        actionCheckQuality();
                                    } else {
                                        listener.onUpdatePicking(false);
                                        dismiss();
                                    }
                                }
                            }, true);
                }
            }

            @Override
            public void onFinish() {
                loadingView.stopLoading();
            }
        });

    }

    /**
     * Normal load that redraws the view.
     */
    private void loadQulityChecks(ErpId qualityCheckId) {
        loadQulityChecks(qualityCheckId, false, "");
    }

    /**
     * Loads one quality.check and makes it the current check. In normal mode it redraws the view.
     * In failed-measure mode it leaves the view alone and shows the warning dialog, titled
     * nameDialog, only when measure_success is "fail". An empty result keeps the previous check.
     */
    private void loadQulityChecks(ErpId qualityCheckId, final boolean isFailedMeasure, final String nameDialog) {
        loadingView.startLoading();

        mDataService.loadModelData("quality.check", Collections.singleton(qualityCheckId), QualityCheck.fields(QualityCheck.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (!response.getResult().isEmpty()) {
                    qualityCheck = new QualityCheck(response.getResult().get(0));

                    if (isFailedMeasure) {
                        if (qualityCheck.getMeasureSuccess().equals("fail")) {
                            buildDialogFailMeasure(nameDialog, qualityCheck.getWarningMessage());
                        }
                    } else {
                        setDataInView(qualityCheck);
                    }
                }

                loadingView.stopLoading();
            }

            @Override
            public void onFinish() {
                loadingView.stopLoading();
            }
        });
    }

    /**
     * Saves the typed measure on the check and, only if that write succeeds, runs do_measure;
     * doChecks handles the result.
     */
    private void writeMeasure(final float meaasure) {
        ErpRecord updateRecord = new ErpRecord();
        updateRecord.put("measure", meaasure);

        ErpId qualityCheckErpID = new ErpId();
        qualityCheckErpID.setData(qualityCheck.getId());

        mDataService.updateModel(updateRecord, qualityCheckErpID, "quality.check", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                doChecks("do_measure");
            }
        }, true);
    }

    /**
     * Confirming the out-of-range measure records the check as failed through do_fail.
     */
    public void buildDialogFailMeasure(String title, String warningMessage) {
        DialogUtil.confirmDialog(getActivity()).setTitle(title).setMessage(warningMessage).setOkAction(R.string.confirm_measure, () -> {
            doChecks("do_fail");
        }).show();
    }

    /**
     * Calls a quality.check method with the current check id and routes the server's answer.
     * Errors call stopLoading(true), as in actionCheckQuality.
     */
    private void doChecks(final String method) {
        loadingView.startLoading();

        JsonResponseHandler handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(final ErpGenericResponse<BaseAction> response) {
                // This branch takes a null result on any version, and on v13 and v14 every do_fail
                // result whatever it holds. Below v15, doFail acts only for do_fail on v13/v14;
                // other cases that reach it leave the dialog open with loading stopped.
                if (response.result == null || ((ErpService.getInstance().isV13Only() || ErpService.getInstance().isV14Only()) && method.equals("do_fail"))) {
                    Runnable doFail = () -> {
                        if ((ErpService.getInstance().isV13Only() || ErpService.getInstance().isV14Only()) && method.equals("do_fail")) {
                            dismiss();
                            listener.onFail();
                        } else if (ErpService.getInstance().isV15AndHigher()) {
                            dismiss();
                            if (method.equals("do_fail")) {
                                listener.onFail();
                            } else {
                                listener.onUpdatePicking(false);
                            }
                        }
                    };

                    // On v13+, a failed check with a failure message shows that message first,
                    // with its HTML reduced to text and only an OK button. The outcome runs after
                    // OK is pressed.
                    if ("do_fail".equals(method) && ErpService.getInstance().isV13AndHigher()
                            && !ValueHelper.isEmpty(qualityCheck.getFailureMessage())) {
                        DialogUtil.confirmDialog(requireContext())
                                .setTitle(R.string.quality_check_failed)
                                .setMessage(Html.fromHtml(qualityCheck.getFailureMessage()).toString())
                                .setOkAction(R.string.ok, doFail)
                                .hideNegativeBtn()
                                .show();
                    } else {
                        doFail.run();
                    }

                } else if (response.result instanceof WindowAction) {
                    // An act_window result names the next step. With a res_id, that check is
                    // loaded and shown. Without one, the same check is reloaded in failed-measure
                    // mode so the warning dialog can appear, titled with the action's name.
                    if (((WindowAction) response.result).getType().equals("ir.actions.act_window")) {

                        String nameDialog = ((WindowAction) response.result).getName();
                        if (((WindowAction) response.result).getResId() != null) {
                            ErpId qualityCheckId = ((WindowAction) response.result).getResId();
                            loadQulityChecks(qualityCheckId, false, nameDialog);
                        } else {
                            loadQulityChecks(qualityCheck.getId(), true, nameDialog);
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.toast_error, Toast.LENGTH_SHORT).show();
                    }
                } else if(response.result instanceof CloseWindowAction) {
                    dismiss();
                    listener.onUpdatePicking(ErpService.getInstance().isV14Only() && validateTransferAfterQC);
                }

                loadingView.stopLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                loadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                loadingView.stopLoading(true);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                loadingView.stopLoading(true);
            }
        };


        List<Object> args = new ArrayList<>();
        args.add(qualityCheck.getId());
        Map<String, Object> kwargs = new HashMap<>();

        // With the flag set, the picking is sent as both button_validate_picking_ids and
        // pickings_to_check_quality in the call context. Without it, kwargs stays empty. This
        // local map shadows the context field, so the wizard context is not sent here.
        if (validateTransferAfterQC) {
            Map<String, Object> context = new HashMap<>();
            context.put("button_validate_picking_ids", Collections.singletonList(pickingErpId));
            context.put("pickings_to_check_quality", Collections.singletonList(pickingErpId));

            kwargs.put("context", context);
        }

        // The result is parsed as BaseAction rather than WindowAction, and the concrete action
        // type comes from GsonHelper's Gson.
        mDataService.callKW("quality.check", method, args, kwargs, new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader reader) {
                Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {
                }.getType();
                return GsonHelper.getGson().fromJson(reader, type);
            }
        }, true);
    }


    /**
     * On v15+, Pass goes straight to the wizard unless the check is a photo check; photos upload
     * first and reach the wizard through finishUploadImage. Fail always goes through doPerform.
     * Validate parses the text with ValueHelper.dataToFloat and writes it. Cancel notifies the
     * listener before dismissing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pass:
                if (ErpService.getInstance().isV15AndHigher() && !"pictures".equals(qualityCheck.getTestType())) {
                    createQualityCheckWizard("do_pass");
                } else {
                    doPerform("do_pass");
                }
                break;

            case R.id.btn_fail:
                doPerform("do_fail");
                break;

            case R.id.btn_validate:
                float value = ValueHelper.dataToFloat(measureEditText.getText().toString());
                writeMeasure(value);
                break;

            case R.id.btn_cancel:
                listener.onCancelAction();
                dismiss();
                break;
        }
    }

    /**
     * Creates a temp JPEG in the app's external pictures folder. The prefix counts the current
     * photos (two photos give qc_photo_2), and createTempFile adds random digits so names do not
     * clash. If that folder is null, createTempFile falls back to the default temp directory. The
     * path is recorded both as current and for later deletion.
     */
    private File createImageFile() throws IOException {

        String imageFileName = "qc_photo_" + (!ValueHelper.isEmpty(mPhotos) ? mPhotos.size() : 0);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }

        currentPhotoPath = image.getAbsolutePath();
        photoPaths.add(currentPhotoPath);

        return image;
    }

    /**
     * Starts a capture that writes into a new file, shared through the FileProvider authority
     * packageName + ".provider". Nothing happens when no camera app resolves or the file cannot be
     * created. Because EXTRA_OUTPUT is set, the image lands in that file rather than in the result
     * intent, so onActivityResult reads currentPhotoPath.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Gallery pick. Multiple selection is requested from API 18, where EXTRA_ALLOW_MULTIPLE
     * exists.
     */
    private Intent getPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    private void checkStorage() {
        if (getActivity() instanceof ErpBaseActivity) {
            ((ErpBaseActivity) getActivity()).checkStorage();
        }
    }

    /**
     * Only successful results are used. A capture adds its saved file decoded at reduced size. A
     * gallery result adds every Uri of a multi-selection, else the single Uri, else a Bitmap from
     * the "data" extra. Errors while adding are logged and swallowed, and both cases refresh the
     * photo grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO: {
                    if (mPhotos == null) {
                        mPhotos = new ArrayList<>();
                    }

                    // currentPhotoPath is the file that createImageFile made before this capture
                    // started.
                    mPhotos.add(setPic(currentPhotoPath));
                    photoGridRecyclerAdapter.notifyDataSetChanged();

                    break;
                }

                case GALLERY_REQUEST: {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            if (mPhotos == null) {
                                mPhotos = new ArrayList<>();
                            }

                            if (data.getClipData() != null && getActivity() != null) {
                                ClipData mClipData = data.getClipData();
                                for (int i = 0; i < mClipData.getItemCount(); i++) {
                                    ClipData.Item item = mClipData.getItemAt(i);
                                    // Items without a Uri are skipped.
                                    Uri uriItem = item.getUri();

                                    if (uriItem != null) {
                                        mPhotos.add(uriItem);
                                    }
                                }

                            } else if (getActivity() != null && getActivity().getContentResolver() != null && uri != null) {
                                mPhotos.add(uri);
                            } else if (data.getExtras() != null && data.getExtras().containsKey("data")) {
                                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                                mPhotos.add(bitmap);
                            } else {
                                Log.i("TAG", "Some exception when loading photo ");
                            }

                            photoGridRecyclerAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            Log.i("TAG", "Some exception " + e);
                        }

                    }
                }
            }
        }
    }

    /**
     * Reads only the bounds first, then decodes with a sample factor based on 800 px. For a
     * 4000x3000 photo, min(4000/800, 3000/800) = min(5, 3) = 3; the decoder rounds inSampleSize
     * down to a power of two, so it decodes at 2, about 2000x1500. Images under 1600 px on their
     * shorter side use factor 1.
     */
    private Bitmap setPic(String path) {
        // Get the dimensions of the image
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW / 800, photoH / 800));

        // Decode the image file into a downscaled Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(path, bmOptions);
    }

    /**
     * Opens the Uri twice, once to read bounds and again to decode, because the first stream is
     * used up. Returns null when the bounds cannot be read. The longer side chooses the sample
     * size: 3500 gives ratio 3, which becomes 2.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
        InputStream input = getActivity().getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // The division is done on ints before widening, so a longer side of 1999 gives 1.0 and
        // 2500 gives 2.0.
        double ratio = (originalSize > 1000) ? (originalSize / 1000) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = getActivity().getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two: 3.0 gives 2 and 5.0 gives 4. Anything below 1 gives
     * 1, because highestOneBit(0) is 0.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

}
