/*
 * Runs the checking mode screen: the user first chooses a stock picking, then scans products, lots
 * and packagings against its pack operations, and finally sends a report. All decisions and
 * picking state live in CheckingModePresenter; this fragment implements CheckingModeView and only
 * draws what the presenter asks for. The RecyclerView shows one of two adapters. pickingAdapter
 * holds the pickable transfers with paged loading, and mAdapter holds the chosen picking's pack
 * operations. Whichever adapter is set also decides which scanner profiles onScan turns on.
 * openStartScreen clears both adapters, which brings the screen back to picking selection.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.CheckingModeView;
import com.bririzo.merp.ui.warehouse.adapters.CheckingModeRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.presenters.CheckingModePresenter;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class CheckingModeFragment extends BaseScannerFragment implements CheckingModeView, BackListenerFragment {

    private TextView titleFilter;
    private TextView message;
    private Button btnChooseTransfer;
    private Button btnSendReport;

    private RelativeLayout listContent;
    private RecyclerView recyclerView;
    /**
     * Paging gate: a scroll listener sets it to false before asking for the next page, and the
     * presenter sets it back through setLoading.
     */
    private boolean loading = true;
    private View filterLayout;
    private ConstraintLayout contentLayout;
    /**
     * Stays null until setAdapter runs. The apply, update and refresh methods dereference it
     * without a check, so they rely on the operations list being loaded first.
     */
    private CheckingModeRecyclerAdapter mAdapter;
    private CheckingModePresenter mPresenter;
    /**
     * Created on the first showLoading and reused afterwards; hideLoading does nothing until it
     * exists.
     */
    private ProgressDialog dialog;
    private StockPickingNewRecyclerAdapter pickingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter starts with the saved favorite filter, the same value refreshFilterView
        // reads to pick its label.
        mPresenter = new CheckingModePresenter(this, ErpPreference.getFavoriteFilterCheckingMode(mActivity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_checking_mode, container, false);
        initFields(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter label is set only after initFields has found the views.
        refreshFilterView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subtitle shows the current picking's name, or is empty when no picking is chosen.
        updateToolbar(getString(R.string.checking_mode_menu), mPresenter.getStockPicking() != null ? mPresenter.getStockPicking().getName() : "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void callManualPickingSearch() {
        // The picker searches stock.picking records. The presenter builds the domain for each
        // search text, and the chosen record goes to applyPicking.
        ModelPickerDialogFragment dialogFragment = ModelPickerDialogFragment.newInstance("stock.picking");
        dialogFragment.setSinglePickerListener(this::applyPicking);
        dialogFragment.setDomainFunction(this::getDomainForPickingSearch);
        dialogFragment.show(mActivity.getSupportFragmentManager(), null);
    }

    @Override
    public void onScan(String result) {
        // With neither adapter set, only the two picking profiles are active, each limited by the
        // presenter's domain, so a scan can only select a picking. Otherwise the product, lot,
        // packaging and picking profiles are all active, and the packaging settings are reloaded
        // from config on every scan.
        if (mAdapter == null && pickingAdapter == null) {
            setSearchProfile(mStockPickingProfile, mStockPickingProfileByName);
            mStockPickingProfile.scannerSettings.setDomain(mPresenter.getDomainForSearchPicking());
            mStockPickingProfileByName.scannerSettings.setDomain(mPresenter.getDomainForSearchPicking());
        } else {
            setSearchProfile(mProductProfile, mLotProfile, mPackagingTypeProfile, mStockPickingProfile, mStockPickingProfileByName);
            mPackagingTypeProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
        }
        super.onScan(result);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String data) {
        showWrongScan(data);
    }

    @Override
    public void showLoading() {
        if (dialog != null) {
            DialogUtil.showDialog(dialog);
        } else {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    @Override
    public String getFormatString(int resId, Object... params) {
        return getString(resId, params);
    }

    @Override
    protected void processScanResult(String barcode, int field, ErpRecord result) {
        // Results that arrive after the fragment is detached are dropped before they reach the
        // presenter.
        if (!isAdded()) return;
        mPresenter.processScanResult(barcode, field, result);
    }

    @Override
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper wrapper) {
        if (!isAdded()) return;
        mPresenter.processGS1ScanResult(barcode, wrapper);
    }

    @Override
    public void showSetQtyDialog(final PackOperation packOperation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.edit_packing_item_dialog, null);
        builder.setView(view);

        TextView productName = view.findViewById(R.id.tv_title);
        EditText qtyInput = view.findViewById(R.id.et_qty);
        View layout = view.findViewById(R.id.package_layout);


        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            if (qtyInput.getText().toString().isEmpty()) {
                showToast(getString(R.string.please_input_correct_qty));
            } else {
                mPresenter.updateQty(packOperation, ValueHelper.dataToFloat(qtyInput.getText().toString()));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
        // The views are filled after show(); the packaging row of the shared layout is hidden
        // because only a quantity is asked for.
        productName.setText(packOperation.getProduct().getValue());
        layout.setVisibility(View.GONE);
        qtyInput.setText(ValueHelper.floatToString(packOperation.getDoneQTY()));
        qtyInput.setFocusable(true);
        qtyInput.setFocusableInTouchMode(true);
        qtyInput.requestFocus();
        qtyInput.setSelectAllOnFocus(true);
    }

    private void initFields(View view) {
        btnChooseTransfer = view.findViewById(R.id.btn_search_picking);
        btnSendReport = view.findViewById(R.id.btn_send_report);
        filterLayout = view.findViewById(R.id.linearFilter);
        titleFilter = view.findViewById(R.id.title_filter);
        contentLayout = view.findViewById(R.id.content_layout);
        message = view.findViewById(R.id.scan_label);
        listContent = view.findViewById(R.id.list_content);
        recyclerView = view.findViewById(R.id.rv_list);
        // Each button only forwards to the presenter; Validate passes the operations currently
        // held by mAdapter.
        filterLayout.setOnClickListener(view1 -> mPresenter.onClickFilter());
        btnChooseTransfer.setOnClickListener(view1 -> mPresenter.onClickTransferBtn());
        // Starting state: the choose-transfer button is visible and the report button is hidden
        // until setListVisibility changes them.
        btnChooseTransfer.setVisibility(View.VISIBLE);
        btnSendReport.setOnClickListener(view1 -> mPresenter.onClickValidateBtn(mAdapter.getItems()));
        btnSendReport.setVisibility(View.GONE);

        initScanImage(view);
        initList(view);
    }

    private void initList(@NonNull View view) {
        recyclerView = view.findViewById(R.id.rv_list);
        // The cast assumes the layout gives the RecyclerView a LinearLayoutManager.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only downward scrolls count. For example, with 10 children, the first visible at
                // position 39 and 50 items in total, 10 + 39 = 49 >= 49, so the next page is
                // requested with offset 50, the picking count already shown.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount - 1)) {
                        loading = false;
                        mPresenter.loadPickings(pickingAdapter.getItemCount(), false);
                    }
                }
            }
        });
    }

    private void initScanImage(View view) {
        ImageView scanImage;
        // Zebra EMDK devices show the hardware-scanner icon without a click handler; other devices
        // get a button that opens the camera scanner.
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanImage = view.findViewById(R.id.zebra_scanner_button);
        } else {
            scanImage = view.findViewById(R.id.scan_button);
            scanImage.setOnClickListener(v -> scanWithCamera());
        }
        scanImage.setVisibility(View.VISIBLE);
    }

    private void applyPicking(final ErpRecord pickingRec) {
        mPresenter.applyPicking(new StockPicking(pickingRec));
    }

    private Object[] getDomainForPickingSearch(String name) {
        return mPresenter.getDomainForSearchPicking(name);
    }

    @Override
    public void setAdapter(List<PackOperation> packOperations) {
        // Switching to pack operations replaces the pickings adapter. The scroll listeners are
        // cleared so scrolling through operations no longer requests more pickings.
        mAdapter = new CheckingModeRecyclerAdapter(mActivity, packOperations, (item) -> mPresenter.onItemClick(item));
        recyclerView.setAdapter(mAdapter);
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void setPickingAdapter(ListType type, List<StockPicking> pickings) {
        // The first call creates the adapter. Later calls, such as the next page or a reload after
        // filtering, only replace its data.
        if (pickingAdapter == null) {
            pickingAdapter = new StockPickingNewRecyclerAdapter(type, mActivity, pickings, new TransferPickingListener<StockPicking>() {
                @Override
                public void onItemClick(StockPicking item, boolean refresh) {
                    mPresenter.applyPicking(item);
                }

                @Override
                public void onPerformAction(StockPicking item, int actionId) {

                }
            });
            recyclerView.setAdapter(pickingAdapter);
        } else {
            pickingAdapter.setData(pickings);
        }

        // A paging listener is added on every call, and they pile up until setAdapter clears them
        // all.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount - 1)) {
                        loading = false;
                        mPresenter.loadPickings(pickingAdapter.getItemCount(), false);
                    }
                }
            }
        });
    }

    @Override
    public void updateItemQty(PackOperation item, float qty) {
        mAdapter.updateItemQty(item, qty);
        refreshScreen();
    }

    @Override
    public void setListVisibility(boolean visible) {
        // The list and the report button are shown together, and the message area and the choose
        // button are the opposite pair.
        listContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        btnChooseTransfer.setVisibility(visible ? View.GONE : View.VISIBLE);
        btnSendReport.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListVisibility(boolean visible, boolean forChooseTitle) {
        // Works like the one-argument form, except the report button is shown only when the list
        // is hidden. forChooseTitle is not read. For example, visible = true shows the list with
        // both buttons hidden.
        listContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        btnChooseTransfer.setVisibility(visible ? View.GONE : View.VISIBLE);
        btnSendReport.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void applyProduct(ProductVariant variant) {
        mAdapter.applyProduct(variant);
        refreshScreen();
    }

    @Override
    public void applyLine(PackOperation line) {
        // Unlike the other apply methods, this one does not call refreshScreen, so the "nothing
        // left" message is not re-checked here.
        mAdapter.applyLine(line);
    }

    @Override
    public void applyLotSerial(StockProductionLot lotSerial) {
        mAdapter.applyLotSerial(lotSerial);
        refreshScreen();
    }

    @Override
    public void applyPackaging(ProductPackaging pkg) {
        mAdapter.applyPackaging(pkg);
        refreshScreen();
    }

    @Override
    public void addNewLine(PackOperation po) {
        // After the insert the list jumps to the top, and the adapter's full list goes back to the
        // presenter so both hold the same operations.
        mAdapter.addNewLine(po);
        recyclerView.scrollToPosition(0);
        mPresenter.updatePackOperationList(mAdapter.getItems());
    }

    @Override
    public void updateToolbar(String title, String subtitle) {
        // Titles change only when the host activity is an ErpBaseUserActivity; under any other
        // host nothing happens.
        if(getActivity() instanceof ErpBaseUserActivity) {
            ((ErpBaseUserActivity) getActivity()).getToolBar().setTitle(title);
            ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle(subtitle);
        }
    }

    @Override
    public void updateToolbarSubtitle(String subtitle) {
        if(getActivity() instanceof ErpBaseUserActivity) {
            ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle(subtitle);
        }
    }

    @Override
    public void openFilter(List<StockPickingType> stockPickingTypes, StockPickingFilter filter, boolean isListOfPickingType) {
        StockPickingFilterDialogFragment dialog = StockPickingFilterDialogFragment.newInstance(stockPickingTypes, isListOfPickingType);
        dialog.setStockPickingFilter(filter);
        // Applying the filter reloads pickings from offset 0 with the second flag true. Closing
        // the dialog refreshes the label, since the saved favorite filter may have changed.
        dialog.setUpdateStockPickingListener(() -> mPresenter.loadPickings(0, true));
        dialog.setDismissListener(this::refreshFilterView);
        dialog.show(getParentFragmentManager(), "Dialog");
    }

    private void refreshFilterView() {
        // A saved favorite filter gives the custom label in the confirm color. Otherwise the
        // default label takes its color from the theme attribute darkBlue100.
        if (ErpPreference.getFavoriteFilterCheckingMode(mActivity) != null) {
            titleFilter.setText(R.string.label_custom_filter);
            titleFilter.setTextColor(getResources().getColor(R.color.confirm_button));
        } else {
            titleFilter.setText(R.string.label_filter);
            TypedValue typedValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.darkBlue100, typedValue, true);
            titleFilter.setTextColor(typedValue.data);
        }
    }

    @Override
    public void hideFilterLayout() {
        filterLayout.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public boolean onBackPressed() {
        // The presenter decides whether the back press is consumed here, which lets it show a
        // warning first.
        return mPresenter.onBackPressed();
    }

    @Override
    public void onBack() {
        mActivity.finish();
    }

    @Override
    public void showWarningDialog(String title, String message, Runnable okAction, Runnable cancelAction) {
        // The positive button, labelled cancel_and_exit, runs okAction, and the back button runs
        // cancelAction.
        DialogUtil.confirmDialog(mActivity).setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.cancel_and_exit, okAction)
                .setNegativeAction(R.string.title_back, cancelAction).show();
    }

    @Override
    public void buildChooseLineDialog(String title, List<String> values, Consumer<Integer> onClick) {
        // The prompt includes the product title. The cancel callback is empty, so dismissing the
        // chooser makes no change.
        DialogUtil.showChooseOneDialog(mActivity, getString(R.string.message_checking_mode_equals_product, title), values, onClick,
                () -> {
                });
    }

    @Override
    public void openStartScreen() {
        // The toast reads the picking name before resetPicking runs. Nulling both adapters makes
        // the next onScan look only for pickings.
        showToast(getString(R.string.order_recheck_toast, mPresenter.getStockPicking().getName()));
        mAdapter = null;
        pickingAdapter = null;
        setListVisibility(false);
        message.setText(R.string.label_message_checking_mode);
        updateToolbarSubtitle("");
        mPresenter.resetPicking();
    }

    @Override
    public void showReportDialog(ErpId id, String name) {
        // Closing the report dialog, however it closes, returns to the start screen.
        SendReportFragment.newInstance(id, name).setOnDismissListener(this::openStartScreen).show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    private void refreshScreen() {
        // An empty operations list brings back the message area with the "no items left" text, and
        // a non-empty one hides it.
        if (mAdapter.getItems().isEmpty()) {
            contentLayout.setVisibility(View.VISIBLE);
            message.setText(R.string.no_items_left_to_check);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void event(String event) {
    }

    @Override
    public void showWrongToast() {
    }
}
