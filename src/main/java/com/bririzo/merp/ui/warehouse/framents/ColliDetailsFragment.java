/*
 * Shows the colli records of one stock picking and lets the user add, edit and delete them. A
 * presenter built from the picking id does the loading and saving and hands lists back through
 * setColliDetails. Add and edit open ColliDetailsDialog, and its fragment result comes back to
 * listeners registered here, which pass it on to the presenter's save or update call. Delete asks
 * for confirmation first. Each presenter call takes two callbacks: this screen uses the first to
 * end its loading state and the second to show an error toast.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.NewBaseFragment;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ColliDetailsAdapter;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.ui.warehouse.presenters.ColliDetailsContract;
import com.bririzo.merp.ui.warehouse.presenters.ColliDetailsPresenter;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class ColliDetailsFragment extends NewBaseFragment implements ColliDetailsContract.View, ColliDetailsAdapter.ItemClickListener {

    /**
     * Argument key for the picking id; only newInstance sets it.
     */
    private static final String STOCK_PICKING_ID_ARG = "stock_picking_arg";

    private LoadingView loadingView;
    private ColliDetailsAdapter adapter;

    private ColliDetailsContract.Presenter presenter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_colli_details, container, false);

        // requireArguments throws if the fragment was made without arguments, as happens when
        // newInstance is bypassed; the id itself may still be null.
        ErpId stockPickingId = (ErpId) requireArguments().getSerializable(STOCK_PICKING_ID_ARG);
        presenter = new ColliDetailsPresenter(this, stockPickingId);
        loadingView = rootView.findViewById(R.id.loading_view);
        RecyclerView recyclerView = rootView.findViewById(R.id.colli_list);
        // With no item animator, list updates from submitList redraw without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new ColliDetailsAdapter(this);
        recyclerView.setAdapter(adapter);

        // The listeners use this fragment as lifecycle owner, so dialog results are delivered only
        // while it is at least started.
        setFragmentResultListeners();

        return rootView;
    }

    private void deleteColli(ErpId detailsId) {
        // A progress dialog covers the delete; the first callback hides it and the second shows an
        // error toast.
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
        presenter.deleteColliDetails(detailsId, () -> DialogUtil.hideDialog(progress), () -> DialogUtil.showWrongToast(requireContext(), R.string.toast_error_deleting_colli));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading view runs from here until the presenter calls the first callback.
        loadingView.startLoading();
        presenter.loadColliDetails(
                () -> loadingView.stopLoading(),
                () -> DialogUtil.showWrongToast(requireContext(), R.string.toast_error_loading_colli));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.colli_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_add_colli) {
            // Opened without details, the dialog returns its record under SAVE_COLLI_KEY, which
            // leads to saveColliDetails.
            ColliDetailsDialog.newInstance().show(requireActivity().getSupportFragmentManager(), "dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setColliDetails(List<PackagingDetails> colliDetails) {
        // The adapter takes the new list as given; when ValueHelper reports it empty, a short
        // toast also tells the user there are no records.
        adapter.submitList(colliDetails);

        if (ValueHelper.isEmpty(colliDetails)) {
            Toast.makeText(requireContext(), R.string.toast_empty_colli_details, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEditClicked(PackagingDetails details) {
        // Opened with details, the dialog answers under UPDATE_COLLI_KEY, so the edit goes to
        // updateColliDetails.
        ColliDetailsDialog.newInstance(details).show(requireActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onDeleteClicked(PackagingDetails details) {
        // Nothing is deleted until the user confirms, and only the record's id goes to the
        // presenter.
        DialogUtil.confirmDialog(requireContext())
                .setMessage(R.string.message_delete_colli)
                .setOkAction(R.string.confirm, () -> deleteColli(details.getId()))
                .show();
    }

    private void setFragmentResultListeners() {
        // The dialog is shown on the activity's support fragment manager and posts its result to
        // its own parent manager, so these listeners receive it only while this fragment sits
        // directly in that same activity manager.
        FragmentManager fragmentManager = getParentFragmentManager();
        // Each listener ignores a result without a record and shows a progress dialog while the
        // presenter saves or updates.
        fragmentManager.setFragmentResultListener(ColliDetailsDialog.SAVE_COLLI_KEY, this, (key, bundle) -> {
            ErpRecord colli = (ErpRecord) bundle.getSerializable(ColliDetailsDialog.COLLI_KEY);

            if (colli != null) {
                ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
                presenter.saveColliDetails(colli, () -> DialogUtil.hideDialog(progress), () ->
                        DialogUtil.showWrongToast(requireContext(), R.string.toast_error_saving_colli));
            }
        });
        fragmentManager.setFragmentResultListener(ColliDetailsDialog.UPDATE_COLLI_KEY, this, (key, bundle) -> {
            ErpRecord colli = (ErpRecord) bundle.getSerializable(ColliDetailsDialog.COLLI_KEY);

            if (colli != null) {
                ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
                presenter.updateColliDetails(colli, () -> DialogUtil.hideDialog(progress), () ->
                        DialogUtil.showWrongToast(requireContext(), R.string.toast_error_updating_colli));
            }
        });
    }

    /**
     * Stores the picking id in the arguments, so it is still there when the fragment is
     * re-created.
     */
    public static ColliDetailsFragment newInstance(ErpId stockPickingId) {
        Bundle bundle = new Bundle();

        ColliDetailsFragment fragment = new ColliDetailsFragment();
        bundle.putSerializable(STOCK_PICKING_ID_ARG, stockPickingId);

        fragment.setArguments(bundle);
        return fragment;
    }
}
