/*
 * Builds a new picking wave from warehouse transfers gathered by barcode scans or picker dialogs,
 * then creates it on the ERP server. In MODE_BATCH_PICKING each transfer is paired with a
 * destination location, and getScanMode alternates between expecting a location and a transfer. In
 * MODE_PICKING_WAVE only transfers are collected. Transfers that are confirmed or partially
 * available first get a server button call and are reloaded before they are added, and all
 * accepted transfers must share the picking type held in pickingTypeId. Save or Start turns the
 * list into link and update operations on a new wave record, creates it, and then, on a worker
 * thread, asks the server to recompute missing pack operations before opening the next screen.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.ListActivity;
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity;
import com.bririzo.merp.ui.warehouse.adapters.CreateWaveListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class PickingWaveCreationFragment extends BaseScannerFragment {

    /**
     * Scan states returned by getScanMode, which decides whether the next scan or manual search
     * looks up a transfer or a location.
     */
    protected static final int STATE_SCAN_STOCK_PICKING = 10;
    protected static final int STATE_SCAN_LOCATION = 20;

    /**
     * In MODE_BATCH_PICKING each row pairs a transfer with a location and the transfer's lines are
     * retargeted to it; in MODE_PICKING_WAVE the rows are plain transfers that are only linked to
     * the wave.
     */
    protected static final int MODE_BATCH_PICKING = 1;
    public static final int MODE_PICKING_WAVE = 2;

    /**
     * Argument key for the mode; when it is absent onCreate falls back to MODE_BATCH_PICKING.
     */
    public static final String SET_MODE = "mode";

    public static final String TAG = "com.bririzo.merp.ui.warehouse.framents.PikingWaveFragment";

    /**
     * Bundle keys under which onSaveInstanceState stores the scan state and the list of rows.
     */
    protected static final String STATE_CURRENT = "PickingWaveFragment.STATE_CURRENT";

    private static final String STATE_BINDED_PICKS = "PickingWaveFragment.STATE_BINDED_PICKS";

    private Toolbar mToolbar;

    /**
     * Set when a location or transfer is added and kept across saved state; the screen itself
     * reads getScanMode, which works the expected scan out from the adapter rows.
     */
    protected int mCurrentState = STATE_SCAN_STOCK_PICKING;

    protected TextView mStatusLabel;

    protected Button mStartWaveButton;
    protected Button mSaveWaveButton;

    /**
     * While non-null, onScan hands raw scan text to this consumer (the colour dialog's input)
     * instead of searching the server.
     */
    private Consumer<String> passScan;

    /**
     * Search task cancelled in onStop so that a pending lookup is not kept past the fragment's
     * visible life.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;

    protected TextView mErrorTextView;

    /**
     * Same list instance handed to the adapter in initList; in MODE_BATCH_PICKING prepareLineId
     * replaces it with the transfers taken out of the adapter rows, and onStartWave reads that
     * replacement.
     */
    protected List<ErpRecord> mBindedPicksRecords;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private CreateWaveListRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private ImageView mScanImage;
    private Button mLocationInputButton;
    private Button mTransferInputButton;

    /**
     * Draft wave record built in onCreate; onStartWave fills in the pickings, the user and, on v13
     * servers, the company before it is created.
     */
    private StockPickingWave mWave;
    private ErpId mCreatedWaveId;

    /**
     * Picking type of the first accepted transfer; later transfers of another type are rejected.
     * It is cleared when the list empties and by adapter action 2.
     */
    private ErpIdPair pickingTypeId;

    /**
     * Ids of the picking types whose code is OUTGOING, filled in asynchronously by loadStockTypes.
     */
    private List<ErpId> outTypeIds;
    private InternalTransferRepository repository;
    private int modePicking;

    /**
     * List type from the arguments; it picks the settings zone, the toolbar title and the screen
     * opened after creation.
     */
    private ListType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the wave, the rows and the fixed picking type survive configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Config.Warehouse.configFactory.config(mActivity);

        // Without arguments the mode keeps its default of 0 and type stays null.
        if (getArguments() != null) {
            modePicking = getArguments().getInt(SET_MODE, MODE_BATCH_PICKING);
            type = (ListType) getArguments()
                    .getSerializable("PickingWaveCreationActivity.ARGS_LIST_TYPE");
        }
        // A BATCH_PICKING list type reads the PICKING_WAVE zone settings, and any other type, null
        // included, reads CLUSTER_PICKING. When boxes are not added before the cluster,
        // MODE_PICKING_WAVE is forced whatever the argument said.
        if (!WHTransferSettings.getInstance(mActivity, ListType.BATCH_PICKING.equals(type) ? StockPickingZone.PICKING_WAVE
                : StockPickingZone.CLUSTER_PICKING).isAddBoxesBeforeCluster()) {
            modePicking = MODE_PICKING_WAVE;
        }
        // The wave starts as a draft with no user; the session user is written only just before
        // creation.
        mWave = new StockPickingWave(new ErpRecord());
        mWave.put("state", StockPickingState.DRAFT.getValue());
        mWave.put("user_id", false);

        // The favourite filter limits searches, and its pick group's max orders caps the row
        // count; 0 means no cap, because every check requires maxOrders > 0.
        filter = ErpPreference.getBatchFavoriteFilter(mActivity);
        repository = new InternalTransferRepositoryImp(mActivity);
        maxOrders = filter != null && filter.getPickGroup() != null ? filter.getPickGroup().getMaxOrders() : 0;

        // Picking types load behind a progress dialog that is hidden on both the success and the
        // failure callbacks.
        loadStockTypes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires it up; the rows list must exist before initList passes it
        // to the adapter.
        View root = inflater.inflate(R.layout.fragment_picking_wave, container, false);

        mStatusLabel = root.findViewById(R.id.label_status);
        mErrorTextView = root.findViewById(R.id.errorTextView);
        mStartWaveButton = root.findViewById(R.id.startProcessWave);
        mSaveWaveButton = root.findViewById(R.id.saveWaveButton);

        mScanImage = root.findViewById(R.id.scan_button);
        // In MODE_BATCH_PICKING the second button reads as a plain save.
        if (modePicking == MODE_BATCH_PICKING) {
            mSaveWaveButton.setText(R.string.btn_label_save);
        }


        // A fresh list for every view creation; onActivityCreated refills it from saved state when
        // there is one.
        mBindedPicksRecords = new ArrayList<>();

        initButton(root);
        setButtonListeners();
        initList(root);

        mLoadingView = root.findViewById(R.id.loading_view);
        // The loading view is hidden until loadForceCall starts a server button call.
        mLoadingView.setVisibility(View.GONE);

        // The first call does nothing, because mToolbar is only assigned in onActivityCreated.
        updateToolbar();
        return root;
    }

    /**
     * Looks up the manual search buttons and the scan icon; updateScreen later flips which manual
     * button is shown according to getScanMode.
     */
    private void initButton(View root) {
        mLocationInputButton = root.findViewById(R.id.btn_search_location);
        mTransferInputButton = root.findViewById(R.id.btn_search_transfer);

        if (modePicking == MODE_BATCH_PICKING) {
            mLocationInputButton.setVisibility(View.VISIBLE);
        }
        mTransferInputButton.setVisibility(View.VISIBLE);

        mLocationInputButton.setOnClickListener(v -> callManualInputSearch());
        mTransferInputButton.setOnClickListener(v -> callManualTransferSearch());

        // On EMDK devices the hardware scanner icon is shown without a click handler; on other
        // devices the camera icon opens CameraScannerActivity.
        if (MerpEMDKProvider.isEMDKSupported()) {
            mScanImage = root.findViewById(R.id.zebra_scanner_button);
        } else {
            mScanImage = root.findViewById(R.id.scan_button);
            mScanImage.setOnClickListener(v -> scanWithCamera());
        }
        mScanImage.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a single-choice picker over stock.location, excluding locations already in the list,
     * and sends the choice through the same duplicate check as scans.
     */
    private void callManualInputSearch() {
        ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.location",
                getDomainForLocationSearch());
        pickerDialogFragment.setSinglePickerListener(this::applyLocation);
        pickerDialogFragment.show(mActivity.getSupportFragmentManager(), null);
    }

    /**
     * Opens a picker over stock.picking using the same domain as scans; the third argument is true
     * only in MODE_PICKING_WAVE, and multiple choices go to applyPickingList.
     */
    private void callManualTransferSearch() {
        Object[] domain = getDomainForPickingSearch();
        ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.picking",
                domain, modePicking == MODE_PICKING_WAVE);
        pickerDialogFragment.setSinglePickerListener(this::applyPicking);
        pickerDialogFragment.setMultiplePickerListener(this::applyPickingList);
        // With a capped pick group the dialog gets the cap and the current row count. For example,
        // maxOrders 10 with 4 rows passes 10 and 4.
        if (maxOrders > 0 && filter != null && filter.getPickGroup() != null) {
            pickerDialogFragment.setMaxOrders(maxOrders,
                    !ValueHelper.isEmpty(mBindedPicksRecords) ? mBindedPicksRecords.size() : 0);
            pickerDialogFragment.setPickGroup(filter.getPickGroup().getText());
        }
        pickerDialogFragment.show(mActivity.getSupportFragmentManager(), null);
    }

    /**
     * Adds one name-not-equal clause per row that has a location, so rows holding locations A and
     * B exclude both from the picker.
     */
    private Object[] getDomainForLocationSearch() {
        List<Object> domain = new ArrayList<>();
        for (ErpRecord record : mAdapter.getList()) {
            if (record.get("stock.location") != null) {
                domain.add(OEDomain.neq("name", ((ErpRecord) record.get("stock.location")).getName()));
            }
        }
        return domain.toArray();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so that repeated invalidations do not inflate the filter menu
        // twice.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter_menu, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The filter action is hidden on every prepare of this screen.
        for (int menuIndex = 0; menuIndex < menu.size(); menuIndex++) {
            MenuItem menuItem = menu.getItem(menuIndex);
            if (menuItem.getItemId() == R.id.action_filter) {
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * The filter action edits the shared filter in a dialog, creating an empty filter when none
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                PickGroupFilterDialogFragment pickGroupFilterDialogFragment = PickGroupFilterDialogFragment.newInstance();
                if (filter == null) {
                    filter = new StockPickingFilter();
                }
                pickGroupFilterDialogFragment.setStockPickingFilter(filter);
                pickGroupFilterDialogFragment.setUpdateStockPickingListener(() ->  {
                    // After the dialog updates the filter, the cap is recomputed from the new pick
                    // group and the toolbar subtitle is refreshed.
                    maxOrders = filter != null && filter.getPickGroup() != null ? filter.getPickGroup().getMaxOrders() : 0;
                    mActivity.supportInvalidateOptionsMenu();
                    updateToolbar();
                });
                pickGroupFilterDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Favourite batch filter loaded in onCreate, together with the max-orders cap derived from it.
     */
    private StockPickingFilter filter;
    private int maxOrders;

    /**
     * Builds the transfer search domain used by both the picker and scanning, starting from the
     * READY state domain.
     */
    private Object[] getDomainForPickingSearch() {
        ArrayList<Object> domain = new ArrayList<>(Arrays.asList(StockPickingDomain.READY.getDomain()));

        // With a filter, the custom filter clauses are added, along with clauses requiring no
        // wave, no assigned user and no tags, and one excluded shipping id.
        if (filter != null) {
             domain.addAll(filter.getDomainFormCustomFilter(filter.getCustomDomain(), false));

             domain.add(OEDomain.eq("wave_id", false));
             domain.add(OEDomain.eq( "assigned_user", false));
             domain.add(OEDomain.eq("tag_ids", false));
             domain.add(OEDomain.notIn("starshipit_shipping_id", new Integer[]{8}));
        }

        // Once a picking type is fixed, results are limited to it, and every transfer already
        // listed is excluded by name.
        if (pickingTypeId != null) {
            domain.add(OEDomain.eq("picking_type_id", pickingTypeId.getKey()));

            if (mAdapter != null && !ValueHelper.isEmpty(mAdapter.getList())) {
                for (ErpRecord record : mAdapter.getList()) {
                    // A row without a name is a pair row that wraps its transfer under
                    // "stock.picking", so the wrapped transfer's name is used; otherwise the row
                    // is the transfer itself.
                    if (record.getName() == null) {
                        ErpRecord picking = (ErpRecord) record.get("stock.picking");
                        if (picking != null) {
                            domain.add(OEDomain.neq("name", picking.getName()));
                        }
                    } else {
                        domain.add(OEDomain.neq("name", record.getName()));
                    }
                }
            }

            if (filter != null) {
                domain.addAll(filter.getDomainFormCustomFilter(filter.getCustomDomain(), false));
            }
        }
        return domain.toArray();
    }

    /**
     * The host activity must be an ErpBaseUserActivity to supply the toolbar.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolbar = ((ErpBaseUserActivity)getActivity()).getToolBar();
        if(savedInstanceState != null){
            mCurrentState = savedInstanceState.getInt(STATE_CURRENT, STATE_SCAN_STOCK_PICKING);
            //noinspection unchecked
            ArrayList<ErpRecord> restoredRecords = (ArrayList<ErpRecord>)savedInstanceState.getSerializable(STATE_BINDED_PICKS);
            // The list is refilled in place, so the adapter keeps holding the same list instance
            // it was built with.
            mBindedPicksRecords.clear();
            mBindedPicksRecords.addAll(restoredRecords);
            mAdapter.notifyDataSetChanged();

        }

        // Runs even without saved state, to set the initial visibility of the buttons and the
        // prompts.
        updateScreen();
    }

    /**
     * Sets the status prompt and the toolbar title and subtitle; it returns early until
     * onActivityCreated has assigned the toolbar.
     */
    private void updateToolbar(){

        if(mToolbar == null){
            return;
        }
        mStatusLabel.setText(R.string.title_scan_picking_or_so);

        // MODE_BATCH_PICKING shows the cluster title and switches the prompt to the box message
        // while a location is expected; MODE_PICKING_WAVE shows the batch title.
        if (modePicking == MODE_BATCH_PICKING) {
            mToolbar.setTitle(R.string.create_cluster_picking);
            mToolbar.setSubtitle(R.string.title_scan_picking_or_so);
            if (getScanMode() == STATE_SCAN_LOCATION) {
                mStatusLabel.setText(R.string.scan_box_message);
            }
        } else {
            mToolbar.setTitle(R.string.create_batch_picking);
        }

        // A CLUSTER_PICKING list type always gets the cluster title, and a pick group's text
        // replaces any subtitle set above.
        if (ListType.CLUSTER_PICKING.equals(type)) {
            mToolbar.setTitle(R.string.create_cluster_picking);
        }
        if (filter != null && filter.getPickGroup() != null) {
            mToolbar.setSubtitle(filter.getPickGroup().getText());
        }
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * The adapter is built on mBindedPicksRecords, so rows added through either the list or the
     * adapter appear in both.
     */
    private void initList(View root){
        mRecyclerView = root.findViewById(R.id.picking_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setFocusable(false);
        mAdapter = new CreateWaveListRecyclerAdapter(getActivity(), modePicking, mBindedPicksRecords, new CreateWaveListRecyclerAdapter.ActionListener() {
            @Override
            public void onItemClick(ErpRecord record) {

            }

            @Override
            public void onPerformAction(ErpRecord record, int position, int action) {
                // Action codes from the adapter: 0 removes the row, 1 refreshes the buttons, and 2
                // clears the fixed picking type so that another type can be accepted.
                switch (action) {
                    case 0: // remove
                        removeItem(position);
                        break;
                    case 1: // updated
                        updateScreen();
                        break;
                    case 2: // reset picking type
                        pickingTypeId = null;
                        break;
                }
            }

            @Override
            public void onSetPickingColor(ErpId recordId, String color) {
                updatePickingColor(recordId, color);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Opens an input dialog prefilled with the current colour. While it is open, scans fill its
     * input through passScan, and dismissing it clears passScan so scans search again.
     */
    private void updatePickingColor(ErpId recordId, String color) {
        DialogUtil.DialogBuilder dialog = DialogUtil.showCreateNewItemDialog(getActivity(), color);
        dialog.setTitle(R.string.set_picking_color)
                .setEditTextHint(R.string.enter_color)
                .setOkAction(R.string.confirm, input -> {
                   setColorToPicking(recordId, input);
                })
                .setOnDismissListener(() -> {
                    passScan = null;
                });
        passScan = dialog.getScanListener();
        dialog.show();
    }

    /**
     * Trims the input and checks it with Color.parseColor, so values like "#FF0000" or "red" pass;
     * an empty value skips the check and is written as is.
     */
    private void setColorToPicking(ErpId recordId, String color) {
        color = color.trim();
        if (!ValueHelper.isEmpty(color)) {
            try {
                Color.parseColor(color);
            } catch (Exception ex) {
                Toast.makeText(getActivity(), getString(R.string.correct_data), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final String updateColor = color;
        ErpRecord newRecord = new ErpRecord();
        newRecord.put("wave_info_colour", updateColor);
        ProgressDialog dialog = DialogUtil.showProgress(R.string.label_update_item, getActivity());
        // The colour is written to the server first and copied into the local row only on success;
        // the progress dialog closes in onFinish whatever the outcome.
        ErpService.getInstance().getDataService().updateModel(newRecord, recordId, "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                mAdapter.getPicking(recordId).put("wave_info_colour", updateColor);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Inserts at index 0 so the newest transfer appears first, and scrolls there so it is visible.
     */
    private void updateList(StockPicking stockPicking) {
        mRecyclerView.scrollToPosition(0);
        mBindedPicksRecords.add(0, stockPicking);
        mAdapter.notifyItemInserted(0);
    }

    /**
     * Hands the location to the adapter and marks a transfer as expected next.
     */
    private void updateLocationList(StockLocation stockLocation) {
        mCurrentState = STATE_SCAN_STOCK_PICKING;
        mRecyclerView.scrollToPosition(0);
        mAdapter.addLocation(stockLocation);
        updateScreen();
    }

    /**
     * Hands the transfer to the adapter and marks a location as expected next.
     */
    private void addPickingToList(StockPicking stockPicking) {
        mCurrentState = STATE_SCAN_LOCATION;
        mRecyclerView.scrollToPosition(0);
        mAdapter.addPicking(stockPicking);
        updateScreen();
    }

    /**
     * Takes the adapter's own list before removing, so the removal and the notification refer to
     * the list the adapter shows.
     */
    private void removeItem(int position) {
        mBindedPicksRecords = mAdapter.getList();
        mBindedPicksRecords.remove(position);
        mAdapter.notifyItemRemoved(position);
        updateScreen();
    }

    /**
     * In MODE_PICKING_WAVE a transfer is always expected. In MODE_BATCH_PICKING any row still
     * missing a transfer means a transfer is expected, and otherwise a location is. For example,
     * an empty list expects a location, a row holding only a location expects a transfer, and a
     * completed pair expects the next location.
     */
    private int getScanMode() {
        if (modePicking == MODE_PICKING_WAVE) {
            return STATE_SCAN_STOCK_PICKING;
        }
        if (mAdapter != null) {
            for (ErpRecord record : mAdapter.getList()) {
                if (record.get("stock.picking") == null) {
                    return STATE_SCAN_STOCK_PICKING;
                }
            }
        }
        return STATE_SCAN_LOCATION;
    }

    /**
     * Returns false when the id matches a location already held by any row, so the same location
     * cannot be added twice.
     */
    private boolean checkCorrectLocation(ErpId id) {
        if (mAdapter != null) {
            for (ErpRecord record : mAdapter.getList()) {
                if ((record.get("stock.location") instanceof StockLocation)
                        && ((StockLocation)record.get("stock.location")).getId().equals(id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false when the id matches a transfer either wrapped in a pair row or stored directly
     * as a row.
     */
    private boolean checkCorrectPicking(ErpId id) {
        if (mAdapter != null) {
            for (ErpRecord record : mAdapter.getList()) {
                if (record.get("stock.picking") instanceof  StockPicking) {
                    if (((StockPicking) record.get("stock.picking")).getId().equals(id)) {
                        return false;
                    }
                } else {
                    if (record.getId() != null && record.getId().equals(id)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the scan prompt while the list is empty and the action buttons once it has rows.
     */
    private void updateScreen(){
        if (mAdapter != null) {
            if (mAdapter.getItemCount() > 0) {
                mScanImage.setVisibility(View.GONE);
                mStatusLabel.setVisibility(View.GONE);
                mStartWaveButton.setVisibility(View.VISIBLE);
                mSaveWaveButton.setVisibility(View.VISIBLE);
            } else {
                // An empty list drops the fixed picking type, so the next transfer may be of any
                // type.
                pickingTypeId = null;
                mScanImage.setVisibility(View.VISIBLE);
                mStatusLabel.setVisibility(View.VISIBLE);
                mStartWaveButton.setVisibility(View.GONE);
                mSaveWaveButton.setVisibility(View.GONE);
            }

            // Both action buttons follow the same rule: always enabled in MODE_PICKING_WAVE, and
            // in MODE_BATCH_PICKING only when every row has its transfer.
            mStartWaveButton.setEnabled(startAndSaveEnabled());
            mSaveWaveButton.setEnabled(startAndSaveEnabled());

            if (getScanMode() == STATE_SCAN_STOCK_PICKING) {
                mLocationInputButton.setVisibility(View.GONE);
                mTransferInputButton.setVisibility(View.VISIBLE);
            } else {
                mLocationInputButton.setVisibility(View.VISIBLE);
                mTransferInputButton.setVisibility(View.GONE);
            }
            // When the row count reaches the cap, transfer search is hidden. For example,
            // maxOrders 5 with 5 rows hides it, while 4 rows keep it.
            if (maxOrders > 0 && !ValueHelper.isEmpty(mBindedPicksRecords) && maxOrders <= mBindedPicksRecords.size()) {
                mTransferInputButton.setVisibility(View.GONE);
            }
        }

        updateToolbar();
        mActivity.invalidateOptionsMenu();
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Enables the action buttons in MODE_PICKING_WAVE without conditions, and in
     * MODE_BATCH_PICKING only when no row is waiting for a transfer.
     */
    private boolean startAndSaveEnabled() {
        if (modePicking == MODE_PICKING_WAVE) {
            return true;
        }
        return (getScanMode() == STATE_SCAN_LOCATION);
    }

    @Override
    protected void scanWithCamera() {
        // The camera hint follows the mode rather than the current scan state.
        String hintText = modePicking == MODE_PICKING_WAVE ? getString(R.string.title_scan_picking_or_so) : getString(R.string.title_scan_location);
        mActivity.startActivityForResult(CameraScannerActivity.newInstance(mActivity, hintText), REQUEST_CODE_SCAN);
    }

    /**
     * Chooses the search profile from getScanMode, then lets the base scanner run the lookup,
     * which ends in processScanResult.
     */
    @Override
    public void onScan(String scanResult) {
        if (passScan != null) {
            passScan.accept(scanResult);
            return;
        }
        setNameSearch(false);
        List<ItemSearchTask.SearchProfile> profileList = new ArrayList<>();
        if (getScanMode() == STATE_SCAN_STOCK_PICKING) {
            // Transfer scans match on origin or name within the same domain as the picker, so
            // scanning obeys the filter, the picking type and the exclusion of rows already
            // listed.
            mStockPickingProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "origin|name", getDomainForPickingSearch());
            profileList.add(mStockPickingProfile);
        } else {
            profileList.add(mSourceProfile);
        }
        setSearchProfile(Stream.of(profileList).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(scanResult);
    }

    /**
     * A null record means nothing matched the barcode; otherwise the request code of the profile
     * that matched routes to the location or the transfer path.
     */
    @Override
    protected void processScanResult(String query, int barcodeType, ErpRecord data) {
        if (data == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, query));
        } else {
            switch (barcodeType) {
                case REQUEST_CODE_SCAN_SOURCE_LOCATION: // location
                    applyLocation(data);
                    break;
                case REQUEST_CODE_SCAN_STOCK_PICKING: // transfer
                    applyPicking(data);
                    break;
            }
        }
    }

    /**
     * Adds a location only when it is not in the list yet; otherwise it shows a toast with its
     * name.
     */
    private void applyLocation(ErpRecord data) {
        if (checkCorrectLocation(data.getId())) {
            updateLocationList(new StockLocation(data));
        } else {
            Toast.makeText(getContext(), getString(R.string.toast_location_already_added, data.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rejects duplicate transfers before onSingleResult checks their type and state.
     */
    private void applyPicking(ErpRecord data) {
        if (checkCorrectPicking(data.getId())) {
            onSingleResult(data);
        } else {
            Toast.makeText(getContext(), getString(R.string.toast_transfer_already_added, data.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds transfers chosen together in the picker, straight to the top of the list, without the
     * state check that onSingleResult applies. The first accepted record fixes the picking type,
     * and later records of another type are skipped with a toast; for types T, T, U the first two
     * are added and the third is rejected.
     */
    private void applyPickingList(List<ErpRecord> data) {
        if (!ValueHelper.isEmpty(data)) {
            for (ErpRecord record : data) {
                if (checkCorrectPicking(record.getId())) {
                    if (pickingTypeId == null) {
                        pickingTypeId = new StockPicking(record).getPickingType();
                    } else if (!pickingTypeId.equals(new StockPicking(record).getPickingType())) {
                        Toast.makeText(getContext(), getString(R.string.toast_transfer_incorrect_type, record.getName(),
                                pickingTypeId.getValue()), Toast.LENGTH_LONG).show();
                        continue;
                    }
                    updateList(new StockPicking(record));
                } else {
                    Toast.makeText(getContext(), getString(R.string.toast_transfer_already_added, record.getName()), Toast.LENGTH_SHORT).show();
                }
            }
        }
        updateScreen();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the scan state and the rows so onActivityCreated can rebuild the list.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT, mCurrentState);
        //noinspection unchecked
        outState.putSerializable(STATE_BINDED_PICKS, (Serializable)mBindedPicksRecords);
    }

    /**
     * Start creates the wave and opens it for processing; Save creates it and returns to the list
     * screen.
     */
    private void setButtonListeners(){
        mStartWaveButton.setOnClickListener(v -> prepareLineId(true));

        mSaveWaveButton.setOnClickListener(v -> prepareLineId(false));
    }

    /**
     * Loads all picking types without paging or sorting and keeps the ids of those coded OUTGOING
     * in outTypeIds.
     */
    private void loadStockTypes() {

        // Load the outgoing picking types
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        repository.loadPickingTypes(null, ErpPageController.unlimitedUnsorted(), types -> {
            outTypeIds = new ArrayList<>();
            for (StockPickingType type : types) {
                if (type.getPickingTypeCode().equals(StockPickingCode.OUTGOING)) {
                    outTypeIds.add(type.getId());
                }
            }
            DialogUtil.hideDialog(dialog);
        }, () -> DialogUtil.hideDialog(dialog), false);
    }

    /**
     * In MODE_BATCH_PICKING, rebuilds mBindedPicksRecords from the adapter rows. Each transfer
     * gets one update per move line setting location_dest_id to its row's location, stored under
     * the move ids field, which relies on every row holding both a transfer and a location.
     */
    private void prepareLineId(boolean process) {
        if (modePicking == MODE_BATCH_PICKING) {
            mBindedPicksRecords = new ArrayList<>();
            for (ErpRecord record : mAdapter.getList()) {
                StockPicking picking = (StockPicking) record.get("stock.picking");
                StockLocation location = (StockLocation) record.get("stock.location");
                List<OE2ManyUpdateOperation> moveLineUpdateList = new ArrayList<>();
                for (ErpId lineId : picking.getMoveLinesIds()) {
                    ErpRecord moveLineRecord = new ErpRecord();
                    moveLineRecord.put("location_dest_id", location.getId());
                    moveLineUpdateList.add(new OE2ManyUpdateOperation (lineId, moveLineRecord));
                }
                picking.put(StockPicking.getMoveIdsField(), moveLineUpdateList);
                mBindedPicksRecords.add(picking);
            }
        }
        onStartWave(process);
    }

    /**
     * Turns each listed transfer into a link operation on picking_ids; MODE_BATCH_PICKING adds an
     * update operation that writes the retargeted lines in the same create call.
     */
    protected void onStartWave(boolean process) {
        List<Object> operations = new ArrayList<>();
        for (ErpRecord record: mBindedPicksRecords) {
            ErpRecord stockPickingRecord = new ErpRecord();
            StockPicking stockPicking = new StockPicking(stockPickingRecord);
            if (modePicking == MODE_BATCH_PICKING) {
                List<OE2ManyUpdateOperation> moveUpdates = (List<OE2ManyUpdateOperation>) record.get(StockPicking.getMoveIdsField());
                List<Long> lineIds = (List<Long>) record.get(ErpService.getInstance().isV11AndHigher() ? "move_line_ids" : "pack_operation_ids");
                if (!ValueHelper.isEmpty(moveUpdates)) {
                    // The first update's values serve as a template, since all updates of one
                    // transfer carry the same location, and are copied onto every id in lineIds.
                    // For example, a transfer with move lines m1, m2 and line ids l1, l2, l3 ends
                    // up with three updates on l1 to l3.
                    OE2ManyUpdateOperation update = moveUpdates.get(0);
                    moveUpdates.clear();
                    for (Long lineId : lineIds) {
                        ErpId move = new ErpId();
                        move.setData(lineId);
                        moveUpdates.add(new OE2ManyUpdateOperation(move, update.getModel()));
                    }
                }
                // On servers where isV11AndHigher() is true the lines are written under
                // move_line_ids, otherwise under pack_operation_ids. The lineIds read above follows
                // the same rule.
                stockPicking.put(ErpService.getInstance().isV11AndHigher() ? "move_line_ids" : "pack_operation_ids", record.get(StockPicking.getMoveIdsField()));
                stockPicking.put("note", "cluster picking was created");
            }
            // The link attaches the existing transfer to the new wave, and the update then edits
            // that same transfer.
            operations.add(new OE2ManyLinkOperation(record.getId()));
            if (modePicking == MODE_BATCH_PICKING) {
                operations.add(new OE2ManyUpdateOperation(record.getId(), stockPicking));
            }
        }

        // The user is set only now, from the current session, and the company is added only for
        // v13 servers.
        mWave.put("picking_ids", operations);
        mWave.put("user_id", ErpService.getInstance().getSession().getUserId());
        if (ErpService.getInstance().isV13()) {
            mWave.put("company_id", ErpService.getInstance().getSession().getCompanyId());
        }
        // Only the success path is handled: it keeps the new id, shows a mode-specific toast, then
        // hands the id on.
        ErpService.getInstance().getDataService().createModel(mWave, StockPickingWave.getModel(), null,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        mCreatedWaveId = response.getResult();
                        if (modePicking == MODE_PICKING_WAVE) {
                            Toast.makeText(getContext(), getString(R.string.picking_wave_created), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.cluster_picking_created), Toast.LENGTH_SHORT).show();
                        }
                        preparePackOperations(mCreatedWaveId, process);
                    }
                });
    }

    /**
     * Runs on a worker thread. For each transfer without pack operations it asks the server to
     * recompute them with an empty callback, then navigates straight after the loop.
     */
    private void preparePackOperations(final ErpId createdWaveId, boolean process) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(ErpRecord stockPickingRecord: mBindedPicksRecords){
                    StockPicking tmpPick = new StockPicking(stockPickingRecord);
                    if(!tmpPick.packOperationExist()) { //Recompute packOperations if doesn't exist
                        WarehouseService.shared().recomputePackOperations(tmpPick.getId(),new JsonResponseHandler<ErpBaseResponse>() {
                            @Override
                            public void onSuccess(ErpBaseResponse response) {
                            }
                        }, false);
                    }
                }
                // Start opens the new wave's detail screen flagged to begin processing and
                // finishes this activity; Save opens the list screen for the same list type,
                // clearing the screens above it.
                if (process) {
                    Intent pickingWave = new Intent(mActivity, PickingWavesDetailActivity.class);
                    pickingWave.putExtra("EXTRA_PICKING_WAVE_ID_PARAM", createdWaveId.longValue());
                    pickingWave.putExtra("EXTRA_PICKING_WAVE_ID_START", true);
                    pickingWave.putExtra("PickingWavesDetailActivity.LIST_TYPE", type);
                    startActivity(pickingWave);
                    mActivity.finish();
                } else {
                    Intent intent = ListActivity.newInstance(mActivity, type);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);
                }
            }
        }).start();
    }

    /**
     * Entry point for single transfers, from scans and the picker; state actions are allowed on
     * the first pass.
     */
    private void onSingleResult(ErpRecord result){
        onSingleResult(result, false);
    }

    /**
     * Adds a transfer only when its type matches and it is ready. When skip is true, the confirmed
     * and partially available branches are bypassed, so after one server action and a reload a
     * transfer that is still not ready falls through to the invalid toast instead of retrying
     * without end.
     */
    private void onSingleResult(ErpRecord result, boolean skip) {

        StockPicking picking = new StockPicking(result);
        if (pickingTypeId != null && !pickingTypeId.equals(picking.getPickingType())) {
            Toast.makeText(getContext(), getString(R.string.toast_transfer_incorrect_type, picking.getName(),
                    pickingTypeId.getValue()), Toast.LENGTH_LONG).show();
            return;
        }
        if(picking.getState().equals(StockPickingState.PARTIALLY_AVAILABLE) && !skip) {
            // Partially available: re-reserve the picking
            loadForceCall(picking, "rereserve_pick");
        } else if(picking.getState().equals(StockPickingState.CONFIRMED) && !skip) {
            // Confirmed: try to reserve the picking
            loadForceCall(picking, "action_assign");
        } else if (picking.getState().equals(StockPickingState.ASSIGNED))  {
            // Ready: add the picking to the list
            pickingTypeId = picking.getPickingType();
            // MODE_PICKING_WAVE adds the transfer as a plain row at the top, while
            // MODE_BATCH_PICKING hands it to the adapter to pair with a location.
            if (modePicking == MODE_PICKING_WAVE) {
                updateList(new StockPicking(result));
                updateScreen();
            } else {
                addPickingToList(new StockPicking(result));
            }
        } else {
            Toast.makeText(mActivity, R.string.not_valid_picking, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls the named button on the transfer while the loading view spins; the reload action
     * retries the same call, and every failure path stops loading with the flag set.
     */
    private void loadForceCall(final StockPicking picking, final String button) {
        mLoadingView.setOnReloadClickListener(v -> loadForceCall(picking, button));

        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().callButton("stock.picking", Collections.singleton(picking.getId()), button, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            // After the button succeeds, the transfer is reloaded to read its new state.
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                verifyPickingUpdate(picking.getId());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                mLoadingView.stopLoading(true);
            }
        });
    }
    /**
     * Reloads the transfer's fields and reenters onSingleResult with skip set; the reload action
     * repeats this load rather than the button call.
     */
    private void verifyPickingUpdate (final ErpId pickingId) {
        mLoadingView.setOnReloadClickListener(v -> verifyPickingUpdate(pickingId));

        ErpService.getInstance().getDataService().loadModelData("stock.picking", Collections.singleton(pickingId),
                StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Loading stops here only when a record came back; an empty result is just
                        // logged.
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            onSingleResult(response.getResult().get(0), true);
                            mLoadingView.stopLoading();
                        } else {
                            Log.d(TAG, "After call action cant load model again");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }
                });
    }

    /**
     * Cancels a running scan lookup so its result is not delivered once the fragment has stopped.
     */
    @Override
    public void onStop(){
        super.onStop();
        if(mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    /**
     * Returns false because updateToolbar sets this screen's titles itself.
     */
    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }
}
