/*
 * Shows the lines of one stock inventory, lets the user count them by scanning barcodes, and
 * writes the counted quantities back to the server. onCreate reads the inventory and an optional
 * id order from the arguments. onActivityCreated checks the line delete permission, then
 * loadInventoryLines fetches and orders the lines, and displayInventoryLines builds
 * inventoryScannedLines for the adapter. A scan passes through searchBarcodeInInventoryLines,
 * which tries local matches first, then cached packagings, then the base scanner lookup that
 * reports back through processScanResult. The line being counted sits in currentInventoryline and
 * is saved when another line takes its place, before editing, and on back; validation saves every
 * scanned quantity and then presses the server button.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.tasks.CheckPermissionTask;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.InventoryActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity;
import com.bririzo.merp.ui.warehouse.adapters.InventoryLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.remote.InventoryService;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as the adapter's edit and delete listener, the swipe listener and the back listener. Most
 * of its state is mutable fields that the server callbacks and the scan handlers read and replace
 * on the main thread.
 */
public class OneLocationInventoryLinesFragment extends BaseScannerFragment implements InventoryLineRecyclerAdapter.InventoryLineListener, BackListenerFragment, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    /**
     * Key for the optional list of line ids whose order is used to sort the lines until the user
     * has scanned any.
     */
    protected static final String ARG_INVENTORY_LINE_IDS = "OneLocationInventoryLinesFragment.ARG_INVENTORY_LINE_IDS";
    protected static final String ARG_INVENTORY = "OneLocationInventoryLinesFragment.ARG_INVENTORY";

    /**
     * Record key that marks a lot or serial tracked line as confirmed. searchBarcodeInProducts
     * sets it when a line's lot value is scanned, and needConfirmLotSerial checks it before
     * letting the line be counted.
     */
    private static final String CONFIRMED = "confirmed";

    /**
     * Request codes for InventoryActivity, told apart in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 4;
    private static final int REQUEST_CODE_CREATE = 5;
    /**
     * Negative so that it can never equal an adapter position, which swipe-delete messages on
     * mHandler use as their what.
     */
    private static final int MESSAGE_MAKE_SEARCH = -1;

    /**
     * Line id and product id whose lines displayInventoryLines moves to the front when only
     * counted lines are shown. They are set after an edit or a create returns, so the changed line
     * appears on top.
     */
    private ErpId topId, topProductId;
    /**
     * Current query. onCreateOptionsMenu writes it back into the SearchView when the menu is
     * rebuilt.
     */
    private String searchText;

    /**
     * Every line from the last load. It is null before the first load and after a failed one, and
     * doPostPermissionCheck uses that null to decide between loading and redisplaying.
     */
    private List<InventoryLine> mData;
    /**
     * Line whose count is being changed. Its quantity is written to the server when a different
     * line is scanned, before an edit, and on back.
     */
    private InventoryLine currentInventoryline;

    protected ItemSearchTask mSearchTask;
    /**
     * Set when a scan arrives and cleared once the scan has reached a line or has been passed to
     * the base lookup.
     */
    protected boolean isSearchThreadBusy = false;
    /**
     * List handed to the adapter and shown on screen. Its order also decides the order of the next
     * load, so scanned lines keep their place after a reload.
     */
    private List<InventoryLine> inventoryScannedLines = new ArrayList<>();
    private boolean isFinish = false;
    /**
     * Packagings learned from earlier packaging scans. searchBarcodeInProductPackage checks them
     * before the base lookup, so a package barcode scanned again is resolved locally.
     */
    private List<ProductPackaging> mProductPackaging;

    private InventoryLineRecyclerAdapter mAdapter;

    private RecyclerView recyclerView;
    private Button btnValidate;

    private Inventory mInventory;
    /**
     * Null until CheckPermissionTask answers. A null answer counts as false, and the value is
     * passed to the adapter when the adapter is created.
     */
    private Boolean mRemovePermission;

    /**
     * Optional id order from the arguments, used only while inventoryScannedLines is empty.
     */
    private List<ErpId> lineIds;

    /**
     * Search conditions set by makeSearch and cleared by resetSearch. loadInventoryLines adds them
     * to its domain whenever they are non-null.
     */
    private List<Object> mSearchDomain;

    /**
     * Scroll state of the list. It is saved in onStop and restored in onResume, so returning from
     * an editor keeps the list position.
     */
    private Parcelable mState;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout relativeLayout;

    /**
     * Messages with what == MESSAGE_MAKE_SEARCH (-1) run the delayed search. Any other what is a
     * pending swipe-delete, where what is the adapter position and obj is the removed line. Adapter
     * positions are never negative, so the two kinds never collide.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_MAKE_SEARCH) makeSearch(getSearchText());
            else deleteLine(((InventoryLine) msg.obj).getId());
        }
    };

    /**
     * Callback passed to the InventoryService cancel calls. It reads mInventory's name when it
     * runs, not when it is created.
     */
    Runnable cancelToast = () -> Toast.makeText(mActivity, mActivity.getString(R.string.inventory_has_been_canceled, mInventory.getName()), Toast.LENGTH_LONG).show();

    /**
     * The line id list is cast to Serializable, so the list passed in must itself be serializable,
     * as ArrayList is, or the cast throws ClassCastException.
     */
    public static Fragment newInstance(Inventory inventory, List<ErpId> inventoryLineIds) {
        OneLocationInventoryLinesFragment fragment = new OneLocationInventoryLinesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INVENTORY, inventory);
        args.putSerializable(ARG_INVENTORY_LINE_IDS, (Serializable) inventoryLineIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments is assumed non-null, which holds when the fragment comes from newInstance.
        // The line id key is optional and leaves lineIds null when absent.
        mInventory = (Inventory) getArguments().getSerializable(ARG_INVENTORY);
        if (getArguments().containsKey(ARG_INVENTORY_LINE_IDS)) {
            lineIds = (List<ErpId>) getArguments().getSerializable(ARG_INVENTORY_LINE_IDS);
        }
    }

    /**
     * Adds nothing to the bundle, so mData, the scanned lines and the current line live only as
     * long as this fragment instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Needs onCreateView to have run, since linearLayoutManager is created there.
        mState = linearLayoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mState != null) {
            linearLayoutManager.onRestoreInstanceState(mState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // relativeLayout must be looked up before updateButton runs, because the DRAFT case hides
        // it.
        View view = inflater.inflate(R.layout.fragment_one_location_inventory_lines, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        btnValidate = (Button) view.findViewById(R.id.btnValidateInventory);
        updateButton();
        ImageView mButtonZebraScanner;
        // When MerpEMDKProvider reports EMDK support, the hardware scanner button is shown without
        // a click listener. Otherwise the camera scan button is shown and starts scanWithCamera.
        if (MerpEMDKProvider.isEMDKSupported()) {
            mButtonZebraScanner = (ImageView) view.findViewById(R.id.zebra_scanner_button);
        } else {
            mButtonZebraScanner = (ImageView) view.findViewById(R.id.scan_button);
            mButtonZebraScanner.setOnClickListener(v -> scanWithCamera());
        }
        mButtonZebraScanner.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Only the DRAFT state shows the button, and it then starts the inventory. A state with no
     * case here, such as WAITING, leaves the button as the layout or an earlier call left it.
     */
    private void updateButton() {
        InventoryState state = mInventory.getState();
        switch (state) {
            case IN_PROGRESS:
                btnValidate.setVisibility(View.GONE);
                break;
            case DRAFT:
                relativeLayout.setVisibility(View.GONE);
                btnValidate.setVisibility(View.VISIBLE);
                btnValidate.setText(R.string.label_start_inventory);
                btnValidate.setOnClickListener(v -> startInventory());
                break;
            case VALIDATED:
            case CANCELLED:
            case UNKNOWN:
                btnValidate.setVisibility(View.GONE);
                break;
        }
    }

    private void onValidateClick(View view) {
        validateInventoryDialog();
    }

    /**
     * After the server starts the inventory, loadInventory runs as the callback. The new state
     * reaches updateButton and the menu only through that reload.
     */
    private void startInventory() {
        InventoryService.startInventory(mActivity, mInventory, this::loadInventory);
    }



    /**
     * The permission check runs only once per fragment instance. A progress dialog covers it, and
     * loading the lines waits for the answer, so the adapter is created with the permission
     * already known.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSearchProfile(mPackagingTypeProfile, mProductProfile);
        if (mRemovePermission == null) {
            final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_check_permission, mActivity);
            new CheckPermissionTask("stock.inventory.line", "perm_unlink") {
                @Override
                protected void onPostExecute(Boolean result) {
                    DialogUtil.hideDialog(progress);

                    mRemovePermission = result == null ? false : result;

                    doPostPermissionCheck();
                }
            }.execute();
        } else {
            doPostPermissionCheck();
        }
    }

    /**
     * A first visit, or a visit after a failed load, fetches the lines. A recreated view with
     * lines already in memory is redisplayed without a server call.
     */
    private void doPostPermissionCheck() {
        if (mData == null) {
            loadInventoryLines();
        } else {
            displayInventoryLines();
        }
    }

    /**
     * Reloads the inventory record, for example after it was started or a line was created, and
     * then reloads its lines. The form call uses only the first record returned.
     */
    private void loadInventory() {
        ErpIdPair inventoryIdPair = new ErpIdPair(mInventory.getId(), mInventory.getName());
        // mInventory stays null until the record arrives. If no record arrives, the previous
        // inventory is kept and the lines are not loaded.
        final Inventory previousInventory = mInventory;
        mInventory = null;
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Set<String> fields = new HashSet<>(Arrays.asList(Inventory.getFields()));
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_inventory, mActivity);
        dataService.loadFormData("stock.inventory", inventoryIdPair.getKey(), fields, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                if (result.getResult().size() > 0) {
                    mInventory = new Inventory(result.getResult().get(0));
                    // Runs after mInventory is replaced, so the line query uses the freshly loaded
                    // record.
                    loadInventoryLines();
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onFail(ErpBaseResponse errResponse) {
                super.onFail(errResponse);
            }

            @Override
            public void onFinish() {
                if (mInventory == null) mInventory = previousInventory;
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Loads every line of the inventory, narrowed by the search conditions when any are set, then
     * orders them, stores them in mData and redisplays them.
     */
    private void loadInventoryLines() {
        ErpDataService dataService = ErpService.getInstance().getDataService();

        List<Object> domain = new ArrayList<>();
        // Collections.addAll spreads the array returned by OEDomain.or into the domain, so its
        // items sit at the same level as the inventory_id condition.
        if (mSearchDomain != null) Collections.addAll(domain, OEDomain.or(mSearchDomain));
        domain.add(OEDomain.eq("inventory_id", mInventory.getId()));

        // Every line is requested in one unsorted page, and the order is applied locally below.
        ErpPageController pageController = ErpPageController.unlimitedUnsorted();
        Set<String> fields = new HashSet<>(Arrays.asList(InventoryLine.getFields()));

        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_inventory, mActivity);
        dataService.loadData("stock.inventory.line", fields, null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                List<InventoryLine> lines = ValueHelper.convertRecords(result.getResult().getRecords(), InventoryLine.converter());

                // The on-screen order wins over the argument ids, so a reload does not reshuffle
                // lines the user has already brought to the top by scanning.
                List<ErpId> idFormOrder = null;
                if (!ValueHelper.isEmpty(inventoryScannedLines)) {
                    idFormOrder = Stream.of(inventoryScannedLines).map(ErpRecord::getId).toList();
                } else if (!ValueHelper.isEmpty(lineIds)) {
                    idFormOrder = lineIds;
                }
                if (!ValueHelper.isEmpty(idFormOrder)) {
                    List<ErpId> finalIdFormOrder = idFormOrder;
                    // Puts the server result in the order of idFormOrder. For example, with ids
                    // [7, 3, 9] and lines returned as [3, 9, 7], the result is [7, 3, 9]. A line
                    // whose id is not in the list gets index -1 and is placed after the rest. Each
                    // comparison scans idFormOrder, so sorting costs grows with both list sizes.
                    lines = Stream.of(lines).sorted((l, r) -> {
                        Integer lValue = Stream.of(finalIdFormOrder).findIndexed((index, item) -> ValueHelper.eq(item, l.getId())).map(IntPair::getFirst).orElse(-1);
                        Integer rValue = Stream.of(finalIdFormOrder).findIndexed((index, item) -> ValueHelper.eq(item, r.getId())).map(IntPair::getFirst).orElse(-1);

                        // Mapping -1 to Integer.MAX_VALUE puts lines not in the list last. Two
                        // such lines compare as equal.
                        if (lValue == -1) lValue = Integer.MAX_VALUE;
                        if (rValue == -1) rValue = Integer.MAX_VALUE;
                        return Integer.compare(lValue, rValue);
                    }).toList();
                }

                // updateButton runs again because the load may follow a state change such as
                // starting the inventory.
                mData = lines;
                updateButton();
                displayInventoryLines();
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable e, String s) {
                // mData is reset to null so that the next doPostPermissionCheck reloads instead of
                // reusing old lines. What is on screen stays unchanged.
                DialogUtil.hideDialog(progressDialog);
                mData = null;
            }

            @Override
            public void onFail(ErpBaseResponse errResponse) {
                DialogUtil.hideDialog(progressDialog);
                mData = null;
            }
        });
    }

    /**
     * Tries the cheapest matches first. A package or owner name match selects the first such line
     * with a step of 0, so the count does not grow on the increment path. One product match counts
     * it by 1, and several open a choice. If nothing matches, the cached packagings are tried, and
     * then the base scanner lookup.
     */
    private void searchBarcodeInInventoryLines(String barcode) {
        List<InventoryLine> linesBarcode = searchBarcodeInProductsWithoutIncrement(barcode);
        if (linesBarcode.size() > 0) {
            addInventoryLineToList(linesBarcode.get(0), 0);
            return;
        }

        List<InventoryLine> linesBarcode2 = searchBarcodeInProducts(barcode);
        if (linesBarcode2.size() == 1) {
            addInventoryLineToList(linesBarcode2.get(0));
        } else if (linesBarcode2.size() > 1) {
            dialogPickedInventoryLine(linesBarcode2);
        } else {
            if (!searchBarcodeInProductPackage(barcode)) {
                searchBarcodeInLots(barcode);
            }
        }
    }

    /**
     * Matches the exact display value of a line's package or owner. Every match is returned in
     * mData order, and the caller uses only the first.
     */
    private List<InventoryLine> searchBarcodeInProductsWithoutIncrement(String barcode) {
        List<InventoryLine> result = new ArrayList<>();
        if (mData != null) {
            for (InventoryLine l : mData) {
                if (l.getPack() != null && l.getPack().getValue().equals(barcode)) {
                    result.add(l);
                } else if (l.getProductOwner() != null && l.getProductOwner().getValue().equals(barcode)) {
                    result.add(l);
                }
            }
        }
        return result;
    }

    /**
     * Compares each line's product key with the scanned product's id. The caller chooses among
     * none, one or several results.
     */
    private List<InventoryLine> searchByProductId(ProductVariant product) {
        List<InventoryLine> result = new ArrayList<>();
        if (mData != null) {
            for (InventoryLine l : mData) {
                if (l.getProduct() != null && l.getProduct().getKey().equals(product.getId())) {
                    result.add(l);
                }
            }
        }
        return result;
    }

    /**
     * Each line is tested against the conditions in order, and the first one that holds decides.
     * The product value check is a substring test on newer servers, so a short code can match
     * several lines and lead to the choice dialog. all_barcode holds barcodes joined by " / ", so
     * "111 / 222" matches the scan 222 exactly.
     */
    private List<InventoryLine> searchBarcodeInProducts(String barcode) {
        List<InventoryLine> result = new ArrayList<>();
        if (mData != null) {
            for (InventoryLine l : mData) {
                if (l.getProductCode() != null && l.getProductCode().equals(barcode)) {
                    result.add(l);
                } else if (l.getProductName() != null && l.getProductName().equals(barcode)) {
                    result.add(l);
                } else if (ErpService.getInstance().isV11AndHigher() && l.getProduct() != null && l.getProduct().getValue().contains(barcode)) {
                    result.add(l);
                } else if (l.getStringValue("all_barcode") != null && Arrays.asList(l.getStringValue("all_barcode").split(" / ")).contains(barcode)) {
                    String[] barcodes = l.getStringValue("all_barcode").split(" / ");
                    for (String barcode1 : barcodes) {
                        if (barcode1.equals(barcode)) {
                            result.add(l);
                        }
                    }
                } else if (l.getLot() != null && l.getLot().getValue().equals(barcode)) {
                    // Scanning a line's lot value marks that line confirmed in mData, which lets
                    // needConfirmLotSerial pass on the following scans.
                    l.put(CONFIRMED, true);
                    result.add(l);
                }
            }
        }
        return result;
    }

    /**
     * Returns true as soon as the first matching packaging has been applied. False tells the
     * caller to fall back to the base lookup.
     */
    private boolean searchBarcodeInProductPackage(String barcode) {
        if (mProductPackaging != null) {
            for (ProductPackaging pack : mProductPackaging) {
                if (pack.getFieldBarcode().equals(barcode) ||
                        pack.getProduct() != null && pack.getProduct().getValue().equals(barcode)) {
                    applyProductPackage(pack);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true, and shows a prompt to scan the lot or serial first, only when the confirm
     * setting is on, the line is tracked and the line has not been confirmed yet. Callers stop
     * when it returns true.
     */
    private boolean needConfirmLotSerial(InventoryLine line) {
        if (isConfirmLotSerial() && line.isTracking()) {
            if (!line.getBooleanValue(CONFIRMED)) {
                String tag = line.isSerialTracking() ? getString(R.string.serial_number_label) : getString(R.string.label_lot);
                showSnackBar(null, getString(R.string.scan_lot_for_confirm, line.getProduct().getValue(), tag));
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void dialogPickedInventoryLine(List<InventoryLine> linesBarcode2) {
        dialogPickedInventoryLine(linesBarcode2, 1);
    }

    /**
     * Only the first line is checked for lot confirmation before the choice is shown. Each option
     * shows product, package, owner, location and the lot, labelled as serial when tracking is
     * "serial", as lot for any other tracking value, and generically when tracking is null. The
     * chosen index picks the line, and qty is passed on unchanged.
     */
    private void dialogPickedInventoryLine(List<InventoryLine> lines, int qty) {
        if (needConfirmLotSerial(lines.get(0))) return;

        List<String> values = new ArrayList<>();
        for (InventoryLine l : lines) {
            ValueHelper.RecordBuilder recordBuilder = new ValueHelper.RecordBuilder(mActivity)
                    .setAny(l.getProduct())
                    .setPackage(l.getPack())
                    .setOwner(l.getProductOwner())
                    .setLocation(l.getLocation());

            if (l.getProductTracking() != null) {
                if (l.getProductTracking().equals("serial")) {
                    recordBuilder.setSerial(l.getLot());
                } else {
                    recordBuilder.setLot(l.getLot());
                }
            } else {
                recordBuilder.setLotSerial(l.getLot());
            }
            values.add(recordBuilder.format());

        }
        DialogUtil.showChooseRecordDialog(mActivity, values, i -> addInventoryLineToList(lines.get(i), qty))
                .setTitle(R.string.many_places).show();
    }

    private boolean isConfirmLotSerial() {
        return WHTransferSettings.getInstance(mActivity,
                StockPickingZone.INVENTORY_ADJUSTMENT).
                getInventoryAdjustmnetsSettings(mActivity).isConfirmInventoryLot();
    }

    /**
     * Calls the base class directly, because this class's own handleScannedCode would start the
     * local search again.
     */
    private void searchBarcodeInLots(String barcode) {
        isSearchThreadBusy = false;
        super.handleScannedCode(barcode);
    }

    private void addInventoryLineToList(InventoryLine inventoryLine) {
        addInventoryLineToList(inventoryLine, 1);
    }

    /**
     * Switching to a different line first saves the previous current line. A line already on
     * screen is counted in place. A line that is only in mData is added at the top of the adapter
     * with qty. If mData is null, or the id is not found in it, nothing is added.
     */
    private void addInventoryLineToList(InventoryLine inventoryLine, int qty) {
        if (needConfirmLotSerial(inventoryLine)) return;

        if (mData != null) {
            if (!inventoryLine.equals(currentInventoryline)) {
                saveInventoryLine(currentInventoryline);
                currentInventoryline = inventoryLine;
            }

            for (InventoryLine item : inventoryScannedLines) {
                if (item.getId().equals(inventoryLine.getId())) {
                    recyclerView.scrollToPosition(0);
                    // The index comes from the adapter's items but incrementInventoryLine uses it
                    // on inventoryScannedLines, so both must hold the same order.
                    incrementInventoryLine(item, mAdapter.getItems().indexOf(item), qty);
                    isSearchThreadBusy = false;
                    return;
                }
            }

            for (InventoryLine item : mData) {
                if (item.getId() != null && item.getId().equals(inventoryLine.getId())) {
                    saveInventoryLine(currentInventoryline);
                    currentInventoryline = item;

                    mAdapter.addItem(item, 0, qty);

                    recyclerView.scrollToPosition(0);

                    relativeLayout.setVisibility(View.GONE);
                    isSearchThreadBusy = false;
                    return;
                }
            }
        }
    }

    /**
     * A serial line already counted at 1 cannot be counted again, so the user is offered a new
     * line for another serial. Otherwise the line moves to the top with qty added. For example, a
     * line at index 3 with a count of 5 and a qty of 1 is removed, set to 6, and reinserted at
     * index 0.
     */
    private void incrementInventoryLine(InventoryLine item, int index, int qty) {
        if (item.isSerialTracking() && item.getRealQty() == 1) {
            addNewProductWithSerial(item);
        } else {
            if (index > 0) {
                InventoryLine removed = inventoryScannedLines.remove(index);
                mAdapter.notifyItemRemoved(0);

                removed.put("product_qty", item.getRealQty() + qty);
                inventoryScannedLines.add(0, removed);

                mAdapter.notifyItemInserted(0);
            } else {
                mAdapter.updateItem(0, item.getRealQty() + qty);
            }
            mAdapter.notifyDataSetChanged();
            relativeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the count of every scanned line in one update, with validate set, so the server button
     * is pressed only after the counts are stored. Each operation carries product_qty only.
     */
    private void confirmInventory() {
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();
        InventoryLine inventoryLineFromAdapter;

        for (InventoryLine item : inventoryScannedLines) {
            inventoryLineFromAdapter = new InventoryLine();
            inventoryLineFromAdapter.put("product_qty", item.getRealQty());
            lines.add(new OE2ManyUpdateOperation(item.getId(), inventoryLineFromAdapter));
        }
        updateInventory(lines, true, false, false);
    }

    private void saveInventoryLine(InventoryLine inventoryLine) {
        saveInventoryLine(inventoryLine, false);
    }

    private void saveInventoryLineAndExit(InventoryLine inventoryLine) {
        saveInventoryLine(inventoryLine, false, true);
    }

    private void saveInventoryLine(InventoryLine inventoryLine, boolean loadLines) {
        saveInventoryLine(inventoryLine, loadLines, false);
    }

    /**
     * A null line sends nothing but still reloads when loadLines is set. Otherwise only
     * product_qty is written, through a line_ids update on the inventory.
     */
    private void saveInventoryLine(InventoryLine inventoryLine, boolean loadLines, boolean exit) {
        if (inventoryLine != null) {
            List<OE2ManyUpdateOperation> lines = new ArrayList<>();
            InventoryLine item = new InventoryLine();
            item.put("product_qty", inventoryLine.getRealQty());
            lines.add(new OE2ManyUpdateOperation(inventoryLine.getId(), item));
            updateInventory(lines, false, loadLines, exit);
        } else {
            if (loadLines) loadInventoryLines();
        }
    }

    /**
     * On success it reloads, validates and returns to the list, in that order, as the flags ask.
     * The progress dialog closes in onFinish whatever the outcome.
     */
    private void updateInventory(List<OE2ManyUpdateOperation> lines, boolean validate, boolean loadLines, boolean isExit) {
        ErpRecord inventory = new ErpRecord();
        inventory.put("line_ids", lines);
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_updating_line, mActivity);
        ErpService.getInstance().getDataService().updateModel(inventory, mInventory.getId(), "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                if (loadLines) loadInventoryLines();
                if (validate) validateInventory();
                if (isExit) {
                    mActivity.startActivity(getIntent());
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Also sets RESULT_OK on the hosting activity each time it is called, before any activity is
     * started. CLEAR_TOP returns to an existing inventories list instead of stacking a new one.
     */
    private Intent getIntent() {
        Intent intent = new Intent(mActivity, OneLocationInventoriesActivity.class);
        mActivity.setResult(Activity.RESULT_OK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Stops with an error toast when the fragment is detached, since getString and startActivity
     * need it attached. The button name depends on the server version. A window action reply opens
     * a confirmation wizard, and any other reply counts as validated. A window action of another
     * type is ignored.
     */
    private void validateInventory() {
        if (!isAdded()) {
            if (mActivity != null) Toast.makeText(mActivity, R.string.toast_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog pd = DialogUtil.showProgress(R.string.progress_validating_inventory, mActivity);
        ErpDataService dataService = ErpService.getInstance().getDataService();
        String buttonName = ErpService.getInstance().isV12AndHigher() ? "action_validate" : "action_done";
        JsonResponseHandler<ErpGenericResponse<BaseAction>> handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                if (result.result instanceof WindowAction) {
                    if (((WindowAction) result.result).getType().equals("ir.actions.act_window")) {
                        buildDialogFailValidateInventory(getIntent(), ((WindowAction) result.result).getResId(), ((WindowAction) result.result).getResourceModel());
                    }
                } else {
                    Toast.makeText(mActivity, getString(R.string.inventory_has_been_validated, mInventory.getDisplayName()), Toast.LENGTH_SHORT).show();
                    startActivity(getIntent());
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(pd);
            }
        };
        dataService.callButton("stock.inventory", Collections.singleton(mInventory.getId()), buttonName, null, handler);
    }

    /**
     * The validation wizard model gets its own title and text, the action_validate_wizard button,
     * and a context whose active_id is the inventory. Any other model is handled as
     * stock.track.confirmation with action_confirm and no context. Either button runs on the
     * record id from the action. Discard only closes the dialog.
     */
    public void buildDialogFailValidateInventory(Intent intent, ErpId id, String resModel) {
        String title = resModel.equals("validate.inventory.adjustment.wizard") ?
                getString(R.string.are_you_sure_that_inventory_is_finished) :
                getString(R.string.tracked_product_title_warning);
        String body = resModel.equals("validate.inventory.adjustment.wizard") ?
                getString(R.string.are_you_sure_that_inventory_is_finished) :
                getString(R.string.some_products_are_tracked);
        String model = resModel.equals("validate.inventory.adjustment.wizard") ?
                "validate.inventory.adjustment.wizard" : "stock.track.confirmation";
        String action = resModel.equals("validate.inventory.adjustment.wizard") ?
                "action_validate_wizard" : "action_confirm";
        HashMap<String, Object> context = resModel.equals("validate.inventory.adjustment.wizard") ?
                new HashMap<String, Object>() : null;
        if (context != null) {
            context.put("active_id", mInventory.getId());
        }
        DialogUtil.confirmDialog(mActivity).setTitle(title).setMessage(body).setOkAction(R.string.confirm, () -> {
            final ProgressDialog pd = DialogUtil.showProgress(R.string.progress_validating_inventory, mActivity);
            JsonResponseHandler<ErpGenericResponse<BaseAction>> handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> result) {
                    startActivity(intent);
                    DialogUtil.hideDialog(pd);
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(pd);
                }
            };
            ErpService.getInstance().getDataService().callButton(model, Collections.singleton(id),
                    action, context, handler);
        }).setNegativeAction(R.string.discard, () -> {
        }).show();
    }

    /**
     * With the show-product-line setting on, every line is shown, and one custom behavior warns
     * once if any line is outdated. Otherwise only lines with a count above 0 are shown, and lines
     * matching topId or topProductId are inserted at index 0, so the last match ends up first. For
     * example, [A with 2, B with 0, C with 1 and the top product] becomes [C, A].
     */
    private void displayInventoryLines() {
        if (isShowProductLine()) {
            inventoryScannedLines = new ArrayList<>(mData);

            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
                for (InventoryLine line : mData) {
                    if (line.isOutdated()) {
                        DialogUtil.confirmDialog(requireActivity())
                                .setTitle(R.string.warning)
                                .setMessage(R.string.outdated_line_message)
                                .setNegativeAction(R.string.ok, () -> {
                                })
                                .show();
                        break;
                    }
                }
            }
        } else {
            inventoryScannedLines.clear();

            for (InventoryLine item : mData) {
                if (item.getRealQty() > 0) {
                    if (topId != null && item.getId().equals(topId)) {
                        inventoryScannedLines.add(0, item);
                    } else if (topProductId != null && item.getProduct().getKey().equals(topProductId)) {
                        inventoryScannedLines.add(0, item);
                    } else {
                        inventoryScannedLines.add(item);
                    }
                }
            }
        }

        // First launch
        if (mAdapter == null) {
            // The adapter is created once, with the permission known at that moment. Later calls
            // only swap its list.
            mAdapter = new InventoryLineRecyclerAdapter(mActivity, mInventory,
                    inventoryScannedLines, mRemovePermission != null && mRemovePermission,
                    this);
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setInventoryLineList(inventoryScannedLines);
            if (recyclerView.getAdapter() != mAdapter) recyclerView.setAdapter(mAdapter);
        }
        ItemTouchHelper.SimpleCallback simpleCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);

        // relativeLayout is hidden only when some line is shown. An empty result leaves it as it
        // was and shows a toast.
        if (inventoryScannedLines.size() > 0) {
            relativeLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(mActivity, R.string.search_result_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The inventory comes from the adapter. The WAITING state blocks editing.
     */
    @Override
    public void editLine(Inventory inventory, InventoryLine line) {
        if (inventory.getState().equals(InventoryState.WAITING)) {
            Toast.makeText(mActivity, R.string.edit_inventory_disable, Toast.LENGTH_SHORT).show();
        } else {
            editInventoryLine(line);
        }
    }

    /**
     * Called by the adapter and by mHandler once a swipe's undo time has passed. The WAITING state
     * blocks it.
     */
    @Override
    public void deleteLine(ErpId id) {
        if (mInventory.getState().equals(InventoryState.WAITING)) {
            Toast.makeText(mActivity, R.string.edit_inventory_disable, Toast.LENGTH_SHORT).show();
        } else {
            deleteInventoryLine(id);
        }
    }

    /**
     * Edits are ignored until the adapter exists. Non-blank text schedules a delayed search, while
     * blank text clears the search and reloads at once. Returning false leaves the SearchView's
     * default handling in place.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.one_location_inventory_scan, menu);
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        itemSearch.setVisible(true);
        SearchView searchView = (SearchView) itemSearch.getActionView();
        searchView.setQueryHint(getString(R.string.search_title));
        if (!ValueHelper.isEmpty(searchText)) {
            searchView.setIconified(false);
            searchView.setQuery(searchText, false);
        }
        searchView.setIconified(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mAdapter == null) return false;
                if (s != null && s.trim().length() > 0) {
                    searchText = s;
                    refreshSearchText();
                } else {
                    searchText = "";
                    resetSearch();
                }
                return false;
            }
        });
        searchView.setQueryHint(getString(R.string.search_title));
    }

    /**
     * Each change cancels the pending search and schedules a new one 800 ms later. Typing "ch" and
     * then "chair" within 800 ms runs one search, for "chair".
     */
    private void refreshSearchText() {
        mHandler.removeMessages(MESSAGE_MAKE_SEARCH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_MAKE_SEARCH, 800);
    }

    /**
     * A null text only resets searchText. Otherwise the product and location conditions are
     * stored, and loadInventoryLines combines them with OEDomain.or.
     */
    private void makeSearch(String text) {
        if (text == null) {
            text = "";
            searchText = text;
            return;
        }

        mSearchDomain = new ArrayList<>();
        mSearchDomain.add(OEDomain.iLike("product_id", text));
        mSearchDomain.add(OEDomain.iLike("location_id", text));
        loadInventoryLines();
    }

    private void resetSearch() {
        mSearchDomain = null;
        searchText = "";
        loadInventoryLines();
    }

    /**
     * Locale.ROOT keeps lower-casing independent of the device language, so the query does not
     * change with it.
     */
    public String getSearchText() {
        return this.searchText.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Visibility follows the inventory state, the server version, the warehouse role and one
     * custom behavior. The finish item is changed only under that custom behavior, and otherwise
     * keeps its visibility from the menu resource.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for (int i = 0; i < menu.size(); ++i) {
            MenuItem menuItem = menu.getItem(i);
            switch (menuItem.getItemId()) {
                case R.id.menu_create_new_line:
                    menuItem.setVisible(mInventory.getState() == InventoryState.IN_PROGRESS);
                    break;
                case R.id.id_menu_add_product:
                    menuItem.setVisible(false);
                    break;
                case R.id.id_menu_validate_inventory:
                    if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE) && ErpPreference.waitingForValidationEnable(mActivity)) {
                        menuItem.setVisible(false);
                    } else {
                        menuItem.setVisible(mInventory.getState() == InventoryState.IN_PROGRESS && (ErpService.getInstance().isV13AndHigher() || "group_stock_manager".equals(ErpPreference.getWarehouseRole(mActivity))));
                    }
                    break;
                case R.id.id_menu_set_qty:
                    menuItem.setVisible(ErpService.getInstance().isV12AndBelow() && mInventory.getState() == InventoryState.IN_PROGRESS);
                    break;
                case R.id.id_menu_cancel_inventory:
                    menuItem.setVisible(mInventory.getState() == InventoryState.IN_PROGRESS);
                    break;
                case R.id.id_finish_inventory:
                    if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
                        if (ErpPreference.waitingForValidationEnable(mActivity))
                            menuItem.setVisible(mInventory.getState().equals(InventoryState.IN_PROGRESS));
                        else
                            menuItem.setVisible(false);
                    }
                    break;
            }
        }
    }

    /**
     * Items are acted on only while the inventory is IN_PROGRESS. Any other state passes straight
     * to the base class. The add product item is consumed without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mInventory.getState() == InventoryState.IN_PROGRESS) {
            switch (item.getItemId()) {
                case R.id.menu_create_new_line:
                    createNewInventoryLine(null);
                    break;
                case R.id.id_menu_add_product:
                    return true;
                case R.id.id_menu_validate_inventory:
                    validateInventoryDialog();
                    break;
                case R.id.id_menu_set_qty:
                    InventoryService.resetInventoryRealQty(mActivity, mInventory, null);
                    break;
                case R.id.id_menu_cancel_inventory:
                    cancelInventoryDialog();
                    break;
                case R.id.id_finish_inventory:
                    InventoryService.finishInventory(mActivity, mInventory, () -> startActivity(getIntent()));
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Servers that report isV9Warehouse return the inventory to draft, while others cancel it.
     * startActivity is called right after the InventoryService call returns, not from its
     * callback.
     */
    private void cancelInventory() {
        if (ErpService.getInstance().isV9Warehouse()) {
            InventoryService.cancelToDraftInventory(mActivity, mInventory, cancelToast);
        } else {
            InventoryService.cancelInventory(mActivity, mInventory, cancelToast);
        }
        startActivity(getIntent());
    }

    /**
     * Opens InventoryActivity for a new line, preset with the inventory's location when it has one
     * and with the product when one is given. The result is handled under REQUEST_CODE_CREATE.
     */
    private void createNewInventoryLine(ErpRecord product) {
        StockLocation stockLocation = null;
        if (mInventory.getErpIdPair("location_id") != null) {
            stockLocation = new StockLocation(mInventory.getErpIdPair("location_id"));
        }
        Intent intent;
        if (product == null) {
            intent = InventoryActivity.newInstance(mActivity, mInventory, stockLocation, null, true);
        } else {
            ProductVariant productVariant = new ProductVariant(product);
            intent = InventoryActivity.newInstance(mActivity, mInventory, stockLocation, productVariant, true);
        }
        startActivityForResult(intent, REQUEST_CODE_CREATE);
    }

    /**
     * Adds one line through a create operation in line_ids. On success the new product becomes
     * topProductId and topId is cleared, so the next display puts the new line first. Then the
     * lines are reloaded, directly or through saving the current line.
     */
    private void createInventoryLine(InventoryLine objectToSave) {
        ErpRecord inventory = new ErpRecord();
        inventory.put("line_ids", new Object[]{new OE2ManyCreateOperation(objectToSave)});
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_creating_line, mActivity);
        ErpService.getInstance().getDataService().updateModel(inventory, mInventory.getId(), "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                saveInventoryLine(currentInventoryline, true);
                topProductId = objectToSave.getErpIdValue("product_id");
                topId = null;
                if (currentInventoryline != null) {
                    saveInventoryLine(currentInventoryline, true);
                } else {
                    loadInventoryLines();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Prefers the display name. The line is created only if the user taps Add on the snackbar.
     * Otherwise nothing happens.
     */
    private void addNewProductToInventory(ProductVariant product, int qty) {
        String name = product.getDisplayName() != null ? product.getDisplayName() : product.getName();
        showSnackBar(() -> createNewInventoryLine2(product, qty), getString(R.string.toast_do_you_want_add_product, name, name));
    }

    /**
     * The location is taken from the first loaded line, else from the inventory's location, else
     * from the first of its inventory locations. When none of these exists, no location_id is
     * sent.
     */
    private void createNewInventoryLine2(ProductVariant product, int qty) {
        InventoryLine inventoryLine = new InventoryLine();
        inventoryLine.put("product_id", product.getId());
        if (mData != null && !mData.isEmpty()) {
            inventoryLine.put("location_id", mData.get(0).getLocation().getKey());
        } else if (mInventory != null && mInventory.getLocation() != null) {
            inventoryLine.put("location_id", mInventory.getLocation().getKey());
        } else if (mInventory != null && !ValueHelper.isEmpty(mInventory.getInventoryLocations())) {
            inventoryLine.put("location_id", mInventory.getInventoryLocations().get(0).longValue());
        }
        inventoryLine.put("product_qty", qty);
        createInventoryLine(inventoryLine);
    }

    /**
     * Removes the line through a delete operation in line_ids. On success it sends a refresh
     * broadcast and does not reload the list itself.
     */
    private void deleteInventoryLine(ErpId lineId) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ErpRecord inventory = new ErpRecord();
        inventory.put("line_ids", new Object[]{new OE2ManyDeleteOperation(lineId)});
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_save_model, mActivity);
        dataService.updateModel(inventory, mInventory.getId(), "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                BroadcastUtil.sendRefreshBroadcast(mActivity);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * The current line is saved even when editing is then refused because the inventory is not
     * IN_PROGRESS.
     */
    private void editInventoryLine(InventoryLine line) {
        if (currentInventoryline != null) {
            saveInventoryLine(currentInventoryline, false);
        }
        if (mInventory.getState() != InventoryState.IN_PROGRESS) return;
        Intent intent = InventoryActivity.newInstance(mActivity, mInventory, line, true);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    /**
     * Only RESULT_OK results are used. After an edit, the returned id goes to the top, and
     * currentInventoryline is cleared so that a later save cannot write the old local count over
     * the edited values. After a create, the product goes to the top and the whole inventory is
     * reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("id")) {
                    topId = (ErpId) data.getExtras().get("id");
                    loadInventoryLines();
                    currentInventoryline = null;
                }
                break;
            case REQUEST_CODE_CREATE:
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("product_id")) {
                    topProductId = (ErpId) data.getExtras().get("product_id");
                    loadInventory();
                    currentInventoryline = null;
                }
                break;
        }
    }


    /**
     * Scans are matched against the loaded lines first, before any server lookup.
     */
    @Override
    public void handleScannedCode(String barcode) {
        searchBarcodeInInventoryLines(barcode);
    }

    /**
     * Receives the result of the base lookup. A packaging result is cached and applied. A product
     * result counts one matching line, offers a choice among several, or offers to add the product
     * when no line has it. Any other result offers to add it. A scan with no result is reported as
     * not found.
     */
    @Override
    protected void processScanResult(String barcode, int scanType, ErpRecord mainResult) {
        if (mInventory.getState().equals(InventoryState.WAITING)) {
            Toast.makeText(mActivity, R.string.edit_inventory_disable, Toast.LENGTH_SHORT).show();
        } else {
            // 18: packaging barcode, 10: product barcode
            if (scanType == REQUEST_CODE_SCAN_PACKAGING_TYPE) {
                if (mProductPackaging == null) {
                    mProductPackaging = new ArrayList<>();
                }
                ProductPackaging pack = new ProductPackaging(mainResult);
                mProductPackaging.add(pack);
                applyProductPackage(pack);
            } else if (mainResult != null) {
                if (scanType == REQUEST_CODE_SCAN_PRODUCT) {
                    List<InventoryLine> lineList = searchByProductId(new ProductVariant(mainResult));
                    if (lineList.size() == 0) {
                        addNewProductToInventory(new ProductVariant(mainResult), 1);
                    } else if (lineList.size() == 1) {
                        addInventoryLineToList(lineList.get(0));
                    } else {
                        dialogPickedInventoryLine(lineList);
                    }
                } else {
                    addNewProductToInventory(new ProductVariant(mainResult), 1);
                }
            } else {
                showWrongScan(getString(R.string.product_barcode_was_not_found, barcode));
            }
        }
    }

    /**
     * Finds lines by the packaging's product name and counts the pack quantity. For example, a
     * pack of 12 scanned against a line already on screen at 5 sets it to 17. Without a matching
     * line, the product is loaded and offered for adding with that quantity.
     */
    public void applyProductPackage(ProductPackaging pack) {
        List<InventoryLine> linesBarcode2 = searchBarcodeInProducts(pack.getProduct().getValue());
        if (linesBarcode2.size() > 0) {
            if (linesBarcode2.size() > 1) {
                dialogPickedInventoryLine(linesBarcode2, pack.getIntegerValue("qty"));
            } else {
                addInventoryLineToList(linesBarcode2.get(0), pack.getIntegerValue("qty"));
            }
        } else {
            manualProductSearch(pack.getProduct(), pack.getIntValue("qty"));
        }
    }

    /**
     * Offers to open the create screen for the same product, preset with its unit of measure and
     * tracking, so that another serial can be counted on a new line.
     */
    public void addNewProductWithSerial(InventoryLine line) {
        String productName = line.getProduct().getValue();
        String serialNumber = line.getLot() != null ? line.getLot().getValue() : "";
        showSnackBar(() -> {
            ProductVariant productVariant = new ProductVariant(line.getProduct());
            productVariant.setUnitOfMeasure(line.getUnitsOfMeasure());
            productVariant.setTracking(line.getProductTracking());
            createNewInventoryLine(productVariant);
        }, getString(R.string.product_with_serial_added, productName, serialNumber));
    }

    /**
     * setDuration(5000) replaces LENGTH_LONG. The Add action appears only when a runnable is
     * given, and the text can use up to four lines.
     */
    private void showSnackBar(Runnable onClickAction, String message) {
        Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        if (onClickAction != null)
            snackbar.setAction(R.string.add, v -> onClickAction.run());
        snackbar.setDuration(5000);
        TextView mainTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        mainTextView.setTextColor(Color.WHITE);
        mainTextView.setMaxLines(4);
        snackbar.show();
    }

    /**
     * Loads the product record by id. Only the first record is used, and an empty result does
     * nothing.
     */
    private void manualProductSearch(ErpIdPair product, int qty) {
        ErpService.getInstance().getDataService().loadModelData("product.product", Collections.singleton(product.getKey()),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult())) {
                            addNewProductToInventory(new ProductVariant(result.getResult().get(0)), qty);
                        }
                    }
                }, true);
    }


    // SCANNER SETTINGS ===============================

    protected void onScanResult(String barcode) {
        // Scans are searched only while the inventory is IN_PROGRESS.
        isSearchThreadBusy = true;
        if (mInventory.getState() == InventoryState.IN_PROGRESS) {
            searchBarcodeInInventoryLines(barcode);
        }
    }

    // DIALOG HELP ====================================

    private void cancelInventoryDialog() {
        // Confirming runs cancelInventory.
        DialogUtil.confirmDialog(mActivity).setTitle(R.string.label_cancel_inventory)
                .setMessage(R.string.cancel_inventory_mess).setOkAction(this::cancelInventory)
                .show();
    }

    /**
     * Confirming runs confirmInventory, which saves every scanned count before validation starts.
     */
    private void validateInventoryDialog() {
        DialogUtil.confirmDialog(mActivity).setTitle(R.string.label_validate_inventory)
                .setMessage(R.string.validate_inventory_mess).setOkAction(this::confirmInventory)
                .show();
    }

    /**
     * With lines on screen, an IN_PROGRESS inventory and a current line, it saves that line and
     * then returns to the inventories list. It returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        if (inventoryScannedLines != null && inventoryScannedLines.size() != 0
                && mInventory.getState() == InventoryState.IN_PROGRESS
                && currentInventoryline != null) {
            saveInventoryLineAndExit(currentInventoryline);
        }
        return false;
    }


    private boolean isShowProductLine() {
        Context context = getContext();
        return WHTransferSettings.getInstance(context, StockPickingZone.INVENTORY_ADJUSTMENT).
                getInventoryAdjustmnetsSettings(mActivity).isShowProductLine();
    }

    @Override
    protected String getActionBarTitle() {
        return mInventory != null ? mInventory.getName() : getString(R.string.app_name);
    }

    /**
     * The line leaves the list at once, and the server delete waits on mHandler so that UNDO can
     * still cancel it.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        final InventoryLine deletedItem = mAdapter.getItems().get(position);

        mAdapter.getItems().remove(position);
        // notify the adapter of the removal
        mAdapter.notifyItemRemoved(position);

        // The deletion is only scheduled here. The server delete runs 3500 ms later unless
        // undoItem removes this message first. what and obj carry the position and the line so that
        // undoItem can find exactly this message again.
        Message msg = new Message();
        msg.what = position;
        msg.obj = deletedItem;
        mHandler.sendMessageDelayed(msg, 3500);

        // showing snack bar with Undo option
        Snackbar snackbar = Snackbar.make(relativeLayout, R.string.toast_inventory_line_removed, Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", view -> {
            // undo is selected, restore the deleted item
            undoItem(position, deletedItem);
        });
        snackbar.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    private void undoItem(int index, InventoryLine line) {
        // The line is put back at the position it was swiped from, as the swipe's snackbar
        // recorded it.
        mAdapter.getItems().add(index, line);
        mAdapter.notifyItemInserted(index);
        // Cancels the pending delete for this line. The line is back in the list and is never
        // sent to the server for removal.
        mHandler.removeMessages(index, line);
    }
}
