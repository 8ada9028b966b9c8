/*
 * The search text lives in mSearch. onCreate sets it from the arguments, setFilteredData replaces
 * it and clearSearch clears it. search sends an iLike query on the picking name and fills
 * GlobalSearchRecyclerAdapter with id/name pairs, and a swipe reruns it. Because the view can be
 * gone when a reply arrives, the callbacks check binding, which onDestroyView sets to null. A tap
 * opens StockPickingDetailsActivity with no type and the ready-to-transfer flag off.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bririzo.merp.databinding.FragmentGlobalSearchListBinding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.adapters.GlobalSearchRecyclerAdapter;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the home screen's search: the pickings whose reference contains the text. A result
 * opens its picking.
 */
public class GlobalSearchListFragment extends Fragment implements GlobalSearchRecyclerAdapter.TransferPickingListener {

    private static final String ARG_SEARCH = "GlobalSearchListFragment.ARG_SEARCH";
    private static final String MODEL = "stock.picking";

    private FragmentGlobalSearchListBinding binding;
    private GlobalSearchRecyclerAdapter mAdapter;
    private String mSearch;

    public static GlobalSearchListFragment newInstance(String search) {
        GlobalSearchListFragment fragment = new GlobalSearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH, search);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without the bundle that newInstance
        // sets.
        mSearch = requireArguments().getString(ARG_SEARCH);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentGlobalSearchListBinding.inflate(inflater, container, false);
        // The adapter starts empty and search fills it.
        mAdapter = new GlobalSearchRecyclerAdapter(requireContext(), new ArrayList<>(), this);
        mAdapter.setModel(MODEL);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(mAdapter);
        binding.searchSettingLayout.setVisibility(View.GONE);
        binding.swipeContainer.setOnRefreshListener(this::search);
        search();
        return binding.getRoot();
    }

    public void setFilteredData(String search) {
        mSearch = search;
        // Before onCreateView has run, the new text is only stored, and the search call in
        // onCreateView picks it up.
        if (binding != null) {
            search();
        }
    }

    public void clearSearch() {
        mSearch = null;
        // Clearing empties the list without any request and leaves the loading view as it is.
        if (mAdapter != null) {
            mAdapter.setData(new ArrayList<>());
        }
    }

    private void search() {
        // The swipe indicator is stopped at once, so it never spins while the request runs; the
        // loading view shows the progress instead.
        binding.swipeContainer.setRefreshing(false);
        // When ValueHelper.isEmpty holds for the text, the results are cleared without asking the
        // server.
        if (ValueHelper.isEmpty(mSearch)) {
            mAdapter.setData(new ArrayList<>());
            binding.loadingView.stopLoading();
            return;
        }
        binding.loadingView.startLoading();
        // Only name and display_name are fetched, which is enough to build the id/name pairs the
        // list shows.
        ErpService.getInstance().getDataService().loadSearchData(MODEL,
                ErpRecord.fields(new String[]{"name", "display_name"}), null,
                OEDomain.create(OEDomain.iLike("name", mSearch)), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // The reply can arrive after onDestroyView. A null binding then means the
                        // result is dropped.
                        if (binding == null) {
                            return;
                        }
                        binding.loadingView.stopLoading();
                        List<ErpIdPair> results = new ArrayList<>();
                        for (ErpRecord record : response.getResult().getRecords()) {
                            // Each record is reduced to an ErpIdPair for the adapter.
                            results.add(new ErpIdPair(record));
                        }
                        mAdapter.setData(results);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // The same guard applies on failure, so a late error never touches a
                        // destroyed view.
                        if (binding != null) {
                            binding.loadingView.stopLoading(true);
                        }
                    }
                }, true);
    }

    @Override
    public void onItemClick(ErpIdPair item, String model) {
        // item.getKey() is passed as the picking id. No type is known here, so null is passed, and
        // false opens the picking without the ready-to-transfer mode.
        startActivity(StockPickingDetailsActivity.newInstance(requireContext(), null, item.getKey(), false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late callbacks and setFilteredData can tell the view is gone.
        binding = null;
    }
}
