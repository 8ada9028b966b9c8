/*
 * Drives the screen for building an external stock transfer, incoming or outgoing, as a passive
 * view. ExternalTransferPresenter holds the transfer state and logic. This fragment forwards each
 * user action to it: type buttons, product picker, line taps and swipes, the quantity dialog,
 * scans, menu items and back. Through ExternalTransferView the presenter calls back to redraw the
 * list, toggle controls and open dialogs. The warehouse comes from the arguments or is loaded by
 * the presenter, and an optional picking code in the arguments preselects the type. Scans are
 * searched only once a warehouse is selected, and transfer details come back as an activity result
 * under TRANSFER_DETAILS_REQUEST_CODE.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity;
import com.bririzo.merp.ui.warehouse.ExternalTransferView;
import com.bririzo.merp.ui.warehouse.TransferDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.adapters.ExternalLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.TransferDetailsSolnet;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.ExternalTransferPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ExternalTransferFragment extends BaseScannerFragment implements BackListenerFragment, ExternalTransferView,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Argument key holding a serializable Warehouse; when present, onCreate applies it instead of
     * asking the presenter to load one.
     */
    public static final String ARG_WAREHOUSE = "ExternalTransferFragment.WAREHOUSE";
    /**
     * Request code used when opening the transfer details screen, matched in onActivityResult to
     * read the returned details.
     */
    public static final int TRANSFER_DETAILS_REQUEST_CODE = 1403;

    /**
     * Current progress dialog; showLoading replaces it and hideLoading hides it, and the reference
     * is kept afterwards.
     */
    private ProgressDialog dialog;
    private ExternalLineRecyclerAdapter lineRecyclerAdapter;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAddProduct;

    private LinearLayout mTypeLayout;
    private RelativeLayout mStartLayout;

    private Button mIncomingButton;
    private Button mOutgoingButton;
    private ImageView mScanImage;
    private Button mValidateButton;
    private TextView textDetails;
    private TextView textStart;

    /**
     * Created in onCreate before any view exists, and the callbacks below delegate to it, so it is
     * unavailable before onCreate.
     */
    private ExternalTransferPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built first because both warehouse branches and the picking-code step
        // below call into it.
        mPresenter = new ExternalTransferPresenter(this, new InternalTransferRepositoryImp(mActivity));
        setHasOptionsMenu(true);
        // A non-null serialized warehouse in the arguments is applied directly; with no arguments
        // or no warehouse under the key, the presenter loads one itself.
        if (getArguments() != null && getArguments().getSerializable(ARG_WAREHOUSE) != null) {
            mPresenter.applyWarehouse((Warehouse) getArguments().getSerializable(ARG_WAREHOUSE));
        } else {
            mPresenter.loadWarehouse();
        }
        // The picking-code key carries a StockPickingCode. This runs in onCreate, before
        // onCreateView inflates the layout, and initButtons later calls updateScreenData, which
        // draws the screen from the presenter's state.
        if (getArguments() != null && getArguments().getSerializable("InternalTransferActivity.PICKING_CODE_EXTRA") != null) {
            applyStockPickingCode((StockPickingCode) getArguments().getSerializable("InternalTransferActivity.PICKING_CODE_EXTRA"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_external_transfer, container, false);

        initButtons(view);
        return view;
    }

    // Transfer type: -1 = not chosen yet, 0 = incoming, 1 = outgoing
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem notes = menu.findItem(R.id.id_add_info);
        // The notes item from the inflated menu is always hidden on this screen.
        notes.setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.id_menu_scan);
        // Scanning from the menu is hidden until a transfer type has been chosen.
        if (searchItem != null && mPresenter.getTypeOfTransfer() == -1) {
            searchItem.setVisible(false);
        }

        MenuItem addPartner = menu.findItem(R.id.id_add_partner);

        // Partner item: hidden while no type is chosen. With a type and at least one line it is
        // shown, titled as a receipt source for incoming or a delivery address for outgoing. With
        // a type but an empty list its visibility is left as the menu sets it. For example, type 1
        // with three lines shows it as the delivery-address entry.
        if (addPartner != null) {
            if (mPresenter.getTypeOfTransfer() == -1) {
                addPartner.setVisible(false);
            } else if (lineRecyclerAdapter != null && lineRecyclerAdapter.getItemCount() > 0) {
                if (mPresenter.getTypeOfTransfer() == 0) {
                    addPartner.setTitle(R.string.add_receipt_from);
                } else {
                    addPartner.setTitle(R.string.add_delivery_address);
                }
                addPartner.setVisible(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.external_transfers_menu, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with this request code updates the presenter; a cancelled
        // result leaves the current details unchanged.
        if (requestCode == TRANSFER_DETAILS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mPresenter.setTransferDetails((TransferDetailsSolnet) data.getSerializableExtra("TransferDetailsActivity.TRANSFER_DETAILS_EXTRA"));
        }
    }

    private void initButtons(View view) {

        recyclerView = view.findViewById(R.id.product_list);
        fabAddProduct = view.findViewById(R.id.fab_add_product);
        textDetails = view.findViewById(R.id.details_transfer);
        textStart = view.findViewById(R.id.textViewStart);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        setAdapter();

        // No drag directions and only left swipes are enabled; a left swipe reaches onSwiped,
        // which deletes that line.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);

        mTypeLayout = view.findViewById(R.id.type_layout);
        mStartLayout = view.findViewById(R.id.relativeLayout);
        mIncomingButton = view.findViewById(R.id.btn_incoming);
        mOutgoingButton = view.findViewById(R.id.btn_outgoing);
        // Each type button logs its analytics event and then passes the type code to the
        // presenter, 0 for incoming and 1 for outgoing.
        mIncomingButton.setOnClickListener(v -> {
            event("incoming");
            mPresenter.applyType(0);
        });
        mOutgoingButton.setOnClickListener(v -> {
            event("outgoing");
            mPresenter.applyType(1);
        });
        mValidateButton = view.findViewById(R.id.btn_validate_picking);
        mValidateButton.setOnClickListener(v -> {
            event("validate");
            mPresenter.onClickMoveButton();
        });
        // Opens a picker over the product model; the chosen record is wrapped in a ProductVariant
        // and handed to the presenter.
        fabAddProduct.setOnClickListener(v -> {
            event("product");
            ModelPickerDialogFragment
                    .newInstance("product.product")
                    .setSinglePickerListener(modelRecord -> {
                        ProductVariant productVariant = new ProductVariant(modelRecord);
                        mPresenter.applyProduct(productVariant);
                    }).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog");
        });

        // On devices with the EMDK scanner the hardware-scanner image is used and gets no click
        // listener here. Other devices use the camera scan button, which starts a camera scan on
        // tap.
        if (MerpEMDKProvider.isEMDKSupported()) {
            mScanImage = view.findViewById(R.id.zebra_scanner_button);
        } else {
            mScanImage = view.findViewById(R.id.scan_button);
            mScanImage.setOnClickListener(view1 -> scanWithCamera());
        }
        mScanImage.setVisibility(View.VISIBLE);
        // These three calls set the screen for no chosen type; updateScreenData then sets the type
        // buttons, the validate button and the start screen from the presenter's state.
        setTypeButtonVisibility(true);
        setValidateVisibility(false);
        setStartScreenVisibility(true);
        mPresenter.updateScreenData();
    }

    private void applyStockPickingCode(StockPickingCode stockPickingCode) {
        // A null code leaves the type unset; INCOMING maps to type 0 and any other code to type 1.
        if (stockPickingCode != null)
            mPresenter.applyType(stockPickingCode.equals(StockPickingCode.INCOMING) ? 0 : 1);
    }

    private void setAdapter() {
        // The adapter starts empty and is filled later through updateList; a tap on a line and a
        // tap on its quantity are both passed to the presenter.
        lineRecyclerAdapter = new ExternalLineRecyclerAdapter(mActivity, new ArrayList<>(), this,
                new ExternalLineRecyclerAdapter.ClickListener() {
                    @Override
                    public void onClick(ExternalLineRecyclerAdapter.DraftMoveLine value, int position) {
                        mPresenter.clickOnLine(value);
                    }

                    @Override
                    public void onClickQty(ExternalLineRecyclerAdapter.DraftMoveLine value, int position) {
                        mPresenter.changeQtyLine(value);
                    }
                });
        recyclerView.setAdapter(lineRecyclerAdapter);
        // Refreshes the menu so the partner item matches the new, empty list.
        invalidateOptionsMenu();
    }

    @Override
    public void setProductQty(ExternalLineRecyclerAdapter.DraftMoveLine move) {
        enterNumberDialog(move);
    }

    private void updateProductQty(StockMove stockMove, Integer qty) {
        mPresenter.updateQty(stockMove, qty);
    }

    /**
     * Quantity editor for one line, prefilled with the current quantity; decimal input is allowed
     * only when the line is marked decimal.
     */
    private void enterNumberDialog(ExternalLineRecyclerAdapter.DraftMoveLine move) {
        StockMove stockMove = move.getStockMove();
        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(stockMove.getProductQTYDouble()))
                .setTitle(stockMove.getName())
                .setInputType(move.isDecimal() ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, value -> {
                    // Empty input and zero are rejected with a toast and leave the quantity as it
                    // was; for example "2.5" updates the line to 2.5, while "0" only shows the
                    // message.
                    if (!ValueHelper.isEmpty(value) && ValueHelper.dataToFloat(value) != 0) {
                        mPresenter.updateQty(stockMove, ValueHelper.dataToFloat(value));
                    } else {
                        showToast(R.string.please_input_correct_qty);
                    }
                })
                .setNeutralAction(R.string.delete, () -> {
                    mPresenter.deleteLine(move);
                })
                .setOnDismissListener(() ->
                {
                }).show();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.external_transfer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter handles menu items first; only items it does not consume fall through to
        // the default handling.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // The presenter decides whether this screen consumes the back press.
        return mPresenter.onBackPressed();
    }

    @Override
    public void onScan(String data) {
        // Scans are dropped entirely until a warehouse is selected.
        if (!mPresenter.isWarehouseSelected())
            return;

        List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList<>();
        // Profiles are listed in the order packaging type, product, lot; when the product profile
        // is null none are added, so an empty array is set.
        if (mProductProfile != null) {
            searchProfiles.add(mPackagingTypeProfile);
            searchProfiles.add(mProductProfile);
            searchProfiles.add(mLotProfile);
        }

        // The profile array is set before delegating to the base scan handling with the raw data.
        setSearchProfile(Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(data);
    }

    @Override
    protected void processScanResult(@NonNull String scanData, int searchProfileId,
                                     @Nullable ErpRecord justFoundItem) {

        // Results that arrive while the fragment is not attached to its activity are ignored
        // rather than passed to the presenter.
        if (!isAdded())
            return;

        mPresenter.processScanResult(scanData, searchProfileId, justFoundItem);
    }

    @Override
    protected void processGS1BarcodeResult(String scanData, GS1BarcodeWrapper lotProfileBarcode) {

        // Same attachment guard as processScanResult, here for GS1 barcodes whose lot data is
        // handed to the presenter.
        if (!isAdded())
            return;

        mPresenter.processGS1BarcodeResult(scanData, lotProfileBarcode);

    }

    @Override
    public void transferToSettingsScreen() {
        startActivity(WarehouseSettingsActivity.newInstance(getActivity(), StockPickingZone.INTERNAL_TRANSFER));
    }

    @Override
    public void showLotSerialDialog(ExternalLineRecyclerAdapter.DraftMoveLine move) {
        // Picker over the lot model, filtered by the presenter's domain for this product; choosing
        // an existing lot assigns it to the line.
        ModelPickerDialogFragment.newInstance(StockProductionLot.getModel())
                .setSinglePickerListener(modelRecord -> {
                    mPresenter.setExistLotForOperation(move, modelRecord);
                }).setOnCreateClickConsumer(mPresenter.isCreatingTracking() ?
                ErpService.getInstance().isV14() ? b -> createSerialDialogOdoo14AndHigher(move.getProductData(),
                        (str,date) -> mPresenter.onChangeLotName(move, str,() -> mPresenter.setLotForOperation(move, str,date)), "", () -> {
                        }) :
                        b -> createSerialDialog(move.getProductData().getDisplayName(),
                                (name) -> mPresenter.onChangeLotName(move, name, () ->  mPresenter.setLotForOperation(move, name, null)), "", () -> {}) : null)
                .setDomain(mPresenter.getDomainInputForLot(move.getProductData())).show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void transferToTransferDetailsScreen(ErpIdPair warehouse, TransferDetailsSolnet transferDetailsType, boolean readOnly) {
        // Started from the host activity with TRANSFER_DETAILS_REQUEST_CODE; readOnly is passed
        // through to the details screen.
        mActivity.startActivityForResult(TransferDetailsActivity.newInstance(mActivity, warehouse, transferDetailsType, readOnly), TRANSFER_DETAILS_REQUEST_CODE);
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void updateList(List<ExternalLineRecyclerAdapter.DraftMoveLine> data) {
        // After new items the menu is refreshed, since the partner item depends on the line count.
        lineRecyclerAdapter.updateItems(data);
        invalidateOptionsMenu();
    }

    @Override
    public void setValidateVisibility(boolean visible) {
        mValidateButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddProductVisibility(boolean visible) {
        fabAddProduct.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDetailsText(String details) {
        textDetails.setText(details);
    }

    @Override
    public void setTypeButtonVisibility(boolean visible) {
        mTypeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStartScreenVisibility(boolean visible) {
        mStartLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The scan image is enabled only after a transfer type is chosen; it is null until
        // initButtons assigns it.
        if (mScanImage != null) {
            mScanImage.setEnabled(mPresenter.getTypeOfTransfer() != -1);
        }
    }

    @Override
    public void updateList() {
        // Redraws the adapter's current items without passing new data.
        lineRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void event(String event) {
        // Analytics events are recorded in the internal-transfer event group.
        Events.eventInternalTransfer(event);
    }

    @Override
    public String getFormatString(int id, Object... args) {
        return getString(id, args);
    }

    @Override
    public void showToast(int errMessageRes) {
        DialogUtil.showWrongToast(mActivity, errMessageRes);
    }

    @Override
    public void showToastPositive(int messageRes) {
        DialogUtil.showToast(mActivity, getString(messageRes));
    }

    @Override
    public void showLoading() {
        // Any open progress dialog is hidden before a new one is shown, so only one stays on
        // screen.
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void setTextLoading(int id) {
        // Changes the message of the current progress dialog, so showLoading has to have run
        // first.
        dialog.setMessage(getString(id));
    }

    @Override
    public void setTextLoading(String text) {
        dialog.setMessage(text);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    @Override
    public void setSubTitle(String text) {
        mActivity.setActionBarSubTitle(text);
    }

    @Override
    public int getColor(int color) {
        return getResources().getColor(color);
    }

    @Override
    public void setStartText(int id) {
        textStart.setText(getString(id));
    }

    @Override
    public void setConfirmEnabled(boolean state) {
        mValidateButton.setEnabled(state);
    }

    @Override
    public void onBack() {
        mActivity.onBackPressed();
    }

    @Override
    public void showChooseRecordDialog(List<String> value, int title, Consumer<Integer> action, Runnable cancelAction) {
        DialogUtil.showChooseRecordDialog(mActivity, value, action)
                .setTitle(title).setNegativeAction(cancelAction).show();
    }

    @Override
    public void createSerialDialog(String message, Consumer<String> action, String value, Runnable cancelAction) {
        // Asks for a lot or serial name with the given message; OK passes the typed text to the
        // action.
        DialogUtil.showCreateNewItemDialog(mActivity, value)
                .setTitle(R.string.input_lot_serial)
                .setEditTextHint(R.string.lot_serial_number_label)
                .setMessage(message)
                .setOkAction(R.string.apply, action).show();
    }

    @Override
    public void createSerialDialogOdoo14AndHigher(ProductVariant product, BiConsumer<String,Object> action, String value, Runnable cancelAction) {
        // The builder is kept in a local so the date callback can write the chosen date back into
        // the same dialog.
        DialogUtil.DialogBuilder dialog = DialogUtil.showCreateNewItemDialog(mActivity, value);
        dialog.setTitle(R.string.input_lot_serial)
                .setEditTextHint(R.string.lot_serial_number_label)
                .setMessage(product.getDisplayName())
                .setExpirationDateView(isUseExpirationDate(product), (date) -> {
                    showSetDateDialog(date, d ->
                            dialog.setExpirationDate(ValueHelper.applyDateTimeTranslation(mActivity, d, ErpFieldType.DATE_TIME).toString()));
                })
                .setOkActionWithErrorMessage(mActivity, R.string.apply, action)
                .show();
    }

    @Override
    public void createSerialDialogOdoo14AndHigher(ProductVariant product, BiConsumer<String,Object> action, String value, Date expirationDate, Runnable cancelAction) {
        // Same dialog as the overload above, but the expiration field starts with the given date,
        // formatted as a date only.
        DialogUtil.DialogBuilder dialog = DialogUtil.showCreateNewItemDialog(mActivity, value);
        dialog.setTitle(R.string.input_lot_serial)
                .setEditTextHint(R.string.lot_serial_number_label)
                .setMessage(product.getDisplayName())
                .setExpirationDateView(isUseExpirationDate(product), (date) -> {
                    showSetDateDialog(date, d ->
                            dialog.setExpirationDate(ValueHelper.applyDateTimeTranslation(mActivity, d, ErpFieldType.DATE_TIME).toString()));
                })
                .setExpirationDate(ValueHelper.applyDateTimeTranslation(mActivity, expirationDate, ErpFieldType.DATE).toString());
        dialog.setOkActionWithErrorMessage(mActivity, R.string.apply, action).show();

    }

    private boolean isUseExpirationDate(ProductVariant product) {
        // All four must hold: the expiry preference is on, the product is present, the server is
        // version 14 or higher, and the product's use_expiration_date flag is set.
        return ErpPreference.expireDateEnable(mActivity) &&
                product != null && ErpService.getInstance().isV14() && product.getBooleanValue("use_expiration_date");
    }

    @Override
    public void showSetDateDialog(String limitDate, Consumer<Date> setDateConsumer) {
        // The current time is captured before the calendar may be moved, so the earliest
        // selectable day is today even when limitDate lies in the past.
        GregorianCalendar calendar = new GregorianCalendar();
        final long timeInMillis = calendar.getTimeInMillis();
        // A limitDate that parses only sets the initially shown day; an empty or unparsable value
        // starts the picker at today.
        if (!ValueHelper.isEmpty(limitDate)) {
            Date dateTime = ValueHelper.getConvertedDateTimeToDate(limitDate);
            if (dateTime != null)
                calendar.setTime(dateTime);
        }

        // The picked day is stored as its last second; for example choosing the 15th yields
        // 23:59:59 on the 15th of the picked month and year.
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            setDateConsumer.accept(calendar.getTime());
        };

        DatePickerDialog dialog = new DatePickerDialog(mActivity, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(timeInMillis);
        dialog.show();
    }

    @Override
    public void showChoosePartnerDialog() {
        // Picker over partners; the chosen record is passed to the presenter as the transfer's
        // partner.
        ModelPickerDialogFragment.newInstance("res.partner")
                .setSinglePickerListener(modelRecord ->
                        mPresenter.setPartner(modelRecord)).show(getParentFragmentManager(), "Dialog");
    }

    @Override
    public void showBottomSheetList(List<String> value, Consumer<Integer> action) {
        // The bottom sheet opens only when the host is ExternalTransferActivity; under any other
        // activity the call does nothing.
        if (getActivity() instanceof ExternalTransferActivity) {
            ((ExternalTransferActivity) getActivity()).openBottomSheetList(value, action);
        }
    }

    @Override
    public void showConfirmDialog(int messageRes, String normalizeMessage, Runnable action) {
        // Title from a resource, message as given text, and the OK button runs the action.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(messageRes)
                .setMessage(normalizeMessage).setOkAction(action).show();
    }

    @Override
    public void showConfirmDialog(int titleId, int message, Runnable okAction, Runnable cancelAction) {
        // Same confirm dialog with a resource message; its OK button is labelled as delete and
        // runs okAction.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(titleId)
                .setMessage(message).setOkAction(R.string.delete, okAction).show();
    }

    @Override
    public void showSnackBar(String message, int duration) {
        // Shown on the activity's content view, with the snackbar text forced to white.
        Snackbar snackBar = Snackbar.make(
                mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                message, duration);
        View sbView = snackBar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackBar.show();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String message) {
        // Both wrong-toast overloads go through the base class's wrong-scan feedback.
        showWrongScan(message);
    }

    @Override
    public void showWrongToast(int message) {
        showWrongScan(message);
    }

    @Override
    public void showToastPositive(String message) {
        // Positive message shown for the long toast duration, unlike the short showToast(String).
        DialogUtil.showToast(mActivity, message, Toast.LENGTH_LONG);
    }

    @Override
    public float getItemsCount() {
        // Returns a fixed 1.0 whatever the number of lines in the list.
        return 1.0f;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The swiped position is mapped to its line through the adapter, and the presenter deletes
        // that line.
        mPresenter.deleteLine(lineRecyclerAdapter.getItem(position));
    }
}
