/*
 * Runs the screen that gathers several items into one internal stock transfer and acts as the view
 * for InternalTransferMultiplePresenter. Scans, picker dialogs and keypad digits go to the
 * presenter. The presenter then calls back into the view methods here to add, update, highlight or
 * drop cards in MultiProductInternalTransfersAdapter. The card at index 0 is the one being worked
 * on: its lot, location, package and owner state decides which search profiles a scan uses, which
 * floating sub-buttons appear and what still needs confirming. Removing a card is delayed by a
 * handler message, so the snackbar can undo it before the presenter is told.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferViewMultiple;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.adapters.MultiProductInternalTransfersAdapter;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.InternalTransferMultiplePresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.BannerView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ReviewManagerHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the presenter's view, the activity's back-press hook and the swipe listener.
 * mPresenter is built in onCreate and mAdapter in onCreateView, so the view callbacks and the
 * fragment result listener expect both lifecycle steps to have run first.
 */
public class InternalTransferMultipleItemsFragment extends BaseScannerFragment implements InternalTransferViewMultiple,
        BackListenerFragment, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Request code for the settings screen; onActivityResult redraws every card when it returns.
     */
    public static final int REQUEST_CODE_UPDATE_LIST = 300;
    /**
     * Backing list handed to the adapter when it is built; clearList empties it directly and then
     * asks the adapter to redraw.
     */
    private final ArrayList<ErpRecord> mRecords = new ArrayList<>();

    private MultiProductInternalTransfersAdapter mAdapter;
    private InternalTransferMultiplePresenter mPresenter;

    private ImageView scanButton;
    private Snackbar snackbar;
    private TextView labelStatus;
    private ProgressDialog dialog;
    private Warehouse mWarehouse;
    private View mainView;
    private RecyclerView productList;
    private BannerView bannerView;

    private FloatingActionButton fabCreate;
    private View mShadowView;
    private LinearLayout mFabLayoutProduct;
    private LinearLayout mFabLayoutAddNewLotSN;
    private LinearLayout mFabLayoutLocation;
    private LinearLayout mFabLayoutLotSerial;
    private LinearLayout mFabLayoutSrcPackage;
    private LinearLayout mFabLayoutOwner;
    private MotionLayout bannerLayout;

    /**
     * Carries the delayed removals posted by removeItem. Message.what holds the removed card's
     * adapter position and obj holds the removed record, so insertItem can cancel exactly that
     * message on undo. It runs on the main looper, so the presenter and the FAB are touched on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The undo window has passed: the presenter is told the position, and the FAB that
            // removeItem disabled comes back.
            mPresenter.deleteItem(msg.what);
            fabCreate.setEnabled(true);
        }
    };

    /**
     * Bundle keys shared with InternalTransfersItemDetailsFragment: the record for the card being
     * opened and the warehouse it belongs to.
     */
    public static final String ARG_RECORD = "ARG_RECORD";
    public static final String ARG_WAREHOUSE = "ARG_WAREHOUSE";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both defaults stay 0 when there are no arguments; Bundle.getLong also gives 0 for a
        // missing key.
        long defScrLocation = 0, defDestLocation = 0;
        if (getArguments() != null) {
            if (getArguments().getSerializable("InternalTransferFragment.WAREHOUSE") != null) {
                mWarehouse = (Warehouse) getArguments().getSerializable("InternalTransferFragment.WAREHOUSE");
            }

            defScrLocation = getArguments().getLong("InternalTransferFragment.DEF_SCR_LOCATION");
            defDestLocation = getArguments().getLong("InternalTransferFragment.DEF_DEST_LOCATION");
        }

        // The presenter is given the internal-transfer settings current at creation; onResume
        // reloads them, because the settings screen can change them.
        mPresenter = new InternalTransferMultiplePresenter(
                this,
                WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity),
                new InternalTransferRepositoryImp(mActivity)
        );
        mPresenter.applyWarehouse(mWarehouse);
        mPresenter.setDefSrcLocation(defScrLocation);
        mPresenter.setDefDestLocation(defDestLocation);

        // Fires when a details screen publishes "REFRESH_ITEM". The card with the returned
        // record's id is refreshed, the presenter re-reads the current card, the list scrolls to
        // the top, and the card is re-checked for the incorrect flag before the counts and banner
        // are recomputed.
        getParentFragmentManager().setFragmentResultListener(
                "REFRESH_ITEM",
                this,
                (requestKey, bundle) -> {
                    ErpRecord erpRecord = (ErpRecord) bundle.getSerializable(ARG_RECORD);
                    ErpId srcLoc = erpRecord.getId();

                    mAdapter.updateCard(srcLoc);
                    mPresenter.updateCurrentCardData();
                    productList.scrollToPosition(0);
                    highlightIncorrectCard(erpRecord);
                    updateScreenData();
                });

        setHasOptionsMenu(true);
        // Keeps the soft keyboard hidden, so scanner and numeric key events reach dispatchKeyEvent
        // instead of an input field.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_internal_transfers_multiple_items, container, false);
        initButtons(view);
        // Hides the host activity's shadow overlay; this fragment dims itself with its own
        // mShadowView while the FAB menu is open.
        hideShadowView();
        return view;

    }

    /**
     * Binds every view, wires each floating sub-button to its presenter handler, and builds the
     * adapter over mRecords. Zebra devices with EMDK use a separate scanner button from the camera
     * scan button.
     */
    private void initButtons(View view) {
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = view.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = view.findViewById(R.id.scan_button);
        }
        labelStatus = view.findViewById(R.id.label_status);
        fabCreate = view.findViewById(R.id.create_fab);
        mShadowView = view.findViewById(R.id.shadowView);
        mFabLayoutProduct = view.findViewById(R.id.fabLayoutProduct);
        mFabLayoutAddNewLotSN = view.findViewById(R.id.fabLayoutAddNewLotSN);
        mFabLayoutLocation = view.findViewById(R.id.fabLayoutLocation);
        mFabLayoutLotSerial = view.findViewById(R.id.fabLayoutLotOrSerial);
        mFabLayoutSrcPackage = view.findViewById(R.id.fabLayoutSrcPackage);
        mFabLayoutOwner = view.findViewById(R.id.fabLayoutOwner);
        mainView = view.findViewById(R.id.internal_transfer_multiple_content);
        productList = view.findViewById(R.id.product_list);
        bannerLayout = view.findViewById(R.id.banner_container);

        bannerView = view.findViewById(R.id.banner);

        fabCreate.setOnClickListener((v) -> mPresenter.onClickFab());

        mFabLayoutProduct.setOnClickListener((v) -> mPresenter.onClickProductFab());

        mFabLayoutAddNewLotSN.setOnClickListener((v) -> mPresenter.onClickOnAddNewLotSnFab());

        mFabLayoutLocation.setOnClickListener((v) -> mPresenter.onClickLocationFab());

        mFabLayoutLotSerial.setOnClickListener((v) -> mPresenter.onClickLotSerialFab());

        mFabLayoutSrcPackage.setOnClickListener((v) -> mPresenter.onCLickSrcPackageFab());

        mFabLayoutOwner.setOnClickListener((v) -> mPresenter.onClickOwnerFab());

        // Adapter callbacks arrive as action strings. A delete request is honoured only while the
        // adapter is clickable, and showFABMenu turns that off while the sub-buttons are open.
        mAdapter = new MultiProductInternalTransfersAdapter(getActivity(), mRecords, this, (action, record, position) -> {
            switch (action) {
                case "action_on_item":
                    mPresenter.onItemClick(record);
                    break;

                case "action_delete_item":
                    if (mAdapter.isClickable()) {
                        removeItem(position);
                    }
                    break;
            }
        });

        productList.setAdapter(mAdapter);
        productList.setLayoutManager(new LinearLayoutManager(mActivity));
        productList.setItemAnimator(new DefaultItemAnimator());

        // Only left swipes are enabled, with no drag directions; a swipe reaches onSwiped and
        // removes the card the same way as the delete action.
        RecyclerItemTouchHelper itemTouchHelperCallback =
                new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(productList);
    }

    /**
     * Opens the details screen for one card in place of this fragment, with the record and
     * warehouse in the bundle. The back-listener tag lets the host find it for back presses, and
     * any open snackbar is closed so it does not linger over the new screen.
     */
    @Override
    public void onItemClick(ErpRecord record) {
        Fragment fragment = new InternalTransfersItemDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_RECORD, record);
        bundle.putSerializable(ARG_WAREHOUSE, mWarehouse);
        fragment.setArguments(bundle);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commitAllowingStateLoss();
        dismissSnackBar();
    }

    /**
     * Takes the card out of the list at once, but only tells the presenter 3500 ms later through
     * the handler. Example: removing position 2 posts what=2 with that record; tapping Undo within
     * the 3500 ms snackbar puts it back at 2 and cancels the message. Otherwise the handler calls
     * mPresenter.deleteItem(2). The FAB stays disabled until one of these happens.
     */
    private void removeItem(int position) {
        fabCreate.setEnabled(false);
        ErpRecord erpRecord = mAdapter.getItem(position);
        mAdapter.getRecords().remove(position);
        mAdapter.notifyItemRemoved(position);
        updateScreenData();

        Message msg = new Message();
        msg.what = position;
        msg.obj = erpRecord;
        handler.sendMessageDelayed(msg, 3500);
        showSnackBar(
                getString(R.string.toast_inventory_line_removed),
                R.string.undo,
                v -> undoItem(position, erpRecord),
                3500);
    }

    /**
     * Clearing the action stops a second Undo tap on the same snackbar from inserting the record
     * twice.
     */
    private void undoItem(int position, ErpRecord erpRecord) {
        fabCreate.setEnabled(true);
        insertItem(position, erpRecord);
        snackbar.setAction(R.string.undo, null);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastLong(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the duration as given and forces white text; the overload with an action sets its own
     * line limit.
     */
    @Override
    public void showSnackBar(String message, int duration) {
        snackbar = Snackbar.make(mainView, message, duration);
        View sbView = snackbar.getView();

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
    private void showBanner() {
        bannerView.setMessage(R.string.internal_transfer_status_message);
        bannerLayout.transitionToEnd();
    }

    private void hideBanner() {
        bannerLayout.transitionToStart();
    }

    @Override
    public void showSnackBar(String message, int actionBtn, View.OnClickListener action, int duration) {
        // The snackbar is created as LENGTH_LONG, but setDuration below replaces that with the
        // caller's value, such as the 3500 ms used by removeItem. With no listener, the action
        // button only dismisses the snackbar.
        snackbar = Snackbar.make(mainView, message, Snackbar.LENGTH_LONG);

        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (action == null) {
            snackbar.setAction(actionBtn, (v) -> snackbar.dismiss());
        } else {
            snackbar.setAction(actionBtn, action);
        }
        snackbar.setDuration(duration);
        snackbar.setActionTextColor(Color.WHITE);
        // Two lines are allowed so longer messages are not cut to one line.
        textView.setMaxLines(2);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private void dismissSnackBar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Any dialog still showing is hidden first, so repeated calls never stack progress dialogs.
     */
    @Override
    public void showLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    /**
     * The row was already taken out of the adapter in removeItem, so only the empty state, banner
     * and count need refreshing.
     */
    @Override
    public void deleteItem(int position) {
        updateScreenData();
    }

    /**
     * Puts the record back at its old position and removes the pending handler message that
     * matches both that position and that record. This keeps the presenter from later deleting a
     * card that has been restored.
     */
    private void insertItem(int position, ErpRecord erpRecord) {
        mAdapter.getRecords().add(position, erpRecord);
        mAdapter.notifyItemInserted(position);
        handler.removeMessages(position, erpRecord);

        productList.scrollToPosition(position);
        updateScreenData();
    }

    private void applyProduct(ProductVariant productVariant) {
        mPresenter.applyProduct(productVariant);
    }

    private void applyLocation(ErpRecord locationRecord) {
        mPresenter.applySourceLocation(new StockLocation(locationRecord));
    }

    private void applyLotOrSerial(StockProductionLot lotOrSerial) {
        mPresenter.applyLotOrSerial(lotOrSerial);
    }

    private void applySourcePackage(StockQuantPackage sourcePackage) {
        mPresenter.applySourcePackage(sourcePackage);
    }

    private void applyOwner(Customer productOwner) {
        mPresenter.applyProductOwner(productOwner);
    }

    /**
     * Looks for a card with the same record id. The first match decides the result: when both the
     * scanned record and that card are tracked products that both hold a lot, the result is
     * whether the two lots are equal; any other id match counts as the same product. Example: same
     * id, both tracked, lots L1 and L2 gives false; same id and the card has no lot yet gives
     * true.
     */
    @Override
    public boolean isTheSameProductInTheList(ErpRecord record) {
        if (mAdapter == null || mAdapter.getRecords().size() <= 0) {
            return false;
        }

        for (ErpRecord mRecord : mAdapter.getRecords()) {
            ProductVariant productVariantFromList = new ProductVariant(mRecord);
            ProductVariant productVariant = new ProductVariant(record);
            if (ValueHelper.eq(mRecord.getId(), record.getId())) {
                if (productVariant.isProductTracking() && productVariantFromList.isProductTracking()) {
                    if (mRecord.get(StockProductionLot.getModel()) != null && record.get(StockProductionLot.getModel()) != null) {
                        return ValueHelper.eq((ErpRecord) mRecord.get(StockProductionLot.getModel()), (ErpRecord) record.get(StockProductionLot.getModel()));
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Routes the record to the adapter by its runtime type, as a location, lot, owner, package or
     * otherwise a product. Each is rewrapped in a fresh model instance before being added. The new
     * or updated card is then checked and flagged before the screen refreshes.
     */
    @Override
    public void updateProductList(@Nullable ErpRecord erpRecord) {
        if (erpRecord == null) {
            return;
        }

        productList.scrollToPosition(0);

        if (erpRecord instanceof StockLocation) {
            mAdapter.addLocation(new StockLocation(erpRecord));
        } else if (erpRecord instanceof StockProductionLot) {
            mAdapter.addLot(new StockProductionLot(erpRecord));
        } else if (erpRecord instanceof Customer) {
            mAdapter.addCustomer(new Customer(erpRecord));
        } else if (erpRecord instanceof StockQuantPackage) {
            mAdapter.addPackage(new StockQuantPackage(erpRecord));
        } else {
            mAdapter.addProduct(erpRecord);
        }

        highlightIncorrectCard(erpRecord);
        updateScreenData();
    }

    /**
     * Empty list: the scan prompt and button show and the banner hides. One card: the status
     * banner shows. Two or more: the banner hides again. The subtitle then shows the card count in
     * the number_sku format.
     */
    @Override
    public void updateScreenData() {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            scanButton.setVisibility(View.GONE);
            labelStatus.setVisibility(View.GONE);
            if(mAdapter.getItemCount() == 1) {
                showBanner();
            } else if (mAdapter.getItemCount() > 1) {
                hideBanner();
            }
        } else {
            hideBanner();
            scanButton.setVisibility(View.VISIBLE);
            labelStatus.setVisibility(View.VISIBLE);
            labelStatus.setText(R.string.please_scan_product_lot_sn);
        }

        if (isAdded() && mActivity != null) {
            // The count is passed as a vararg, so the int and the fallback string "0" are both
            // formatted as objects.
            setSubtitle(getString(R.string.number_sku, (mAdapter != null && mAdapter.getRecords() != null) ? mAdapter.getItemCount() : "0"));
        }
    }

    @Override
    public void setAvailableQuantity(float quantity) {
        mAdapter.setAvailableQuantity(quantity);
    }

    /**
     * Quantity updates, increments and lot increments all scroll back to the top, where the
     * adapter places the affected card.
     */
    @Override
    public void updateQuantity(ErpId erpId, float difference, String actionText) {
        mAdapter.updateQty(erpId, difference, actionText);
        productList.scrollToPosition(0);
    }

    @Override
    public void incrementCount(ErpId erpId) {
        mAdapter.incrementQty(erpId);
        productList.scrollToPosition(0);
    }

    @Override
    public void incrementCountByLot(StockProductionLot stockProductionLot) {
        mAdapter.incrementQtyByLot(stockProductionLot);
        productList.scrollToPosition(0);
    }

    @Override
    public void moveItemOnTop(ErpId erpId) {
        mAdapter.moveItemOnTop(erpId);
    }

    @Override
    public void setQuantity(ErpId erpId, float quantity) {
        mAdapter.setQuantity(erpId, quantity);
    }

    @Override
    public float getQuantity(ErpId erpId) {
        return mAdapter.getQty(erpId);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    /**
     * Opens the sub-button menu. Visibility depends on the card at index 0, and the stack position
     * depends on which buttons are visible. Product and add-lot show when the list is empty, or
     * when the first card has a location and its lot is confirmed. Location shows only when the
     * first card lacks one. Those rules make product and location mutually exclusive. The shadow
     * is shown and adapter clicks are blocked while the menu is open.
     */
    @Override
    public void showFABMenu() {
        float yProduct = -getResources().getDimension(R.dimen.standard_55);
        float yAddLot = -getResources().getDimension(R.dimen.standard_105);
        float yLocation = -getResources().getDimension(R.dimen.standard_155);
        float yLotSerial = -getResources().getDimension(R.dimen.standard_195);

        mShadowView.setVisibility(View.VISIBLE);
        mAdapter.setClickable(false);

        // The count checks come before getItem(0), so an empty list never reads a first card here.
        mFabLayoutProduct.setVisibility((mAdapter.getItemCount() > 0 && mAdapter.getItem(0).contains("stock.location") && isLotOrSerialConfirmed()) || mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        mFabLayoutAddNewLotSN.setVisibility(mFabLayoutProduct.getVisibility());

        mFabLayoutLocation.setVisibility((mAdapter.getItemCount() > 0 && !mAdapter.getItem(0).contains("stock.location")) ? View.VISIBLE : View.GONE);

        mFabLayoutLotSerial.setVisibility((mAdapter.getItemCount() > 0
                && new ProductVariant(mAdapter.getItem(0)).isProductTracking()
                && mAdapter.getItem(0).get(StockProductionLot.getModel()) == null) ? View.VISIBLE : View.GONE);

        // Package and owner show only when their setting is on and neither the location nor the
        // lot step is still pending on the first card. They also stay hidden once the first card
        // already holds a package or a partner.
        mFabLayoutSrcPackage.setVisibility(isSourcePackageEnabled() && mAdapter.getItemCount() > 0 && !isVisible(mFabLayoutLocation) && !isVisible(mFabLayoutLotSerial) && !mAdapter.getItem(0).contains("stock.quant.package") ?
                View.VISIBLE : View.GONE);

        mFabLayoutOwner.setVisibility(isOwnerEnabled() && mAdapter.getItemCount() > 0 && !isVisible(mFabLayoutLocation) && !isVisible(mFabLayoutLotSerial) && !mAdapter.getItem(0).contains("res.partner") ?
                View.VISIBLE : View.GONE);

        // rotationBy is relative, so showFABMenu and closeFABMenu must alternate for the FAB to
        // return to its starting angle.
        fabCreate.animate().rotationBy(135);

        mFabLayoutProduct.animate().alpha(1);
        mFabLayoutProduct.animate().translationY(yProduct);

        mFabLayoutAddNewLotSN.animate().alpha(1);
        mFabLayoutAddNewLotSN.animate().translationY(yAddLot);

        mFabLayoutLocation.animate().alpha(1);
        mFabLayoutLocation.animate().translationY(yProduct);

        mFabLayoutLotSerial.animate().alpha(1);
        // Takes the second slot when exactly one of product or location is visible, and the first
        // slot otherwise. Example: the first card has a location but its lot is missing, so
        // product and location are both hidden and lot/serial moves to yProduct.
        mFabLayoutLotSerial.animate().translationY(isVisible(mFabLayoutProduct) ^ isVisible(mFabLayoutLocation) ? yAddLot : yProduct);

        // Package goes one slot higher when the add-lot button sits below it; owner goes highest
        // only when product, add-lot and package are all stacked beneath it.
        mFabLayoutSrcPackage.animate().translationY(isVisible(mFabLayoutAddNewLotSN) ? yLocation : yAddLot);
        mFabLayoutSrcPackage.animate().alpha(1);

        mFabLayoutOwner.animate().translationY(isVisible(mFabLayoutProduct) && isVisible(mFabLayoutAddNewLotSN) && isVisible(mFabLayoutSrcPackage) ? yLotSerial : yLocation);
        mFabLayoutOwner.animate().alpha(1);

        // Hidden sub-buttons are still made clickable; their GONE visibility keeps them from
        // receiving taps.
        setFabsClickable(true,
                mFabLayoutProduct, mFabLayoutAddNewLotSN, mFabLayoutLocation,
                mFabLayoutLotSerial, mFabLayoutSrcPackage, mFabLayoutOwner);
    }

    /**
     * Undoes showFABMenu: slides every sub-button back under the FAB, fades it out, stops it
     * taking clicks and re-enables adapter clicks.
     */
    @Override
    public void closeFABMenu() {
        mShadowView.setVisibility(View.GONE);
        mAdapter.setClickable(true);

        fabCreate.animate().rotationBy(-135);

        mFabLayoutProduct.animate().translationY(0);
        mFabLayoutAddNewLotSN.animate().translationY(0);
        mFabLayoutLocation.animate().translationY(0);
        mFabLayoutLotSerial.animate().translationY(0);
        mFabLayoutSrcPackage.animate().translationY(0);
        mFabLayoutOwner.animate().translationY(0);

        mFabLayoutProduct.animate().alpha(0);
        mFabLayoutAddNewLotSN.animate().alpha(0);
        mFabLayoutLocation.animate().alpha(0);
        mFabLayoutLotSerial.animate().alpha(0);
        mFabLayoutSrcPackage.animate().alpha(0);
        mFabLayoutOwner.animate().alpha(0);

        setFabsClickable(false,
                mFabLayoutProduct, mFabLayoutAddNewLotSN, mFabLayoutLocation,
                mFabLayoutLotSerial, mFabLayoutSrcPackage, mFabLayoutOwner);
    }

    /**
     * Each picker handler below logs an analytics event named after its input, then passes the
     * chosen record, wrapped in its model type, to the matching apply method.
     */
    @Override
    public void onClickProductFab() {
        ModelPickerDialogFragment.newInstance("product.product")
                .setSinglePickerListener(record -> {
                    Events.eventInternalTransfer("manual_product_input_multiple_items_screen");
                    applyProduct(new ProductVariant(record));
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickAddNewLotSnFab() {
        // New lots are searched under the presenter's location domain and capped at 100 results.
        ModelPickerDialogFragment.newInstance(StockProductionLot.getModel(), mPresenter.getDomainForLocation())
                .setLimit(100)
                .setSinglePickerListener(record -> {
                    Events.eventInternalTransfer("manual_new_lot_sn_input_multiple_items_screen");
                    applyLotOrSerial(new StockProductionLot(record));
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickLocationFab() {
        ModelPickerDialogFragment.newInstance("stock.location", mPresenter.getDomainForLocation())
                .setSinglePickerListener(record -> {
                    Events.eventInternalTransfer("manual_location_input_multiple_items_screen");
                    applyLocation(new StockLocation(record));
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickLotOrSerialFab() {
        // Unlike onClickAddNewLotSnFab, this picker uses the presenter's lot domain for the
        // current card.
        ModelPickerDialogFragment.newInstance(StockProductionLot.getModel(), mPresenter.getDomainForLot())
                .setSinglePickerListener(record -> {
                    Events.eventInternalTransfer("manual_lot_input_multiple_items_screen");
                    applyLotOrSerial(new StockProductionLot(record));
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickSrcPackageFab() {
        ModelPickerDialogFragment.newInstance("stock.quant.package", mPresenter.getDomainForSourcePackage())
                .setSinglePickerListener(record -> {
                    Events.eventInternalTransfer("manual_src_package_input_multiple_items_screen");
                    applySourcePackage(new StockQuantPackage(record));
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickOwnerFab() {
        ModelPickerDialogFragment.newInstance("res.partner")
                .setSinglePickerListener(record -> {
                    Events.eventInternalTransfer("manual_owner_input_multiple_items_screen");
                    applyOwner(new Customer(record));
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("tag", "onCreateOptionsMenu");

        inflater.inflate(R.menu.internal_transfer_menu, menu);
    }

    /**
     * Settings is always shown, move history is always hidden, and the move action appears only
     * when there is at least one card.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.settings) {
                item.setVisible(true);
            }

            if (item.getItemId() == R.id.menu_moves_history) {
                item.setVisible(false);
            }

            if (item.getItemId() == R.id.action_move) {
                item.setVisible(mAdapter.getItemCount() > 0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mPresenter.onOptionsItemSelected(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Settings may have changed while the settings screen was open, so they are reloaded before
     * anything else. If moving multiple items has been switched off, this screen leaves the back
     * stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.setSettings(WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity));
        if (!isMoveMultipleProductsEnabled()) {
            mActivity.getSupportFragmentManager().popBackStack();
        }

        mActivity.setActionBarTitle(getActionBarTitle());
        mPresenter.updateScreenData();
    }

    private boolean isMoveMultipleProductsEnabled() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isAllowMoveMultipleItems();
    }

    /**
     * Builds the search profiles for this scan. Product and lot are always searched. Once a card
     * exists, the first card decides the rest: a tracked product searches lots by name within the
     * lot domain, but a confirmed lot or a confirmed location brings back the configured lot
     * settings. Only one of the source and destination profiles is used: destination once the
     * first card has a location, source before that. Owner and package profiles are added only
     * when their settings are on.
     */
    @Override
    public void onScan(String barcode) {
        List<ItemSearchTask.SearchProfile> searchProfileList = new ArrayList<>();
        searchProfileList.add(mProductProfile);
        searchProfileList.add(mLotProfile);

        if (mAdapter.getItemCount() > 0) {
            if (mPresenter.isProductTracking()) {
                mLotProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name", mPresenter.getDomainForLot());
            }

            if (isLotOrSerialConfirmed()) {
                mLotProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getLotSettings();
            }

            if (isLocationConfirmed()) {
                searchProfileList.remove(mSourceProfile);
                searchProfileList.add(mDestinationProfile);
                mLotProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getLotSettings();
            } else {
                searchProfileList.add(mSourceProfile);
                searchProfileList.remove(mDestinationProfile);
            }

            if (isOwnerEnabled()) {
                searchProfileList.add(mProductOwnerProfile);
            }

            if (isSourcePackageEnabled()) {
                searchProfileList.add(mSourcePackageProfile);
            }
        }

        setSearchProfile(Stream.of(searchProfileList).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(barcode);
    }

    /**
     * Scans are dropped while the fragment is detached or while a snackbar is showing, for example
     * during the undo window after a removal.
     */
    @Override
    protected void processScanResult(final String code, final int id, final ErpRecord record) {
        if (!isAdded()) return;

        if (snackbar != null && snackbar.isShown()) {
            return;
        }

        mPresenter.processScanResult(code, id, record);
    }

    @Override
    protected void processGS1BarcodeResult(final String code, GS1BarcodeWrapper wrapper) {
        if (!isAdded()) return;

        if (snackbar != null && snackbar.isShown()) {
            return;
        }

        mPresenter.processGS1BarcodeResult(code, wrapper);
    }

    /**
     * The presenter gets the raw code first; only codes it declines go to the base scanner
     * handling.
     */
    @Override
    protected void handleScannedCode(String code) {
        if (snackbar != null && snackbar.isShown()) {
            return;
        }

        if (!mPresenter.onHandleScannedCode(code)) {
            super.handleScannedCode(code);
        }
    }

    @Override
    public void transferToSettingsScreen() {
        startActivityForResult(WarehouseSettingsActivity.newInstance(getActivity(), StockPickingZone.INTERNAL_TRANSFER), REQUEST_CODE_UPDATE_LIST);
    }

    /**
     * Only sets the flag on the given cards; flags already set on other cards stay as they are.
     */
    @Override
    public void highlightIncorrectCards(ArrayList<ErpRecord> incorrectCards) {
        for(ErpRecord card : incorrectCards) {
            card.put("INCORRECT_RECORD_FLAG", true);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the presenter's check result as the card's flag, so a card flagged before can be
     * cleared again once it checks as correct.
     */
    @Override
    public void highlightIncorrectCard(ErpRecord incorrectCard) {
        boolean isCorrectCard = mPresenter.checkCard(incorrectCard);
        incorrectCard.put("INCORRECT_RECORD_FLAG", !isCorrectCard);
        mAdapter.notifyItemChanged(mAdapter.getRecords().indexOf(incorrectCard));
    }

    /**
     * True when there is no card yet, or when the first card has a confirmed lot and a source
     * location, which is what the presenter needs before a new card can start.
     */
    @Override
    public boolean isPreviousCardConfirmed() {
        return mAdapter.getItemCount() <= 0 ||
                (isLotOrSerialConfirmed() && mAdapter.getItem(0).get("stock.location") != null);
    }

    /**
     * Reads the first card, so it relies on the list not being empty. With neither confirmed it
     * names both fields; with only the lot confirmed it names the location; any other combination,
     * including both confirmed, names the lot/serial field.
     */
    @Override
    public String getFieldToBeConfirmed() {
        if (!isLotOrSerialConfirmed() && !isLocationConfirmed()) {
            return getString(R.string.label_location) + " & " + getString(R.string.lot_serial_sn);
        } else if (isLotOrSerialConfirmed() && !isLocationConfirmed()) {
            return getString(R.string.label_location);
        } else {
            return getString(R.string.lot_serial_sn);
        }
    }

    /**
     * Limits the destination picker to locations whose company_id is the warehouse's company or
     * false, so mWarehouse must be set.
     */
    @Override
    public void openDestinationLocationDialog() {
        ModelPickerDialogFragment.newInstance("stock.location")
                .setSinglePickerListener(record -> mPresenter.applyDestinationLocation(new StockLocation(record)))
                .setDomain(OEDomain.create(
                        OEDomain.in(
                                "company_id",
                                Arrays.asList(
                                        mWarehouse.getCompanyId().getKey(),
                                        false
                                )
                        ))
                )
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void showOriginDialog(Consumer<String> consumer) {
        DialogUtil
                .showEditTextDialog(mActivity)
                .setTitle(R.string.source_document)
                .setEditTextHint(R.string.source_document)
                .setOkAction(R.string.btn_label_save, consumer)
                .show();
    }

    @Override
    public void showWrongToast(String message) {
        showWrongScan(message);
    }

    @Override
    public void clearList() {
        mRecords.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The alpha is set while the shadow is hidden, so it already has that dimming level when the
     * activity next shows it.
     */
    @Override
    public void hideShadowView() {
        if (getActivity() instanceof InternalTransferActivity) {
            View shadowView = ((InternalTransferActivity) getActivity()).getShadowView();
            shadowView.setAlpha(0.3f);
            shadowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showChooseRecordDialog(List<String> variants, int titleId, Consumer<Integer> consumer, Runnable runnable) {
        DialogUtil
                .showChooseRecordDialog(mActivity, variants, consumer)
                .setTitle(titleId)
                .setNegativeAction(runnable)
                .show();
    }

    /**
     * Any return from the settings screen redraws every card, whatever the result code, because
     * display settings may have changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_UPDATE_LIST) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.internal_transfer);
    }

    @Override
    public void setSubtitle(String subtitle) {
        if (isAdded() && mActivity != null) {
            mActivity.setActionBarSubTitle(subtitle);
        }
    }

    @Override
    public boolean onBackPressed() {
        return mPresenter.onBackPressed();
    }

    @Override
    public void buildConfirmDialog(String title, String message, String actionBtnLabel, Runnable runnable, int backBtnLabel, Runnable backRunnable) {
        DialogUtil
                .confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(actionBtnLabel, runnable)
                .setNeutralAction(backBtnLabel, backRunnable)
                .show();
    }

    @Override
    public void buildConfirmDialog(String title, String message, String actionBtnLabel, Runnable runnable) {
        DialogUtil
                .confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(actionBtnLabel, runnable)
                .show();
    }

    @Override
    public void onBackPress() {
        mActivity.finish();
    }

    @Override
    public String getFormatString(int formatStringRes, Object... args) {
        return getString(formatStringRes, args);
    }

    @Override
    public void askForReviewGP() {
        ReviewManagerHelper.askReview(mActivity);
    }

    @Override
    public List<ErpRecord> getRecords() {
        return mAdapter.getRecords();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        removeItem(position);
    }

    /**
     * In barcode scan mode keys go straight to the base handler. Otherwise the numeric keypad gets
     * first try, and unhandled keys fall through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return ErpPreference.getBarcodeScanMode(getActivity())
                ? super.dispatchKeyEvent(event)
                : handleNumPadKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Only key-down events count, so each press adds one character and the matching key-up is
     * ignored. Digits are appended to the quantity being typed, both dot keys add a decimal point,
     * DEL drops the last character, and any other key returns false so it is handled elsewhere.
     */
    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
                return mPresenter.handleQtyChange("0");
            case KeyEvent.KEYCODE_1:
                return mPresenter.handleQtyChange("1");
            case KeyEvent.KEYCODE_2:
                return mPresenter.handleQtyChange("2");
            case KeyEvent.KEYCODE_3:
                return mPresenter.handleQtyChange("3");
            case KeyEvent.KEYCODE_4:
                return mPresenter.handleQtyChange("4");
            case KeyEvent.KEYCODE_5:
                return mPresenter.handleQtyChange("5");
            case KeyEvent.KEYCODE_6:
                return mPresenter.handleQtyChange("6");
            case KeyEvent.KEYCODE_7:
                return mPresenter.handleQtyChange("7");
            case KeyEvent.KEYCODE_8:
                return mPresenter.handleQtyChange("8");
            case KeyEvent.KEYCODE_9:
                return mPresenter.handleQtyChange("9");
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                return mPresenter.decimalPressedQty();
            case KeyEvent.KEYCODE_PERIOD:
                return mPresenter.decimalPressedQty();
            case KeyEvent.KEYCODE_DEL:
                return mPresenter.removeLastPressedQty();
        }
        return false;
    }

    /**
     * An untracked product ("none") always counts as confirmed; a tracked one needs a lot on the
     * first card. The list must not be empty and the card must have a tracking value.
     */
    private boolean isLotOrSerialConfirmed() {
        return !mAdapter.getItem(0).get("tracking").equals("none") ?
                mAdapter.getItem(0).get(StockProductionLot.getModel()) != null : true;
    }

    /**
     * Confirmed means the first card carries a stock.location entry; like the check above, it
     * needs a first card.
     */
    private boolean isLocationConfirmed() {
        return mAdapter.getItem(0).get("stock.location") != null;
    }

    /**
     * Both settings checks read the current internal-transfer settings on every call rather than
     * caching them, so changes are picked up immediately.
     */
    private boolean isSourcePackageEnabled() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isPackageButtonVisible();
    }

    private boolean isOwnerEnabled() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isOwnerButtonVisible();
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the same clickable state on each layout passed in.
     */
    private void setFabsClickable(boolean b, LinearLayout... fabs) {
        for (LinearLayout fab : fabs) {
            fab.setClickable(b);
        }
    }
}
