/*
 * Base for list screens: it holds the view, the loaded rows, the search text and the repository,
 * and drives loading, searching and the floating action menu. Subclasses supply the domain and the
 * menu, and override loadData, calling super first so the loading state is shown and data exists
 * before they query and call displayData.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPresenter<T extends ErpRecord> implements TransferPickingListener<T> {
    protected BaseListView view;
    protected boolean isFABOpen = false;

    /**
     * Rows shown by the view; subclasses append pages to it and clear it on reset.
     */
    protected List<T> data = new ArrayList<>();
    protected String searchText;

    protected InternalTransferRepository repository;

    public void onActivityResult(int requestCode, int result) {
    }

    public void handleScannedGS1Code(BaseScannerFragment.GS1BarcodeWrapper barcodeWrapper) {

    }

    public void handleScannedCode(String scanResult) {
        // A scanned code becomes the search text and reloads from the first page.
        searchText = scanResult;
        reloadData();
    }

    public void processScanResult(String barcode, int codeTypeFlag, ErpRecord erpResult) {

    }

    public boolean onOptionsItemSelected(int id) {
        return false;
    }

    public void prepareMenu(MenuItem searchItem) {
    }

    public void loadData(int offset, boolean reset) {
        loadData(offset, 20, reset);
    }

    public void loadData(int offset, int limit, boolean reset) {
        // Hides any current loading indicator unless a pull-to-refresh is running, then shows the
        // loading state.
        if (!view.isRefreshing()) view.hideLoading();
        view.showLoading();
        if (data == null) {
            data = new ArrayList<>();
        }
    }

    public void onActivityCreated() {
        // An empty list triggers a fetch; otherwise the rows already held are shown again without
        // a request.
        if (data.size() == 0) {
            view.showLoading();
            reloadData();
        } else {
            displayData();
        }
    }

    public void displayData() {
        view.hideLoading();
        view.setRefreshing(false);
        view.setData(data);
    }

    public void onCreateView() {
        view.initList();
    }

    /**
     * Replaces the list from offset 0, while loadData() below loads offset 0 without reset, so its
     * results are added to the list.
     */
    public void reloadData() {
        loadData(0, true);
    }

    public void loadData() {
        loadData(0, false);
    }

    public abstract List<Object> getDomain();

    public void onPopUpStateClick(int menuId) {
    }

    public ErpPageController getPageController(int offset, int limit) {
        // Offset and limit are ignored, and a default controller is returned.
        return new ErpPageController();
    }

    public void onClickFilter() {
    }

    public void onResume() {

    }

    public abstract int getMenuResource();

    public int getActionBarTitle() {
        return R.string.app_name;
    }

    public boolean isHandleScan() {
        return true;
    }

    public void loadSearchData(String newText) {
        reloadData();
    }

    public void loadSearchData() {
    }

    public boolean onQueryTextChange(String newText) {
        // Null clears the search; other text is lower-cased and trimmed before the view is told to
        // refresh.
        if (newText == null) {
            searchText = "";
            return false;
        }

        searchText = removeSpaces(newText.toLowerCase());
        view.refreshTextSearch();
        return false;
    }

    public String getSearchText() {
        return searchText;
    }

    private String removeSpaces(String str) {
        return str.trim();
    }

    public void onClickFirstFab() {
        isFABOpen = false;
    }

    public void onClickSecondFab() {
        isFABOpen = false;
    }

    public void onClickFab() {
        // Each call toggles the menu; the first and second fab actions only mark it closed,
        // without calling closeFABMenu.
        if (!isFABOpen) {
            isFABOpen = true;
            view.showFABMenu();
        } else {
            isFABOpen = false;
            view.closeFABMenu();
        }
    }
}
