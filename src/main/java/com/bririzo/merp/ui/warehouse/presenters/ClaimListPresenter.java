/*
 * Presents a paged, searchable list of claims limited to the stages "New" and "Awaiting Product
 * Return", using the view, repository, data and searchText fields inherited from ListPresenter.
 * loadData asks the repository for a page filtered by getDomain and appends the results to data,
 * or replaces data on reload. Clicking an item opens the claim creation screen for that claim, and
 * item actions either start a claim or print it.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class ClaimListPresenter extends ListPresenter<Claim> {

    /**
     * Action ids compared in onPerformAction.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PRINT = 1;
    public static final int ACTION_CLOSE = 2;

    /**
     * Base domain, empty here; getDomain copies it so that search and stage terms do not pile up
     * across calls.
     */
    private List<Object> domain = new ArrayList<>();

    public ClaimListPresenter(BaseListView view, InternalTransferRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        view.setTextFilterView(R.string.picking_wave_my_running);
        view.setVisibilityFilterLayout(View.INVISIBLE);
        view.setVisibilityHeaderLayout(View.GONE);
        view.setEmptyDataMessage(R.string.empty_list_message_for_claim);
        view.initList();
    }

    @Override
    public void onItemClick(Claim claim, boolean isExpend) {
        view.transferToCreationClaimScreen(claim);
    }

    @Override
    public void onPerformAction(Claim claim, int actionId) {
        switch (actionId) {
            case ACTION_START:
                view.transferToBatchPickingDetailsScreen(claim.getId().longValue());
                break;
            case ACTION_PRINT:
                view.printPicking(claim);
                break;
        }
    }

    /**
     * Whatever the result, the finish callback stops both the loading indicator and the
     * pull-to-refresh state.
     */
    @Override
    public void loadData(int offset, int limit, final boolean needReload) {
        super.loadData(offset, limit, needReload);

        repository.loadClaims(getDomain(),
                new ErpPageController(offset, limit, ""),
                list -> generateClaimList(list, needReload),
                () -> {
                    view.hideLoading();
                    view.setRefreshing(false);
                });
    }

    /**
     * With search text, three "|" prefix operators join the four ilike terms, so a match on any
     * field qualifies. A final "|" then requires either stage. For the search "ab" the result is
     * |, |, |, invoice, partner, code and name ilike "ab", then |, stage New, stage Awaiting
     * Product Return.
     */
    @Override
    public List<Object> getDomain() {
        List<Object> domainToSend = new ArrayList<>(domain);
        if (!ValueHelper.isEmpty(searchText)) {
            domainToSend.add("|");
            domainToSend.add("|");
            domainToSend.add("|");
            domainToSend.add(OEDomain.iLike("invoice_id", searchText));
            domainToSend.add(OEDomain.iLike("partner_id", searchText));
            domainToSend.add(OEDomain.iLike("code", searchText));
            domainToSend.add(OEDomain.iLike("name", searchText));
        }
        domainToSend.add("|");
        domainToSend.add(OEDomain.eq("stage_id.name", "New"));
        domainToSend.add(OEDomain.eq("stage_id.name", "Awaiting Product Return"));
        return domainToSend;
    }

    /**
     * An empty page during a search ends loading; on reload it also clears data so the list shows
     * empty. Otherwise data is reset on reload and extended, setLoading(true) follows a non-empty
     * page, and the list is shown once data holds any claim.
     */
    private void generateClaimList(List<Claim> list, boolean needReload) {
        if (ValueHelper.isEmpty(list) && !ValueHelper.isEmpty(searchText)) {
            view.hideLoading();
            view.setRefreshing(false);
            if (needReload) {
                data = new ArrayList<>();
                displayData();
            }
            return;
        }
        if (needReload)
            data = new ArrayList<>();
        data.addAll(list);
        if (list.size() > 0)
            view.setLoading(true);

        if (data.size() != 0) {
            view.setVisibilityHeader(View.GONE);
            view.setListVisibility(View.VISIBLE);
            view.setVisibilityFabTitle(View.GONE);
        }
        displayData();
    }

    @Override
    public void onClickFab() {
        super.onClickFirstFab();
        view.transferToCreationClaimScreen(null);
    }

    @Override
    public void onClickSecondFab() {
        super.onClickSecondFab();
        view.transferToCreationBatchScreen(2);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.returns_menu;
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_search;
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {

        return false;
    }
}
