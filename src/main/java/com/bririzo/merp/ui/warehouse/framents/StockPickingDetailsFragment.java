/*
 * Shows one stock picking's header details and drives its actions: starting or continuing a
 * transfer, validating, checking availability, quality checks, signatures, printing and editing
 * shipping fields. The host activity, reached through the PagerActivity listener, owns the current
 * picking and its done and pending operation lists, and updateOperations copies them into this
 * fragment. updateUI then renders the card, the labels and the buttons from that state. Server
 * writes go through the data service and end by reloading the picking, either through the
 * activity's loadPicking or through refreshPicking here. Either path brings the flow back to
 * updateUI.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.annimon.stream.function.Consumer;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.AstirPackagesActivity;
import com.bririzo.merp.ui.warehouse.SignatureDialogFragment;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity;
import com.bririzo.merp.ui.warehouse.adapters.PackOperationsPageAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.SantKamHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registered as the picker listener for the freight service and package pickers, so
 * pickedSingleModel here receives whichever of the two was opened last.
 */
public class StockPickingDetailsFragment extends BaseFragment implements ModelPickerDialogFragment.ModelPickerListener {

    /**
     * Bundle keys for the three arguments that newInstance writes and onCreate reads back.
     */
    private static final String ARG_STOCK_PICKING_TYPE = "PackOperationDetailsFragment.ARG_STOCK_PICKING_TYPE";

    private static final String ARG_PICKING = "PackOperationDetailsFragment.ARG_PICKING";

    private static final String ARG_START_TRANSFER = "PackOperationDetailsFragment.START_TRANSFER";

    /**
     * Read from the arguments; its picking type code decides whether outgoing-only shipping
     * prompts apply.
     */
    private StockPickingType mStockPickingType;

    /**
     * The picking being shown. onCreate takes it from the arguments, and updateOperations or
     * refreshPicking can later replace it with a fresher copy.
     */
    private StockPicking mPicking;

    private Button mBtnCompleteTransfer;
    private Button mBtnSign;

    private TextView mStateView;

    private TextView mCity;

    private TextView mAccountView;

    private TextView mTrackingRefView;

    private TextView mSameDayEligible;

    private TextView mPickerView;

    private TextView mCheckerView;

    private TextView mOperationCommentView;

    private TextView mNumberSku;

    private TextView tvPackCount;

    private TextView tvVendorRef;

    private TextView mNumberItems;

    private TextView mShippingWeight;

    private TextView mWarningView;

    private TextView mPickingDate;

    private TextView tvRecipientName;

    private TextView tvOrderNr;

    private TextView mPickingPartner;

    private TextView mPickingDestination;

    private TextView mPickingSourceDocument;

    private TextView mPickingCarrier;

    private TextView mPickingWeight;

    private TextView mPickingBackOrder;

    private TextView mPickingPriority;

    private TextView mAssignedView;

    private EditText mFreightServiceView;
    private EditText mPackageView;
    private EditText mQtyPackageView;

    private EditText mPackerView;

    private LinearLayout packerLayout;

    private Button mBtnQualityChecks;

    private Button mBtnCheckAvailability;

    private Button mBtnStartTransfer;

    private Button mBtnPrint;

    private Button mBtnRedjepacket;

    private Button mBtnReserve;

    private Button mBtnAddPackages;

    private TextView tvWaveNumber;

    private TextView tvAvailability;

    private TextView mCommentView;

    /**
     * Chooses which picking field a single pick writes: true writes the package, false writes the
     * freight service.
     */
    private boolean isPackageList;

    /**
     * Operations still to pick, copied from the host by updateOperations. It may be null until the
     * first copy.
     */
    private List<StockMoveAdapter.ListItem> mOperationsToTransfer;

    /**
     * Count of operations with a package level, rebuilt from zero each time updateCardData runs.
     */
    private int mPackCount;

    /**
     * Operations already processed, copied from the host. When not empty, the start button reads
     * "continue" and validation is offered.
     */
    private List<StockMoveAdapter.ListItem> mCompleteOperations;

    /**
     * Indicates that fragment should start transfer processing automatically
     */
    private boolean isStartTransfer;

    private FrameLayout freightServiceLayout;
    private FrameLayout packageLayout;
    private FrameLayout qtyPackageLayout;
    private TextInputLayout textInputLayout;
    private boolean qualityChecks = false;
    /**
     * Set when the quality check dialog opens, so that updateQualityCheck shows the dialog again
     * after a re-render while checks are still due.
     */
    private boolean qualityCheckInProgress = false;

    /**
     * Host activity, cast in onCreate; it supplies the picking, the operation lists, the warehouse
     * and sign-delivery settings.
     */
    private PackOperationsPageAdapter.PagerActivity mListener;
    private boolean tryValidate = false;
    private boolean needReload = false;

    private static final int REQUEST_CODE_MOVE_PACKAGES = 1;
    public static final int RESULT_CODE_ALL_PACKAGES_DONE = 1;
    public static final int RESULT_CODE_HAVE_NOT_COMPLETED_PACKAGE = 2;
    public static final int RESULT_CODE_THERE_IS_NO_PACKAGES = 3;
    public static final int RESULT_CODE_TRANSFER_VALIDATED = 4;
    /**
     * Non-null only while the shipping information dialog is showing; onScan sends scanned codes
     * to it.
     */
    private Consumer<String> scanTrackingRefListener = null;

    /**
     * Starts from the auto-validate preference in onViewCreated. finishValidate flips it once, so
     * a picking with quality checks due is reloaded once before the screen closes.
     */
    private boolean finishValidateTransfer = false;

    /**
     * Packs the type, the picking and the auto-start flag into the arguments. The listener
     * parameter is not stored; onCreate takes the listener from the activity instead.
     */
    public static StockPickingDetailsFragment newInstance(StockPickingType type, StockPicking picking,
                                                          boolean isStartTransfer,
                                                          PackOperationsPageAdapter.PagerActivity listener) {
        StockPickingDetailsFragment fragment = new StockPickingDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_STOCK_PICKING_TYPE, type);
        b.putSerializable(ARG_PICKING, picking);
        b.putSerializable(ARG_START_TRANSFER, isStartTransfer);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Item ids taken from the host at the start of each transfer and handed to the transfer
     * screen.
     */
    private List<ErpId> initialStockPickingItems;

    private void setListener(PackOperationsPageAdapter.PagerActivity listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host activity must implement PagerActivity, otherwise this cast throws.
        mListener = (PackOperationsPageAdapter.PagerActivity) requireActivity();
        mStockPickingType = (StockPickingType) getArguments().getSerializable(ARG_STOCK_PICKING_TYPE);
        mPicking = (StockPicking) getArguments().getSerializable(ARG_PICKING);
        isStartTransfer = getArguments().getBoolean(ARG_START_TRANSFER, false);
        // Copies the host's picking and operation lists before the auto-start check below, which
        // needs mOperationsToTransfer.
        updateOperations();

        // Starts processing at once only when the caller asked for it and there is at least one
        // operation left to pick.
        if (isStartTransfer && mOperationsToTransfer != null && mOperationsToTransfer.size() > 0) {
            checkAssignedUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_stock_picking, container, false);
        ValueHelper.getDateToPutOdoo();
        return fragmentView;
    }

    /**
     * A long press on any of these text views copies its text to the clipboard and shows a toast
     * naming what was copied. The listener returns true so the long press is consumed.
     */
    private void setCopyToClipBoardListener(View... views) {
        for (View view : views) {
            view.setOnLongClickListener(v -> {
                if (v instanceof TextView) {
                    String text = ((TextView) v).getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(text, text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(v.getContext(), getString(R.string.copied, ((TextView) v).getText()), Toast.LENGTH_SHORT).show();
                }
                return true;
            });
        }
    }


    /**
     * Joins the text of every visible, non-empty text view, one per line, into a single clipboard
     * entry. For example, a visible date and a visible partner give "date\npartner\n". When
     * nothing qualifies, the clipboard is left unchanged and no toast is shown.
     */
    private void сopyDetailsToClipBoard(View... views) {

        StringBuilder sb = new StringBuilder();
        for (View view : views) {
            // Hidden views are skipped, so the copy matches what the user sees on the card.
            if (view instanceof TextView && !ValueHelper.isEmpty(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE)
                sb.append(((TextView) view).getText()).append("\n");
        }
        if (sb.length() == 0) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(sb.toString(), sb.toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCommentView = (TextView) view.findViewById(R.id.comment_view);
        mWarningView = (TextView) view.findViewById(R.id.warning_label);
        mAssignedView = (TextView) view.findViewById(R.id.assigned_view);
        mStateView = (TextView) view.findViewById(R.id.state_id_view);
        mCity = (TextView) view.findViewById(R.id.tv_city);
        mAccountView = view.findViewById(R.id.account_id_view);
        mTrackingRefView = view.findViewById(R.id.tracking_ref);
        mSameDayEligible = view.findViewById(R.id.same_day_eligible);
        tvPackCount = view.findViewById(R.id.tv_pack_count);
        tvVendorRef = view.findViewById(R.id.tv_vendor_ref);
        tvWaveNumber = view.findViewById(R.id.tv_wave);
        tvAvailability = view.findViewById(R.id.tv_availability);
        ImageView copyDetailsToClipboard = view.findViewById(R.id.copy_details_to_clipboard);
        // The argument fields are read when the icon is clicked, not now, so views found later in
        // initCard are included.
        copyDetailsToClipboard.setOnClickListener(v -> сopyDetailsToClipBoard(tvAvailability, mPickingDate, mPickingPartner,
                tvRecipientName, tvOrderNr, mPickingDestination, mPickingSourceDocument, tvVendorRef, mPickingBackOrder,
                mPickingCarrier, mPickingWeight, mShippingWeight, mPickingPriority, mNumberSku, mNumberItems, tvPackCount,
                mAssignedView, mTrackingRefView, tvWaveNumber, mCommentView, mOperationCommentView,
                mCity, mStateView, mAccountView, mSameDayEligible, mPickerView, mCheckerView));
        mPickerView = view.findViewById(R.id.picker_id_view);
        mCheckerView = view.findViewById(R.id.checker_id_view);
        // Card views get the same long-press copy inside initCard, after they are found.
        setCopyToClipBoardListener(mPickerView, mCheckerView, mAssignedView, mStateView,
                mCity, mAccountView, mTrackingRefView, tvVendorRef, tvWaveNumber,
                tvAvailability, tvPackCount, mWarningView
        );
        mBtnCompleteTransfer = (Button) view.findViewById(R.id.btn_complete_transfer);
        mOperationCommentView = (TextView) view.findViewById(R.id.operation_comment_view);
        // Validation goes through checkPicking, which may first ask for shipping information.
        mBtnCompleteTransfer.setOnClickListener(v -> {
            Events.eventPickingDetails("validate");
            checkPicking();
        });
        mBtnSign = view.findViewById(R.id.btn_sign);
        mBtnSign.setOnClickListener(v -> signatureDialog());
        mBtnQualityChecks = view.findViewById(R.id.btn_quality_checks);
        mBtnQualityChecks.setOnClickListener(mQualityChecksListener);
        mBtnCheckAvailability = view.findViewById(R.id.btn_check_availability);

        mBtnStartTransfer = view.findViewById(R.id.btn_start_transfer);
        mBtnStartTransfer.setOnClickListener(v -> {
            Events.eventPickingDetails("start_transfer");
            checkAssignedUser();
        });

        mBtnPrint = view.findViewById(R.id.btn_print);
        mBtnPrint.setOnClickListener(v -> {
            Events.eventPickingDetails("print");
            // Prints a ZPL label for the picking id.
            new PrintHelper(mActivity).printZpl(mPicking.getId().longValue());
        });

        freightServiceLayout = view.findViewById(R.id.freight_service_layout);
        packageLayout = view.findViewById(R.id.package_layout);
        qtyPackageLayout = view.findViewById(R.id.qty_package_layout);

        //Redjepacket
        mBtnRedjepacket = view.findViewById(R.id.btn_redjepacket);
        // After the package count is set, the picking is reloaded and the label check runs on the
        // current picking.
        mBtnRedjepacket.setOnClickListener(v -> new SantKamHelper(getActivity(), mPicking)
                .setNumberOfPackages(() -> {
                    reloadAllData();
                    new PrintHelper(mActivity).checkPrintLabel(mPicking);
                }));

        mBtnReserve = view.findViewById(R.id.btn_reserve);
        // Reserves the pack operations, then reloads the whole picking.
        mBtnReserve.setOnClickListener(v -> new SantKamHelper(getActivity(), mPicking)
                .assignPackOperation(this::reloadAllData));

        freightServiceLayout = view.findViewById(R.id.freight_service_layout);
        packageLayout = view.findViewById(R.id.package_layout);
        qtyPackageLayout = view.findViewById(R.id.qty_package_layout);
        mBtnAddPackages = view.findViewById(R.id.btn_add_packages);

        mFreightServiceView = (EditText) view.findViewById(R.id.freight_service_view);
        mPackageView = (EditText) view.findViewById(R.id.package_view);
        mQtyPackageView = (EditText) view.findViewById(R.id.qty_view);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.package_input_view);
        textInputLayout.setHint(getString(R.string.package_qty));

        mFreightServiceView.setOnClickListener(v -> setFreightService());
        mPackageView.setOnClickListener(v -> setPackageList());
        mQtyPackageView.setOnClickListener(v -> dialogSetQty());

        packerLayout = (LinearLayout) view.findViewById(R.id.packer_layout);
        mPackerView = (EditText) view.findViewById(R.id.packer_view);
        mPackerView.setOnClickListener(v -> setPacker());

        // Refills the lists only if onCreate could not, for example when the host had no lists
        // yet.
        if (mOperationsToTransfer == null || mCompleteOperations == null) {
            updateOperations();
        }

        // Hides the start button early. updateButton decides its final visibility later, in
        // onActivityCreated.
        if (ValueHelper.isEmpty(mOperationsToTransfer)) {
            mBtnStartTransfer.setVisibility(View.GONE);
        }

        initCard(view);
        // Later read by finishValidate and passed to the quality check dialog.
        finishValidateTransfer = ErpPreference.getAutoValidate(mActivity);
    }

    private void startAstirPackages(View view) {
        mActivity.startActivity(AstirPackagesActivity.newInstance(mActivity, mPicking));
    }

    @Override
    public void onScan(String code) {
        // Runs on the UI thread because the listener writes into a view of the shipping dialog.
        mActivity.runOnUiThread(() -> {
            if (scanTrackingRefListener != null) {
                scanTrackingRefListener.accept(code);
            }
        });
    }

    private void signatureDialog() {
        // Opens the signature dialog for this picking's id.
        SignatureDialogFragment.newInstance(mPicking.getId()).show(mActivity.getSupportFragmentManager(), "dialog");
    }

    private void initCard(View view) {
        mPickingDate = view.findViewById(R.id.textViewDate);
        mPickingPartner = view.findViewById(R.id.textViewPartner);
        mPickingDestination = view.findViewById(R.id.textViewDest);
        tvRecipientName = view.findViewById(R.id.tv_recipient_name);
        tvOrderNr = view.findViewById(R.id.tv_order_nr);
        mPickingBackOrder = view.findViewById(R.id.textViewBackOrder);
        mPickingSourceDocument = view.findViewById(R.id.textViewSourceDocument);
        mPickingCarrier = view.findViewById(R.id.textViewCarrier);
        mPickingWeight = view.findViewById(R.id.textViewWeight);
        mShippingWeight = view.findViewById(R.id.textViewShippingWeight);
        mPickingPriority = view.findViewById(R.id.textViewPriority);
        mNumberSku = view.findViewById(R.id.textViewSku);
        mNumberItems = view.findViewById(R.id.textViewItems);
        // Sets the card's elevation to zero.
        view.<CardView>findViewById(R.id.cardView).setCardElevation(0F);

        // The card fields are found only here, so this must run before updateCardData or the copy
        // icon reads them.
        setCopyToClipBoardListener(mPickingDate, mPickingPartner, mPickingDestination,
                tvRecipientName, tvOrderNr, mPickingBackOrder, mPickingSourceDocument, mPickingCarrier,
                mPickingWeight, mShippingWeight, mPickingPriority, mNumberSku, mNumberItems);
    }

    private void updateCardData(StockPicking picking) {
        String sourceDocument = picking.getSourceDocument();
        // Each optional field follows the same rule: hidden when empty, shown with its text
        // otherwise.
        if (ValueHelper.isEmpty(sourceDocument)) {
            mPickingSourceDocument.setVisibility(View.GONE);
        } else {
            mPickingSourceDocument.setVisibility(View.VISIBLE);
            mPickingSourceDocument.setText(sourceDocument);
        }

        if (ValueHelper.isEmpty(picking.getCarrier())) {
            mPickingCarrier.setVisibility(View.GONE);
        } else {
            mPickingCarrier.setVisibility(View.VISIBLE);
            mPickingCarrier.setText(picking.getCarrier().getValue());
        }

        if (ValueHelper.isEmpty(picking.getWeightWithUom())) {
            mPickingWeight.setVisibility(View.GONE);
        } else {
            mPickingWeight.setVisibility(View.VISIBLE);
            mPickingWeight.setText(getString(R.string.format_weight, picking.getWeightWithUom()));
        }

        if (ValueHelper.isEmpty(picking.getShippingWeightWithUom())) {
            mShippingWeight.setVisibility(View.GONE);
        } else {
            mShippingWeight.setVisibility(View.VISIBLE);
            mShippingWeight.setText(getString(R.string.format_shipping_weight, picking.getShippingWeightWithUom()));
        }

        // An UNKNOWN priority hides the label. When isV14AndHigher holds, a NORMAL priority is
        // drawn in red.
        if (picking.getPriority().equals(StockPicking.Priority.UNKNOWN)) {
            mPickingPriority.setVisibility(View.GONE);
        } else {
            mPickingPriority.setVisibility(View.VISIBLE);
            mPickingPriority.setText(picking.getPriority().getResource());
            if (ErpService.getInstance().isV14AndHigher() && picking.getPriority().equals(StockPicking.Priority.NORMAL)) {
                mPickingPriority.setTextColor(getResources().getColor(R.color.red_text));
            }
        }

        ErpIdPair dest = picking.getDestination();
        String destination = null;
        if (dest != null) {
            destination = dest.getValue();
        }
        // With the short-location preference on and a non-empty destination, only the part after
        // the last '/' is shown. Otherwise the full name is shown, or null when there is no
        // destination.
        mPickingDestination.setText(ErpPreference.showShortLocationName(mActivity)
                && !ValueHelper.isEmpty(destination) ? ValueHelper.substringAfterLast(destination, '/') : destination);

        ErpIdPair partner = picking.getPartner();
        if (picking.getPartner() != null) {
            mPickingPartner.setText(partner.getValue());
            mPickingPartner.setVisibility(View.VISIBLE);
        } else {
            mPickingPartner.setVisibility(View.GONE);
        }

        if (picking.getScheduledDatePicking() != null) {
            Object scheduledDate = ValueHelper.applyDateTimeTranslation(mActivity,
                    picking.getScheduledDatePicking(), ErpFieldType.DATE_TIME);
            mPickingDate.setText(scheduledDate.toString());
            mPickingDate.setVisibility(View.VISIBLE);
        } else {
            mPickingDate.setVisibility(View.GONE);
        }

        // The vendor reference comes from the host's purchase order, not from the picking. It is
        // hidden when there is none.
        if (mListener != null && mListener.getPO() != null && mListener.getPO().getVendorRef() != null) {
            tvVendorRef.setText(mListener.getPO().getVendorRef());
        } else {
            tvVendorRef.setVisibility(View.GONE);
        }


        if (picking.getBackOrder() != null) {
            mPickingBackOrder.setText(picking.getBackOrder().getValue());
            mPickingBackOrder.setVisibility(View.VISIBLE);
        } else {
            mPickingBackOrder.setVisibility(View.GONE);
        }

        if (mListener != null) {
            int pSku = mListener.getProductSku();
            float pItems = mListener.getProductItems();
            // Item and SKU counts come from the host. Zero hides the line instead of showing "0".
            if (pItems != 0) {
                mNumberItems.setText(getString(R.string.number_item, ValueHelper.floatToString(pItems)));
                mNumberItems.setVisibility(View.VISIBLE);
            } else {
                mNumberItems.setVisibility(View.GONE);
            }

            if (pSku != 0) {
                mNumberSku.setText(getString(R.string.number_sku, ValueHelper.floatToString(pSku)));
                mNumberSku.setVisibility(View.VISIBLE);
            } else {
                mNumberSku.setVisibility(View.GONE);
            }

            // Counts operations that carry a package level in both lists. For example, two pending
            // and one done, each with a package level, give "3". A count of zero hides the label.
            mPackCount = 0;
            if (mOperationsToTransfer != null) {
                for (StockMoveAdapter.ListItem listItem : mOperationsToTransfer) {

                    if (listItem.getPackageLevel() != null) {
                        mPackCount++;
                    }
                }
            }
            if (mCompleteOperations != null) {
                for (StockMoveAdapter.ListItem listItem : mCompleteOperations) {

                    if (listItem.getPackageLevel() != null) {
                        mPackCount++;
                    }
                }
            }
            if (mPackCount != 0) {
                tvPackCount.setText(getString(R.string.number_of_packages, mPackCount));
                tvPackCount.setVisibility(View.VISIBLE);
            } else {
                tvPackCount.setVisibility(View.GONE);

            }
        }

    }

    public void updateButton() {
        // Both buttons start hidden; the state checks below turn them back on.
        mBtnCompleteTransfer.setVisibility(View.GONE);
        mBtnStartTransfer.setVisibility(View.GONE);
        if (StockPickingState.isStateReady(mPicking.getState())) {
            // In a ready picking, validation is offered when nothing is left to pick. For example,
            // with 0 pending and 0 done the start button stays hidden and the complete button
            // shows, unless quality_check_todo is present and true.
            boolean incompleteTransfer = ValueHelper.isEmpty(mOperationsToTransfer);
            if (!ValueHelper.isEmpty(mOperationsToTransfer)) {
                mBtnStartTransfer.setVisibility(View.VISIBLE);
            }

                if (!ValueHelper.isEmpty(mCompleteOperations)) {
                    mBtnStartTransfer.setText(R.string.label_continue_transfer);
                } else {
                    mBtnStartTransfer.setText(R.string.label_start_transfer);
                }

            // The quality flag is only applied when the record has that field.
            if (mPicking.contains("quality_check_todo"))
                incompleteTransfer &= !mPicking.getBooleanValue("quality_check_todo");
            mBtnCompleteTransfer.setVisibility(incompleteTransfer ? View.VISIBLE : View.GONE);

            // If we already have processed operations, we allow validating transfer
            if (!ValueHelper.isEmpty(mCompleteOperations)) {
                mBtnCompleteTransfer.setVisibility(View.VISIBLE);
            }
        }

        // A confirmed picking always shows the complete button, whatever the lists hold.
        if (StockPickingState.CONFIRMED.equals(mPicking.getState())) {
            mBtnCompleteTransfer.setVisibility(View.VISIBLE);
        }
        // isV10 servers never show the availability button.
        if (!ErpService.getInstance().isV10()) {
            // Shown when the picking asks for it or is partially available, or when it has no pack
            // operations yet and is assigned, confirmed or partially available.
            if ((mPicking.isShowCheckAvailibility() || mPicking.getState().equals(StockPickingState.PARTIALLY_AVAILABLE))
                    || (!mPicking.packOperationExist()
                        && Arrays.asList(StockPickingState.ASSIGNED, StockPickingState.CONFIRMED, StockPickingState.PARTIALLY_AVAILABLE).contains(mPicking.getState()))) {
                mBtnCheckAvailability.setVisibility(View.VISIBLE);
            mBtnCheckAvailability.setText(R.string.check_availability);
            mBtnCheckAvailability.setOnClickListener(v -> {
                    Events.eventPickingDetails("check_availability");
                checkAvailability();
            });
            } else {
                mBtnCheckAvailability.setVisibility(View.GONE);
            }
        } else {
            mBtnCheckAvailability.setVisibility(View.GONE);
        }

        // Runs after the availability logic so it wins: the same button is relabelled and wired to
        // confirmTransfer.
        if (mPicking.isShowMarkAsTodo()) {
            mBtnCheckAvailability.setVisibility(View.VISIBLE);
            mBtnCheckAvailability.setText(R.string.mark_as_todo);
            mBtnCheckAvailability.setOnClickListener(v -> {
                Events.eventPickingDetails("mark_as_done");
                confirmTransfer();
            });
        }

        // Sign delivery is a host setting. Invalidating the menu lets the activity rebuild its
        // menu items from the new state.
        mBtnSign.setVisibility(mListener.isEnabledSignDelivery() ? View.VISIBLE : View.GONE);
        mActivity.invalidateOptionsMenu();
    }

    private void hideShowPackageAndFreightButton(boolean isCanSetData) {
        updateAstirFields();
        isCanSetData = isCanSetData && mStockPickingType.getPickingTypeCode().equals(StockPickingCode.OUTGOING);
        freightServiceLayout.setVisibility(isCanSetData ? View.VISIBLE : View.GONE);
        packageLayout.setVisibility(isCanSetData ? View.VISIBLE : View.GONE);
        qtyPackageLayout.setVisibility(isCanSetData ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener mQualityChecksListener = v -> actionCheckQuality();

    private void validateTransfer() {
        Events.eventPickingDetails("auto_validate");
        performValidate();
    }

    private void performValidate() {
        // Settings are taken per warehouse and picking type. The service calls finishValidate on
        // success and cancelValidate otherwise.
        WHTransferSettings settings = WHTransferSettings.getInstance(requireContext(),
                mListener.getWarehouse(), mStockPickingType);
        WarehouseService.shared().validateTransferStatus(mActivity, mPicking, settings, this::finishValidate, this::cancelValidate);
    }

    private void finishValidate() {
        // First success with quality checks due and the flag false: reload the picking and flip
        // the flag. The next success, or any success with no checks due, closes the screen.
        if (mPicking.getBooleanValue("quality_check_todo") && !finishValidateTransfer) {
            reloadAllData();
            finishValidateTransfer = !finishValidateTransfer;
        } else {
            returnToPickingList();
        }
    }

    private void returnToPickingList() {
        Toast.makeText(mActivity, getString(R.string.transfer_has_been_validated, mPicking.getName()), Toast.LENGTH_SHORT).show();
        // The result code tells the caller that this picking was validated.
        mActivity.setResult(RESULT_CODE_TRANSFER_VALIDATED);
        mActivity.finish();
    }

    private void cancelValidate() {
        if (mListener != null) {
            mListener.cancelValidate();
        }
    }

    private void checkAssignedUser() {
        // Only the isV13 branch checks the responsible user first; other versions start the
        // transfer straight away.
        if (ErpService.getInstance().isV13()) {
            if (mPicking.getResponsibleUser() == null) {
                assingUser(this::startTransfer);
            } else {
                compareUser(mPicking.getResponsibleUser(), this::startTransfer);
            }
        } else {
            startTransfer();
        }
    }

    private void compareUser(ErpIdPair user, Runnable callback) {
        // A matching user starts at once. For another user, a confirm dialog names them, and Yes
        // reassigns the picking to the current user and then runs startTransfer.
        if (isCompareUser(user)) {
            callback.run();
        } else {
            confirmAssignNewUserDialog(user.getValue(), this::startTransfer);
        }
    }

    private boolean isCompareUser(ErpIdPair user) {
        // The session user id is wrapped in an ErpId so it can be compared with the pair's key.
        ErpId id = ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId());
        return user.getKey().equals(id);
    }

    protected void checkAvailability() {
        // Recomputes pack operations only in the assigned, confirmed or partially available
        // states; in any other state the click does nothing. A success reloads the picking.
        if (mPicking.getState().equals(StockPickingState.ASSIGNED) || mPicking.getState().equals(StockPickingState.CONFIRMED) || mPicking.getState().equals(StockPickingState.PARTIALLY_AVAILABLE)) {
            ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_recompute_pack_ops, mActivity);
            WarehouseService.shared().recomputePackOperations(mPicking.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                @Override
                public void onSuccess(ErpBaseResponse response) {
                    reloadAllData();
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(progressDialog);
                }
            });
        }
    }

    public void confirmTransfer() {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        // The success handler is empty; the reload happens in onFinish.
        WarehouseService.shared().confirmTransfer("stock.picking", mPicking.getId(), new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(progressDialog);
                // Reloads even when confirmation fails, so the screen shows the server's current
                // state.
                reloadAllData();
            }
        });
    }

    private void assingUser(Runnable callback) {
        ErpRecord record = new ErpRecord();
        String field = null;

        // user_id is the only field written, and only under isV13.
        if (ErpService.getInstance().isV13()) {
            field = "user_id";
        }
        // With no field to write, the callback runs without any server call.
        if (ValueHelper.isEmpty(field)) {
            callback.run();
            return;
        }
        // Assigns the current session user.
        record.put(field, ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()));
        updateStockPicking(record, callback);
    }

    private void updateStockPicking(final ErpRecord erpRecord, final Runnable callback) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.assign_user, mActivity);
        // Writes the record to this picking. The callback, for example startTransfer, runs only on
        // success.
        ErpService.getInstance().getDataService()
                .updateModel(erpRecord, mPicking.getId(), "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        // The next step starts before the progress dialog is hidden; onFinish
                        // hides it as well.
                        callback.run();
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true);
    }

    private void confirmAssignNewUserDialog(String currentUserName, Runnable callback) {
        // The message names the user who currently holds the picking. No leaves everything
        // unchanged.
        String message = getString(R.string.main_assign_user_message, currentUserName);
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setOkAction(R.string.toggle_yes, () -> assingUser(callback))
                .setNegativeAction(R.string.toggle_no, () -> {
                })
                .show();
    }

    private void startTransfer() {
        // Taken fresh on each start, so the transfer screen gets the host's latest item ids.
        initialStockPickingItems = mListener.getInitialStockPickingItemIds();

        // Suggest-next-product mode opens the transfer screen for the first pending operation here
        // instead of through WarehouseService.
        if (((StockPickingDetailsActivity)getActivity()).getSuggestNextProduct()) {
            // With nothing pending, the activity is asked to suggest a product instead.
            if (ValueHelper.isEmpty(mOperationsToTransfer)) {
                ((StockPickingDetailsActivity)getActivity()).suggestNextProduct(new Intent(), false);
            } else {
                Intent intent = null;
                // Only the first pending operation is used; it may hold a pack operation, a
                // package level, or both.
                PackOperation item = mOperationsToTransfer.get(0).getPackOperation();
                StockPackageLevel stockPackageLevel = mOperationsToTransfer.get(0).getPackageLevel();
                // With isV11AndHigher and an operation that has id arrays, the transfer opens on
                // those ids, together with the ids already done.
                if (ErpService.getInstance().isV11AndHigher() && item != null && item.getId() != null && item.getPackOperationIdsOdoo11() != null && item.getPackOperationIdsOdoo11().length > 0) {
                    intent = WarehouseTransferActivity.newInstance11(requireActivity(), mStockPickingType, mPicking, item.getPackOperationIdsOdoo11(), getCompletePackOperationIds(), false, initialStockPickingItems);
                } else if (ErpService.getInstance().isV11AndHigher() && stockPackageLevel != null) {
                    intent = WarehouseTransferActivity.newInstance11(requireActivity(), mStockPickingType, mPicking, stockPackageLevel, false, false, false, initialStockPickingItems);
                } else if (item != null) {
                    intent = WarehouseTransferActivity.newInstance(requireActivity(), mStockPickingType, mPicking, item.getId(), false, initialStockPickingItems);
                }
                // Done or canceled pickings, or a row matching no case, start nothing. The
                // activity launches with request code 2, so the activity receives the result.
                if (!mPicking.isCanceled() && !mPicking.isDone() && intent != null) {
                    getActivity().startActivityForResult(intent, 2);
                }
            }
        } else {
            // The normal path lets WarehouseService open the transfer flow.
            WarehouseService.startTransfer(mActivity, mStockPickingType, mPicking, initialStockPickingItems);
        }
    }

    private ArrayList<Long> getCompletePackOperationIds() {
        return WarehouseService.shared().getCompletePackOperationIds(mCompleteOperations);
    }

    public void checkPicking() {
        // The shipping prompt appears only when the output-zone setting asks for it and the
        // picking is outgoing.
        if (isCheckShippingInformation() && mStockPickingType.getPickingTypeCode().equals(StockPickingCode.OUTGOING)) {
            showShippingInformationDialog(this::validateTransfer);
        } else {
            validateTransfer();
        }
    }

    public boolean isCheckShippingInformation() {
        // Reads the setting for the output zone, whatever this picking's type is.
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.OUTPUT).isCheckShippingInformation();
    }

    private void showShippingInformationDialog(Runnable callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View layout = LayoutInflater.from(requireContext())
                .inflate(R.layout.edit_shipping_information_dialog, null);
        builder.setView(layout);
        EditText carrierView = layout.findViewById(R.id.et_1);
        EditText trackingRefView = layout.findViewById(R.id.et_2);
        // Holders that the lambdas below can write to; each stays null until the user picks a
        // carrier or edits the tracking reference.
        AtomicReference<Object> carrierId = new AtomicReference<>();
        AtomicReference<String> trackingRef = new AtomicReference<>();
        if (mPicking.getCarrier() != null)
            carrierView.setText(mPicking.getCarrier().getValue());
        // Prefilled before the watcher is added, so the current tracking reference is not written
        // back unless the user edits it.
        trackingRefView.setText(mPicking.getTrackingRef());
        // Picking a delivery carrier records its id and shows its display name.
        carrierView.setOnClickListener(v -> ModelPickerDialogFragment.newInstance("delivery.carrier")
                .setSinglePickerListener(carrier -> {
                    carrierId.set(carrier.getId());
                    carrierView.setText(carrier.getDisplayName());
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog"));
        trackingRefView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                trackingRef.set(s.toString());
            }
        });


        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Only changed values are written. If nothing changed, validation continues without a
            // server call.
            if (carrierId.get() != null || trackingRef.get() != null) {
                ErpRecord record = new ErpRecord();
                if (trackingRef.get() != null)
                    record.put("carrier_tracking_ref", trackingRef.get());
                if (carrierId.get() != null)
                    record.put("carrier_id", carrierId.get());
                updateShippingInfo(record, callback);
            } else {
                callback.run();
            }
        });

        // While the dialog is open, scans fill the tracking field through onScan.
        scanTrackingRefListener = trackingRefView::setText;
        // Key events go to the tracking field, so keyboard-style scanner input lands there as
        // well.
        builder.setOnKeyListener((dialog, keyCode, event) -> trackingRefView.dispatchKeyEvent(event));

        // Clearing the listener on dismiss stops later scans from writing into the closed dialog.
        builder.setOnDismissListener(dialog -> scanTrackingRefListener = null);
        builder.show();
    }

    private void updateShippingInfo(ErpRecord record, Runnable callback) {
        // Validation, the callback, continues only after the write succeeds; on failure it does
        // not run.
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                callback.run();
            }
        });
    }

    public void validatePicking() {
        // Sets needReload, so the cancel actions of the freight and package prompts refresh the
        // picking. refreshUI clears it again.
        needReload = true;
        checkPicking();
    }

    private void dialogSetShipping() {
        DialogUtil.confirmDialog(mActivity).setTitle(R.string.set_freight_service_title)
                .setMessage(R.string.set_freight_service_mess)
                .setOkAction(this::setFreightService)
                .setNegativeAction(() -> {
                    // Cancelling the prompt drops the pending validation attempt.
                    tryValidate = false;
                    if (needReload) {
                        refreshPicking();
                    }
                }).show();
    }

    private void dialogSetPackage() {
        DialogUtil.confirmDialog(mActivity).setTitle(R.string.set_package_title)
                .setMessage(R.string.set_package_mess)
                .setOkAction(this::setPackageList)
                .setNegativeAction(() -> {
                    tryValidate = false;
                    if (needReload) {
                        refreshPicking();
                    }
                }).show();
    }

    private void dialogSetQty() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.new_lot_dialog, null);
        builder.setView(dialogView);

        final EditText lotName = (EditText) dialogView.findViewById(R.id.lot_name_text_view);
        lotName.setVisibility(View.GONE);
        final EditText quantityView = (EditText) dialogView.findViewById(R.id.lot_quantity_text_view);
        quantityView.setText("");
        quantityView.setSelectAllOnFocus(true);
        // Prefilled with the current package quantity; select-all-on-focus lets a new number
        // replace it.
        quantityView.setText(String.valueOf(mPicking.getPackageQty()));
        quantityView.setInputType(InputType.TYPE_CLASS_NUMBER);

        builder.setTitle(getString(R.string.label_set_qty));

        // Add action buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Accepts only a positive whole number. For example, "3" saves 3, "0"
                        // shows the correct-data toast, and "abc" or a value past the int range
                        // throws and reaches the same toast.
                        if (quantityView.getText().length() > 0 && (Integer.valueOf(quantityView.getText().toString()) > 0)) {
                            applyPackageQty(Integer.valueOf(quantityView.getText().toString()));
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.correct_data), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.correct_data), Toast.LENGTH_SHORT).show();
                    }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so only OK or Cancel closes it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    private void setFreightService() {
        // Clears the flag before the picker opens, so the pick is stored as the freight service.
        isPackageList = false;
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("starshipit.shipping");
        dialog.setModelPickerListener(this);
        dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    private void setPackageList() {
        // Sets the flag so pickedSingleModel stores the pick as the package.
        isPackageList = true;
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("starshipit.package");
        dialog.setModelPickerListener(this);
        dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    private void setPacker() {
        isPackageList = true;
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("res.users");
        dialog.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair erpIdPair) {
                ErpRecord record = new ErpRecord();
                // The user id goes into packer_user_id_1, and the picking is refreshed after the
                // service applies it.
                record.put("packer_user_id_1", erpIdPair.getKey());
                WarehouseService.shared().applyUser(mActivity, mPicking, record, ()->refreshPicking());
            }

            @Override
            public void pickedMultiple(List<ErpIdPair> pickedRecords) {

            }
        });
        dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, because updateCardData and setState read from it.
        updateUI();
    }

    private void updateUI() {
        updateCardData(mPicking);
        String comment = mPicking.getComment();
        String operationComment = mPicking.getOperationComment();
        mPicking.getPartner();
        mPicking.getAssignedUser();
        ErpIdPair responsibleUser = mPicking.getResponsibleUser();
        // Pulls the host's latest lists before updateButton reads them below.
        updateOperations();

        if (!ValueHelper.isEmpty(comment)) {
            mCommentView.setText(getString(R.string.format_comment, comment));
            mCommentView.setVisibility(View.VISIBLE);
        } else {
            mCommentView.setVisibility(View.GONE);
        }

        if (!ValueHelper.isEmpty(operationComment)) {
            mOperationCommentView.setText(getString(R.string.format_operation_comment, operationComment));
            mOperationCommentView.setVisibility(View.VISIBLE);
        } else {
            mOperationCommentView.setVisibility(View.GONE);
        }


        if (responsibleUser != null && responsibleUser.getValue() != null) {
            mAssignedView.setText(responsibleUser.getValue());
            mAssignedView.setVisibility(View.VISIBLE);
        } else {
            mAssignedView.setVisibility(View.GONE);
        }

        // The tracking reference is only turned on here, never hidden.
        if (!ValueHelper.isEmpty(mPicking.getTrackingRef())) {
            mTrackingRefView.setVisibility(View.VISIBLE);
            mTrackingRefView.setText(mPicking.getTrackingRef());
        }

        mSameDayEligible.setVisibility(mPicking.isSameDayEligible() ? View.VISIBLE : View.GONE);

        // Customer state, city and account come from the host activity, not from the picking.
        setState();
        updateButton();

        // Focus on the start button lets the Enter key reach it.
        if (mBtnStartTransfer != null) {
            mBtnStartTransfer.requestFocus();
        }

        // Runs last; it may reopen the quality check dialog.
        updateQualityCheck();
    }

    private void updateAmtech() {
        if (mPicking.getOpMoveType() != null && mPicking.getOpMoveType().equals("out")) {
            packerLayout.setVisibility(View.VISIBLE);
            if (mPicking.getPackerUser() != null) {
                mPackerView.setText(mPicking.getPackerUser().getValue());
            }
        }
        if (mPicking.getPickerUser() != null) {
            mPickerView.setText(getString(R.string.picker, mPicking.getPickerUser().getValue()));
            mPickerView.setVisibility(View.VISIBLE);
        } else {
            mPickerView.setVisibility(View.GONE);
        }
        if (mPicking.getCheckerUser() != null) {
            mCheckerView.setText(getString(R.string.checker, mPicking.getCheckerUser().getValue()));
            mCheckerView.setVisibility(View.VISIBLE);
        } else {
            mCheckerView.setVisibility(View.GONE);
        }
    }

    /**
     * The host activity reloads the picking and the lists.
     */
    private void reloadAllData() {
        ((StockPickingDetailsActivity) mActivity).loadPicking();
    }

    private void updateAstirFields() {
        ErpIdPair packageObj = mPicking.getPackageId();
        ErpIdPair freightService = mPicking.getShippingId();

        if (freightService != null) {
            mFreightServiceView.setText(freightService.getValue());
        } else {
            mFreightServiceView.setText("");
        }
        if (packageObj != null) {
            mPackageView.setText(packageObj.getValue());
            textInputLayout.setHint(getString(R.string.package_qty));
        } else {
            textInputLayout.setHint(getString(R.string.get_package));
        }
        if (mPicking.getPackageQty() != 0) {
            mQtyPackageView.setText(String.valueOf(mPicking.getPackageQty()));
        }
    }

    private void setState() {
        // Does nothing unless hosted by StockPickingDetailsActivity.
        if (getActivity() instanceof StockPickingDetailsActivity) {
            Customer customer = ((StockPickingDetailsActivity) getActivity()).getCustomer();
            if (customer != null) {
                if (customer.getState() != null) {
                    mStateView.setText(getString(R.string.format_state, customer.getState().getValue()));
                    mStateView.setVisibility(View.VISIBLE);
                } else {
                    mStateView.setVisibility(View.GONE);
                }
                if (customer.getCity() != null && !customer.getCity().isEmpty()) {
                    mCity.setText(getString(R.string.format_city, customer.getCity()));
                    mCity.setVisibility(View.VISIBLE);
                } else {
                    mCity.setVisibility(View.GONE);
                }
            } else {
                mStateView.setVisibility(View.GONE);
                mCity.setVisibility(View.GONE);
            }
            String account = ((StockPickingDetailsActivity) getActivity()).getAccount();
            if (!ValueHelper.isEmpty(account)) {
                // The account name is coloured by the first keyword it contains and is black
                // otherwise.
                int accountColor = getResources().getColor(R.color.black);
                if (account.toLowerCase().contains("astir")) {
                    accountColor = getResources().getColor(R.color.red_text);
                } else if (account.toLowerCase().contains("footmedics")) {
                    accountColor = getResources().getColor(R.color.purple);
                } else if (account.toLowerCase().contains("axis")) {
                    accountColor = getResources().getColor(R.color.dark_green);
                }
                // toHexString gives eight hex digits for an opaque colour, and substring(2) drops
                // the alpha pair. For example, 0xFF112233 becomes "112233" for the HTML colour.
                mAccountView.setText(Html.fromHtml(getString(R.string.format_account, Integer.toHexString(accountColor).substring(2), account)));
                mAccountView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the package-moving screen decide whether there is anything left to start.
        if (requestCode == REQUEST_CODE_MOVE_PACKAGES) {
            if (resultCode == RESULT_CODE_ALL_PACKAGES_DONE) {
                mBtnStartTransfer.setVisibility(View.GONE);
            } else if (resultCode == RESULT_CODE_HAVE_NOT_COMPLETED_PACKAGE) {
                mBtnStartTransfer.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateQualityCheck() {
        // Without a picking or a button, nothing can be shown, so the in-progress state is reset.
        qualityChecks = true;
        if (mPicking == null || mBtnQualityChecks == null) {
            qualityCheckInProgress = false;
            return;
        }
        // Hidden when no check is due or the picking is done.
        if (!mPicking.isCheckTodo() || mPicking.getState().equals(StockPickingState.DONE)) {
            qualityCheckInProgress = false;
            mBtnQualityChecks.setVisibility(View.GONE);
        } else {
            mBtnQualityChecks.setVisibility(View.VISIBLE);
            // Checks that were still open before this re-render are shown again.
            if (qualityCheckInProgress) {
                actionCheckQuality();
            }
        }
    }

    private void refreshPicking() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        // Loads only this picking, with the model's field list; the response holds one record,
        // which is read at index 0.
        dataService.loadModelData("stock.picking", Collections.singleton(mPicking.getId()),
                StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        DialogUtil.hideDialog(dialog);
                        mPicking = new StockPicking(response.getResult().get(0));
                        // The host gets the new picking before the re-render, because updateUI
                        // calls updateOperations, which reads the picking back from the host.
                        mListener.setPicking(mPicking);
                        updateUI();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    public void actionCheckQuality() {
        // Set before the dialog shows, so re-renders triggered by the dialog reopen it.
        qualityCheckInProgress = true;
        // Passing the auto-validate flag lets the dialog know whether validation follows the
        // checks.
        QualityCheckDialogFragment fragment =
               QualityCheckDialogFragment.newInstance(mPicking.getId(), finishValidateTransfer);
        fragment.setCallback(new QualityCheckDialogFragment.CalbackListener() {
            @Override
            public void onUpdatePicking(boolean action) {
                // Reloads only while attached, because the callback can arrive after the fragment
                // has been removed.
                if (isAdded()) {
                    reloadAllData();
                }
            }

            @Override
            public void onFail() {
                if (isAdded()) {
                    reloadAllData();
                }
            }

            @Override
            public void onCancelAction() {
            }
        });
        fragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter pressed down acts like a tap on the start button, but only while that button is
        // visible. The event is consumed in that case.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                mBtnStartTransfer != null && mBtnStartTransfer.getVisibility() == View.VISIBLE) {
            mBtnStartTransfer.callOnClick();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    public void refreshUI() {
        // Clears needReload, then re-reads the host state and redraws everything.
        needReload = false;
        updateOperations();
        updateUI();
    }

    private void applyFreightService(ErpId shipId) {
        ErpRecord record = new ErpRecord();
        // Writes one field and refreshes the picking on success. applyPackage and applyPackageQty
        // work the same way, each with its own field.
        record.put("starshipit_shipping_id", shipId);
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        DialogUtil.hideDialog(dialog);
                        refreshPicking();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    private void applyPackage(ErpId shipId) {
        ErpRecord record = new ErpRecord();
        record.put("starshipit_package_id", shipId);
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        DialogUtil.hideDialog(dialog);
                        refreshPicking();
                    }
                }, true);
    }

    private void applyPackageQty(int qty) {
        ErpRecord record = new ErpRecord();
        record.put("starshipit_package_qty", qty);
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        DialogUtil.hideDialog(dialog);
                        refreshPicking();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    @Override
    public void pickedSingleModel(ErpIdPair erpIdPair) {
        // Both freight and package pickers use this fragment as listener; the flag set when the
        // picker opened chooses the field.
        if (isPackageList) {
            applyPackage(erpIdPair.getKey());
        } else {
            applyFreightService(erpIdPair.getKey());
        }
    }

    @Override
    public void pickedMultiple(List<ErpIdPair> pickedRecords) {
        // The multiple-pick callback only redraws from the host state, and only while attached.
        if (isAdded()) {
            updateOperations();
            updateUI();
        }
    }

    private void updateOperations() {
        if (mListener != null) {
            // Replaces the local picking only when the host has one, so a null from the host keeps
            // the argument copy.
            if (mListener.getPicking(null) != null) {
                mPicking = mListener.getPicking(null);
            }
            // Each list is taken from the host as it stands; either may be null, and the readers
            // check for that.
            mCompleteOperations = mListener.getDoneOperations();
            mOperationsToTransfer = mListener.getOperationsToPick();
        }
    }

}
