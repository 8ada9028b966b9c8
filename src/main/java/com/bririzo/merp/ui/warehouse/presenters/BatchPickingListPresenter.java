/*
 * Drives the list of picking waves for batch and cluster picking, loading them page by page
 * through the repository with a domain filter and showing them in a BaseListView. The stored
 * domain starts as the user's running waves and is rebuilt by applyFilter, and getDomain adds the
 * search text for each load. Each page is merged into data by generateWavesList; under the KENCOVE
 * custom behavior, a second request then flags waves whose pickings carry notes before
 * displayData. currentWave carries the selected wave into asynchronous callbacks.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.MenuItem;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BatchPickingListPresenter extends ListPresenter<StockPickingWave> {

    /**
     * Action codes for onPerformAction; any other value falls through its switch with no effect.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PRINT = 1;
    public static final int ACTION_CLOSE = 2;

    /**
     * Conditions of the current state filter, without search text. applyFilter replaces it
     * wholesale and getDomain copies it.
     */
    private List<Object> domain = new ArrayList<>();

    /**
     * Wave from the last item click or close action, read later by startTransfer and
     * setDoneStatus. It is null until one of those happens, hence the null check in setDoneStatus.
     */
    private StockPickingWave currentWave;
    private final ListType type;

    public BatchPickingListPresenter(ListType type, BaseListView view, InternalTransferRepository repository) {
        this.type = type;
        this.view = view;
        this.repository = repository;
        // Same conditions as filter index 0 (running waves of the session user), matching the
        // label that onCreateView sets.
        this.domain.addAll(Arrays.asList(
                OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()),
                OEDomain.eq("user_id", ErpService.getInstance().getSession().getUserId())
        ));
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // Only the settings item is consumed. Any type other than BATCH_PICKING opens the cluster
        // picking settings.
        if (itemId == R.id.warehouse_settings_menu) {
            if(ListType.BATCH_PICKING.equals(type)) {
                view.transferToSettingsScreen(StockPickingZone.PICKING_WAVE);
            } else {
                view.transferToSettingsScreen(StockPickingZone.CLUSTER_PICKING);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        view.setTextFilterView(R.string.picking_wave_my_running);
        view.setVisibilityFilterLayout(View.INVISIBLE);
        view.initStateFilter(getStateFilter());
        view.setEmptyDataMessage(R.string.empty_list_message_for_batch);
        view.initList();
    }

    @Override
    public int getActionBarTitle() {
        if(ListType.BATCH_PICKING.equals(type)) {
            return R.string.title_picking_waves_button;
        }
        return R.string.title_cluster_picking_main_menu;
    }

    @Override
    public int getMenuResource() {
        return R.menu.picking_wave_list_menu;
    }

    @Override
    public void prepareMenu(MenuItem item) {
    }

    @Override
    public void onItemClick(StockPickingWave wave, boolean needExpand) {
        currentWave = wave;
        // A wave with no responsible user is first assigned to the session user and set to running
        // on the server, then opened by startTransfer as the success callback. An already assigned
        // wave opens directly.
        if (ValueHelper.isEmpty(wave.getResponsibleString())) {
            updateWaveResponsible();
        } else {
            startTransfer();
        }
    }

    private void updateWaveResponsible() {
        view.showLoading();
        ErpRecord newValues = new ErpRecord();
        newValues.put("user_id", ErpService.getInstance().getSession().getUserId());
        newValues.put("state", StockPickingWaveState.RUNNING.getValue());
        repository.updateResponsible(newValues, currentWave.getId(), this::startTransfer, view::hideLoading);
    }

    private void startTransfer() {
        StockPickingWaveState waveState = currentWave.getState();
        if(StockPickingWaveState.DRAFT.equals(waveState) || StockPickingWaveState.RUNNING.equals(waveState)) {
            view.startBatch(currentWave.getId().longValue());
        } else {
            currentWave.getId().longValue();
        }
    }

    @Override
    public void onPerformAction(StockPickingWave wave, int action) {
        switch (action) {
            case ACTION_START: {
                view.transferToBatchPickingDetailsScreen(wave.getId().longValue());
                break;
            }
            case ACTION_PRINT: {
                view.printPicking(wave);
                break;
            }
            case ACTION_CLOSE: {
                currentWave = wave;
                // currentWave is set before the dialog is built, because setDoneStatus runs later
                // as the dialog's callback and reads it.
                view.buildDialogCloseBatch(wave.getName(), this::setDoneStatus);
                break;
            }
        }
    }

    private void setDoneStatus() {
        if(currentWave == null) {
            return;
        }
        // A wave that is already done only needs a refresh. Otherwise the batch is validated on
        // the server and reloadData runs on success, with hideLoading given as the other callback.
        if (currentWave.getState().equals(StockPickingWaveState.DONE)) {
            reloadData();
        } else {
            repository.validateBatchPicking(currentWave.getId(), this::reloadData, view::hideLoading);
        }
    }

    @Override
    public void onPopUpStateClick(int popupItemIndex) {
        // Indexes follow the label order built in getStateFilter, whose index 4 exists only under
        // the KENCOVE behavior. Any other index changes nothing.
        switch (popupItemIndex){
            case 0: {
                applyFilter(0);
                view.setTextFilterView(R.string.picking_wave_my_running);
                break;
            }
            case 1: {
                applyFilter(1);
                view.setTextFilterView(R.string.picking_wave_all);
                break;
            }
            case 2: {
                applyFilter(2);
                view.setTextFilterView(R.string.picking_wave_running);
                break;
            }
            case 3: {
                applyFilter(3);
                view.setTextFilterView(R.string.title_state_draft);
                break;
            }
            case 4: {
                applyFilter(4);
                view.setTextFilterView(R.string.unassigned);
                break;
            }
        }
    }

    private void applyFilter(int value) {
        // Clears loaded rows and the domain before rebuilding it, so no condition from the
        // previous filter carries over. Case 1 leaves the domain empty to match all waves.
        data = new ArrayList<>();
        domain = new ArrayList<>();
        switch (value) {
            case 0: {
                domain.add(OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()));
                domain.add(OEDomain.eq("user_id", ErpService.getInstance().getSession().getUserId()));
                break;
            }
            case 1: {
                domain = new ArrayList<>();
                break;
            }
            case 2: {
                domain.add(OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()));
                break;
            }
            case 3: {
                domain.add(OEDomain.eq("state", StockPickingWaveState.DRAFT.getValue()));
                break;
            }
            case 4: {
                domain.add(OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()));
                // Comparing user_id with false matches waves that have no user set, which gives
                // the unassigned filter.
                domain.add(OEDomain.eq("user_id", false));
                break;
            }
        }
        reloadData();
    }

    @Override
    public void loadData(int start, int limit, boolean firstRequest) {
        super.loadData(start, limit, firstRequest);

        // The success callback receives firstRequest so it knows whether to replace or append
        // rows. The failure path only stops the loading and refresh indicators.
        repository.loadBatchPickings(getDomain(), new ErpPageController(start, limit, ""),
                response -> generateWavesList(response, firstRequest), () -> {
            view.hideLoading();
            view.setRefreshing(false);
        });
    }

    @Override
    public List<Object> getDomain() {
        // Works on a copy, so the search condition is added per request and never accumulates in
        // the stored domain. For example, stored [state=running] with search WAVE sends
        // [state=running, name ilike WAVE].
        List<Object> currentDomain = new ArrayList<>(domain);
        if (!ValueHelper.isEmpty(searchText)) {
            currentDomain.add(OEDomain.iLike("name", searchText));
        }
        return currentDomain;
    }

    private void generateWavesList(List<StockPickingWave> response, boolean firstRequest) {
        // An empty page during a search keeps the rows already shown and only shows a toast, so
        // data is not cleared and notes are not rechecked.
        if (ValueHelper.isEmpty(response) && !ValueHelper.isEmpty(searchText)) {
            view.showToast(R.string.search_result_empty);
            view.hideLoading();
            view.setRefreshing(false);
            return;
        }
        // The first page replaces earlier rows and later pages append, so paging relies on
        // firstRequest being true only for the initial load.
        if (firstRequest){
            data = new ArrayList<>();
        }
        data.addAll(response);
        if (response.size() > 0) {
            view.setLoading(true);
        }
        // When any rows exist, the header and the button title are hidden and the list is shown;
        // with no rows these views stay as they were.
        if (data.size() != 0) {
            view.setVisibilityHeader(View.GONE);
            view.setListVisibility(View.VISIBLE);
            view.setVisibilityFabTitle(View.GONE);
        }
        view.hideLoading();
        view.setRefreshing(false);
        loadNotes();
    }

    private void loadNotes() {
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            loadPickings();
        } else {
            displayData();
        }
    }

    /**
     * Collects the picking ids of every loaded wave across all pages for a single request. An id
     * shared by several waves is listed more than once.
     */
    private List<ErpId> getPickingIds() {
        List<ErpId> pickingIds = new ArrayList<>();
        for (StockPickingWave waveData : data) {
            pickingIds.addAll(waveData.getFieldPickings());
        }
        return pickingIds;
    }

    private void loadPickings() {
        ErpService.getInstance().getDataService().loadModelData("stock.picking", getPickingIds(),
                StockPicking.fields(new String[]{"customer_notes", "product_notes", "shipping_notes"}),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        // For each wave, the first of its pickings with a non-empty product,
                        // shipping or customer note sets the flag and ends the inner scan. The
                        // flag is never cleared here.
                        for (StockPickingWave waves : data) {
                            for (ErpRecord record : result.getResult()) {
                                StockPicking picking = new StockPicking(record);
                                if (waves.getFieldPickings().contains(picking.getId())
                                        && (!ValueHelper.isEmpty(picking.getProductNotes())
                                        || !ValueHelper.isEmpty(picking.getShippingNotes())
                                        || !ValueHelper.isEmpty(picking.geCustomerNotes()))){
                                    waves.setContainsNotes(true);
                                    break;
                                }
                            }
                        }
                        displayData();
                    }
                }, true);
    }

    @Override
    public void onClickFirstFab() {
        super.onClickFirstFab();
        view.transferToCreationBatchScreen(1);
    }

    @Override
    public void onClickSecondFab() {
        super.onClickSecondFab();
        view.transferToCreationBatchScreen(2);
    }

    @Override
    public void onClickFab() {
        // Cluster picking opens creation mode 1 and batch picking opens mode 2; other list types
        // do nothing.
        switch (type){
            case CLUSTER_PICKING: {
                onClickFirstFab();
                break;
            }
            case BATCH_PICKING: {
                onClickSecondFab();
                break;
            }
        }
    }

    private List<String> getStateFilter(){
        List<String> filterStates = new ArrayList<>();
        filterStates.add(view.getFormatString(R.string.picking_wave_my_running));
        filterStates.add(view.getFormatString(R.string.picking_wave_all));
        filterStates.add(view.getFormatString(R.string.picking_wave_running));
        filterStates.add(view.getFormatString(R.string.title_state_draft));
        // The unassigned label is added last and only under the KENCOVE behavior, so it is the
        // only entry that can take index 4.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            filterStates.add(view.getFormatString(R.string.unassigned));
        }
        return filterStates;
    }
}
