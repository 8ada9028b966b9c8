/*
 * Shows a full-screen filter dialog for stock picking lists and writes the user's choices into a
 * StockPickingFilter that the caller supplies. A newInstance factory sets the mode: putaway,
 * manufacturing, package management, checking, or the plain operation list. onCreate reads those
 * flags, and onCreateView shows and fills only the sections that the mode and the server version
 * call for. Single-value pickers and the location, carrier and partner-tag lists write into the
 * shared filter at once. Dates wait in fields and tag checks wait in the TagViews until Apply runs
 * applyFilter, may save a favorite, notifies the listener and dismisses.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.ShippingTeam;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.ui.warehouse.views.TagView;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StockPickingFilterDialogFragment extends DialogFragment{
    /**
     * Bundle keys that the newInstance factories write and onCreate reads back, so each key's
     * value must stay the same in both places.
     */
    protected static final String ARG_PICKING_TYPE =
            "OperationListFragment.ARG_PICKING_TYPE";
    protected static final String ARG_PICKING_TYPES =
            "OperationListFragment.ARG_PICKING_TYPES";
    protected static final String ARG_PUTAWAY_MENU = "ARG_PUTAWAY_MENU";
    protected static final String ARG_WAREHOUSE = "ARG_WAREHOUSE";
    protected static final String ARG_MANUFACTURING = "ARG_MANUFACTURING";
    protected static final String ARG_PACKAGE_MANAGEMENT = "ARG_PACKAGE_MANAGEMENT";
    protected static final String ARG_CHECKING_MODE = "ARG_CHECKING_MODE";

    private Toolbar toolbar;
    private RelativeLayout locationContainer;
    private LinearLayout operationsTypeLayout;
    private LinearLayout locationLayout;
    private LinearLayout statusLayout;
    private LinearLayout scheduledDateLayout;
    private LinearLayout warehouseLayout;
    private LinearLayout extraLayout;
    private LinearLayout additionLayout;
    private TextView textViewSourceLocation;
    private TextView textViewSourceLocationLabel;
    private TextView textViewPickingDate;
    private TextView textViewPickingDeadline;
    private TextView tvReservationState;
    private TextView tvPickingCompany;
    private TagView tagOperationsType;
    private TagView tagState;
    private TagView tagWarehouse;
    private TagView tagAdditionally;
    private TagView tagAssigned;
    private TagView tagToday;
    private TagView tagAssignee;
    private TagView tagExtra;
    private TagView tagShippingTeam;
    private Switch favoriteSwitch;
    private LinearLayout containerShippingTeam;
    private LinearLayout containerAssignee;
    /**
     * The hosting activity, captured in onCreate; the multi-select and date dialogs are shown on
     * its support fragment manager rather than on the parent fragment manager.
     */
    private FragmentActivity stockPickingListActivity;
    /**
     * Both assignee items are set only by initAssignee, which runs only under the custom-behavior
     * branch; otherwise they stay null when getAssigned passes them on.
     */
    private FilterItem myAssignee;
    private FilterItem unAssigned;
    private ImageView imageClearLocation;
    private ImageView imageClearDate;
    private ImageView ivReservationState;
    private ImageView ivClearProductFilter;
    private ImageView ivClearCompany;
    private ImageView ivClearDeadLine;
    private ImageView ivClearPartner;
    private ImageView ivClearCarrier;
    private ImageView ivClearPartnerTag;
    private LinearLayout partnerLayout;
    private TextView tvPartnerTitle;
    private TextView tvPartner;
    private TextView tvPartnerTagTitle;
    private TextView tvPartnerTag;
    private TextView tvCarrierTitle;
    private TextView tvCarrier;
    private TextView tvPickingProduct;
    private RelativeLayout reservationStateContainer;
    private RelativeLayout companyContainer;
    private RelativeLayout productFilterContainer;
    private RelativeLayout deadLineContainer;

    private UpdateStockPickingListener mListener;
    private DismissDialogListener mDismissListener;
    /**
     * The caller's filter object, not a copy: every setter call made here changes the object the
     * list screen holds, even when the dialog is closed without Apply.
     */
    private StockPickingFilter mStockPickingFilter;
    private boolean isHaveFilter = false;
    private List<StockPickingType> mPickingTypes;
    private StockPickingType mCurrentPickingType;
    private boolean isPutawayMenu;
    /**
     * Pending date choices, kept apart from the filter until applyFilter copies them in; each
     * clear icon nulls its field so Apply then stores no date.
     */
    private Date deadLineFilter;
    private Warehouse warehouse;
    private boolean isManufacturing;
    private boolean isPackageMenagement;
    private boolean isCheckingMode;
    private Date dateFilter;

    /**
     * Passes only the current picking type; onCreate reads that type only when a picking-type list
     * is also present, so with this factory mCurrentPickingType stays null.
     */
    public static StockPickingFilterDialogFragment newInstance(StockPickingType currentPickingType) {
        StockPickingFilterDialogFragment fragment = new StockPickingFilterDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PICKING_TYPE, currentPickingType);
        fragment.setArguments(args);
        return fragment;
    }

    public static StockPickingFilterDialogFragment newInstance(boolean isManufacturing) {
        StockPickingFilterDialogFragment fragment = new StockPickingFilterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MANUFACTURING, isManufacturing);
        fragment.setArguments(args);
        return fragment;
    }

    public static StockPickingFilterDialogFragment newInstance(boolean isPutawayMenu, Warehouse warehouse) {
        StockPickingFilterDialogFragment fragment = new StockPickingFilterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PUTAWAY_MENU, isPutawayMenu);
        args.putSerializable(ARG_WAREHOUSE, warehouse);
        fragment.setArguments(args);
        return fragment;
    }

    public static StockPickingFilterDialogFragment newInstance(StockPickingType currentPickingType,  List<StockPickingType> arrayList) {
        StockPickingFilterDialogFragment fragment = new StockPickingFilterDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PICKING_TYPE, currentPickingType);
        // The list is copied into an ArrayList because the Bundle stores it with putSerializable
        // and needs a Serializable list.
        args.putSerializable(ARG_PICKING_TYPES, new ArrayList<>(arrayList));
        fragment.setArguments(args);
        return fragment;
    }

    public static StockPickingFilterDialogFragment newInstance(boolean isPackageManagement, List<StockPickingType> arrayList) {
        StockPickingFilterDialogFragment fragment = new StockPickingFilterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PACKAGE_MANAGEMENT, isPackageManagement);
        args.putSerializable(ARG_PICKING_TYPES, new ArrayList<>(arrayList));
        fragment.setArguments(args);
        return fragment;
    }

    public static StockPickingFilterDialogFragment newInstance(List<StockPickingType> arrayList, boolean isCheckingMode) {
        StockPickingFilterDialogFragment fragment = new StockPickingFilterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CHECKING_MODE, isCheckingMode);
        args.putSerializable(ARG_PICKING_TYPES, new ArrayList<>(arrayList));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before Apply is pressed, since onOptionsItemSelected calls mListener.update()
     * with no null check.
     */
    public void setUpdateStockPickingListener(UpdateStockPickingListener listener) {
        this.mListener = listener;
    }

    public void setDismissListener(DismissDialogListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * Must be called before the dialog is shown; without it onCreateView dismisses at once.
     */
    public void setStockPickingFilter(StockPickingFilter mStockPickingFilter) {
        this.mStockPickingFilter = mStockPickingFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu put the Apply item into the toolbar that initToolbar makes the
        // activity's action bar.
        setHasOptionsMenu(true);
        if (ErpPreference.isContrastMode(getContext())) {
            // Style 0 is DialogFragment.STYLE_NORMAL; only the theme changes with the
            // contrast-mode preference.
            this.setStyle(0, R.style.BririzoMaterialThemeDark);
        } else {
            this.setStyle(0, R.style.BririzoMaterialTheme);
        }
        // The current picking type is read only together with the list, so both arrive from the
        // factory that takes a type and a list.
        if (getArguments() != null && getArguments().getSerializable(ARG_PICKING_TYPES) != null) {
            mPickingTypes = (List<StockPickingType>) getArguments().getSerializable(ARG_PICKING_TYPES);
            mCurrentPickingType = (StockPickingType) getArguments().getSerializable(ARG_PICKING_TYPE);
        }
        // Missing boolean keys read as false, so each factory turns on at most the one mode it was
        // given.
        if (getArguments() != null) {
            isPutawayMenu = getArguments().getBoolean(ARG_PUTAWAY_MENU);
            warehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE);
            isManufacturing = getArguments().getBoolean(ARG_MANUFACTURING);
            isPackageMenagement = getArguments().getBoolean(ARG_PACKAGE_MANAGEMENT);
            isCheckingMode = getArguments().getBoolean(ARG_CHECKING_MODE);
        }
        stockPickingListActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mStockPickingFilter == null) {
            // Recreated by the system without the setters, so there is no filter to show.
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_filter_picking, container, false);
        initToolbar(view);
        locationLayout = view.findViewById(R.id.locationLayout);
        locationContainer = view.findViewById(R.id.locationContainer);
        operationsTypeLayout = view.findViewById(R.id.operationsTypeLayout);
        statusLayout = view.findViewById(R.id.statusLayout);
        scheduledDateLayout = view.findViewById(R.id.scheduledDateLayout);
        warehouseLayout = view.findViewById(R.id.warehouseLayout);
        additionLayout = view.findViewById(R.id.additionLayout);
        extraLayout = view.findViewById(R.id.extraLayout);
        tagState = view.findViewById(R.id.tag_state);
        tagShippingTeam = view.findViewById(R.id.tag_shipping_team);

        tagOperationsType = view.findViewById(R.id.tag_operations_type);
        tagWarehouse = view.findViewById(R.id.tag_warehouse);
        tagAdditionally = view.findViewById(R.id.tag_additionally);
        tagExtra = view.findViewById(R.id.tag_extra);
        favoriteSwitch = view.findViewById(R.id.saveFavorite);
        containerShippingTeam = view.findViewById(R.id.shipping_team);
        containerAssignee = view.findViewById(R.id.assignee);
        tagAssignee = view.findViewById(R.id.tag_assignee);

        // Only unchecking reacts, so the setChecked(true) calls below never start the reset
        // prompt; turning the switch off asks whether to delete the stored favorite.
        favoriteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked)
                resetFilter();
        });
        // Each mode has its own favorite slot; the switch starts checked when the slot that
        // matches the mode already holds a filter.
        StockPickingFilter favoriteFilter = ErpPreference.getFavoriteFilter(getActivity());
        StockPickingFilter favoriteManufacturingFilter = ErpPreference.getFavoriteFilterManufacturing(getActivity());
        StockPickingFilter favoritePackageFilter = ErpPreference.getFavoriteFilterPackaging(getActivity());
        StockPickingFilter favoriteCheckingModeFilter = ErpPreference.getFavoriteFilterCheckingMode(getActivity());
        // For the plain list, the favorite counts only if its saved operation-type names include
        // the current type's name, for example a saved list containing the current type's name.
        if (favoriteFilter != null && !ValueHelper.isEmpty(favoriteFilter.getStockPickingTypes()) && mCurrentPickingType != null && favoriteFilter.getStockPickingTypes().contains(mCurrentPickingType.getName())){
            favoriteSwitch.setChecked(true);
        } else if (isRmoOrOdoo14AndHigher() && favoriteManufacturingFilter != null && isManufacturing) {
            favoriteSwitch.setChecked(true);
        } else if (isPackageMenagement && favoritePackageFilter != null) {
            favoriteSwitch.setChecked(true);
        } else if (isCheckingMode && favoriteCheckingModeFilter != null) {
            favoriteSwitch.setChecked(true);
        }
        ImageView clearIV;
        ImageView clearDateIV;

        // Putaway mode hides every standard section and shows only the source-document picker.
        if (isPutawayMenu) {
            clearIV = view.findViewById(R.id.imageClearLocation);
            clearDateIV = view.findViewById(R.id.imageClearDate);
            clearIV.setVisibility(View.GONE);
            clearDateIV.setVisibility(View.GONE);
            scheduledDateLayout.setVisibility(View.GONE);
            operationsTypeLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            warehouseLayout.setVisibility(View.GONE);
            tagOperationsType.setVisibility(View.GONE);
            tagWarehouse.setVisibility(View.GONE);
            tagAdditionally.setVisibility(View.GONE);
            tagExtra.setVisibility(View.GONE);
            favoriteSwitch.setVisibility(View.GONE);
            additionLayout.setVisibility(View.GONE);
            tagState.setVisibility(View.GONE);
            RelativeLayout rlLayoutPartner_layout = view.findViewById(R.id.rl_partner_layout);
            rlLayoutPartner_layout.setVisibility(View.GONE);
            initSourceDocumentFilter(view);
        } else if (isManufacturing) {
            initDateFilter(view);
            initStateFilter(view);
            initDeadLineFilter(view);
            initProductFilter(view);
            initPartnerFilter(view);
            initReservationState(view);
            initCompanyFilter(view);
            initAssignedToMeFilter(view);
            operationsTypeLayout.setVisibility(View.GONE);
            warehouseLayout.setVisibility(View.GONE);
            locationContainer.setVisibility(View.GONE);
        } else {
            initLocationFilter(view);
            initDateFilter(view);
            // A null view is passed on purpose: initStateFilter uses the view only in the
            // manufacturing branch, which cannot run here because isManufacturing is false.
            initStateFilter(null);
            initWarehouseFilter();
            initOperationFilter();
            initPartnerFilter(view);
            initCarrierFilter(view);
            initPartnerTagFilter(view);
        }

        // These two sections are hidden in every mode, so their tags are not filled here.
        additionLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        // The shipping-team and assignee sections, and their tags, exist only under this custom
        // behavior.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            containerShippingTeam.setVisibility(View.VISIBLE);
            containerAssignee.setVisibility(View.VISIBLE);

            initShippingTeam();
            initAssignee();
        }
        return view;
    }

    /**
     * Shows the source-document row for putaway, filled from the filter's current value; choosing
     * or clearing writes straight into the filter.
     */
    private void initSourceDocumentFilter(View view) {
        RelativeLayout rlSourceDocLayout = view.findViewById(R.id.source_document_layout);
        TextView tvSourceDoc = view.findViewById(R.id.tv_source_doc);
        ImageView ivClearSourceDoc = view.findViewById(R.id.iv_clear_source_doc);
        rlSourceDocLayout.setVisibility(View.VISIBLE);

        if (mStockPickingFilter.getSourceDocumentFilter() != null) {
            tvSourceDoc.setText(mStockPickingFilter.getSourceDocumentFilter());
            setTextColor(tvSourceDoc, true);
            ivClearSourceDoc.setVisibility(View.VISIBLE);
        } else {
            tvSourceDoc.setText(R.string.choose_source_document);
            setTextColor(tvSourceDoc, false);
            ivClearSourceDoc.setVisibility(View.GONE);
        }

        rlSourceDocLayout.setOnClickListener(v -> {
            // The picker is built from the putaway flag and warehouse, and the chosen record's
            // display name becomes the filter value.
            ModelPickerDialogFragment.newInstance(isPutawayMenu, warehouse)
                    .setSinglePickerListener(model -> {
                        mStockPickingFilter.setSourceDocumentFilter(model.getDisplayName());
                        tvSourceDoc.setText(model.getDisplayName());
                        setTextColor(tvSourceDoc, true);
                        ivClearSourceDoc.setVisibility(View.VISIBLE);
                    }).show(getParentFragmentManager(), "Dialog");
        });

        ivClearSourceDoc.setOnClickListener(v -> {
            tvSourceDoc.setText("");
            tvSourceDoc.setText(R.string.choose_source_document);
            mStockPickingFilter.setSourceDocumentFilter(null);
            ivClearSourceDoc.setVisibility(View.GONE);
            setTextColor(tvSourceDoc, false);
        });
    }

    /**
     * Builds a company_id "in" domain for the location picker from the companies of the picking
     * types whose warehouse is checked. Example: warehouses A and B are checked, and their first
     * matching types belong to companies 1 and 2, giving company_id in [1, 2, false]. With no
     * warehouse tags at all (fewer than two warehouses, so none were added) the session company is
     * used instead. The trailing false also lets records with no company match. The result is
     * empty when either the tags or mPickingTypes is null.
     */
    public Object[] getDomainForLocation(){
        List<Object> domainObjects = new ArrayList<>();

        if (tagWarehouse.getTags() != null && mPickingTypes != null) {
            List<Object> longs = new ArrayList<>();
            if (tagWarehouse.getTags().size() > 0) {
                for (FilterItem item : tagWarehouse.getTags()) {
                    if (item.isChecked()) {
                        for (StockPickingType type : mPickingTypes) {
                            // Skips picking types that lack a warehouse or company, and items
                            // without an ErpIdPair, before comparing.
                            if (ValueHelper.notNull(type.getWarehouse(), item.getErpIdPair(), type.getCompanyId())) {
                                if (ValueHelper.eq(type.getWarehouse(), item.getErpIdPair()) &&
                                        !longs.contains(type.getCompanyId().getKey())) {
                                    longs.add(type.getCompanyId().getKey());
                                    // Stops at the first type that adds a new company for this
                                    // warehouse; a type whose company is already listed does not
                                    // stop the search.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                longs.add(ErpService.getInstance().getSession().getCompanyId());
            }
            longs.add(false);
            domainObjects.add(OEDomain.in("company_id", longs));
        }

        return domainObjects.toArray();
    }

    /**
     * One row serves two filters: with the version check and manufacturing it picks a responsible
     * user from res.users into the responsible filter, otherwise a contact from res.partner into
     * the partner filter.
     */
    private void initPartnerFilter(View view) {
        partnerLayout = view.findViewById(R.id.partner_layout);
        tvPartnerTitle = view.findViewById(R.id.tv_partner_title);
        tvPartner = view.findViewById(R.id.tv_partner);
        ivClearPartner = view.findViewById(R.id.iv_clear_partner);
        if (isRmoOrOdoo14AndHigher() && isManufacturing) {
            tvPartnerTitle.setText(R.string.title_responsible);
        }
        // The same condition decides which stored value is shown, which hint text is used when it
        // is empty, and which setter the picker and clear icon call.
        if (isRmoOrOdoo14AndHigher() && isManufacturing ? mStockPickingFilter.getResponsibleFilter() != null : mStockPickingFilter.getPartnerFilter() != null) {
            tvPartner.setText(isRmoOrOdoo14AndHigher() && isManufacturing ? mStockPickingFilter.getResponsibleFilter().getDisplayName() : mStockPickingFilter.getPartnerFilter().getDisplayName());
            setTextColor(tvPartner, true);
            ivClearPartner.setVisibility(View.VISIBLE);
        } else {
            tvPartner.setText(isRmoOrOdoo14AndHigher() && isManufacturing ? R.string.choose_responsible : R.string.choose_contact);
            setTextColor(tvPartner, false);
            ivClearPartner.setVisibility(View.GONE);
        }

        partnerLayout.setOnClickListener(v -> {
            ModelPickerDialogFragment.newInstance(isRmoOrOdoo14AndHigher() && isManufacturing ? "res.users" : "res.partner")
                    .setSinglePickerListener(model -> {
                        if (isRmoOrOdoo14AndHigher() && isManufacturing) {
                            mStockPickingFilter.setResponsibleFilter(model);
                        } else {
                            mStockPickingFilter.setPartnerFilter(model);
                        }
                        tvPartner.setText(model.getDisplayName());
                        setTextColor(tvPartner, true);
                        ivClearPartner.setVisibility(View.VISIBLE);
                    }).show(getParentFragmentManager(), "Dialog");
        });

        ivClearPartner.setOnClickListener(v -> {
            if (isRmoOrOdoo14AndHigher() && isManufacturing) {
                tvPartner.setText(R.string.choose_responsible);
                mStockPickingFilter.setResponsibleFilter(null);
            } else {
                tvPartner.setText(R.string.choose_contact);
                mStockPickingFilter.setPartnerFilter(null);
            }
            ivClearPartner.setVisibility(View.GONE);
            setTextColor(tvPartner, false);
        });
    }

    /**
     * Server-version check used throughout to turn on the manufacturing-only rows and state
     * values.
     */
    private boolean isRmoOrOdoo14AndHigher() {
        return ErpService.getInstance().isV14AndHigher();
    }

    /**
     * Reservation-state row, version-gated; the picked record is wrapped in MrpProducation and its
     * material-availability value becomes both the filter and the label.
     */
    private void initReservationState(View view) {
        if (isRmoOrOdoo14AndHigher()) {
            reservationStateContainer = view.findViewById(R.id.rl_reservation_state);
            reservationStateContainer.setVisibility(View.VISIBLE);
            tvReservationState = view.findViewById(R.id.tv_reservation_state);
            ivReservationState = view.findViewById(R.id.iv_clear_reservation_state);
            if (mStockPickingFilter != null && mStockPickingFilter.getReservationState() != null) {
                tvReservationState.setText(getString(mStockPickingFilter.getReservationState().getMaterialAvailabity().getResource()));
                setTextColor(tvReservationState, true);
                ivReservationState.setVisibility(View.VISIBLE);
            } else {
                tvReservationState.setText(R.string.choose_reservation_state);
                setTextColor(tvReservationState, false);
                ivReservationState.setVisibility(View.GONE);
            }

            reservationStateContainer.setOnClickListener(v -> {
                // The picker is opened on mrp.production with a title; the product and company
                // rows reuse the same model with their own titles.
                ModelPickerDialogFragment.newInstance(true, "mrp.production", getString(R.string.titlle_reservation_state))
                        .setSinglePickerListener(model -> {
                            MrpProducation mrpProducation = new MrpProducation(model);
                            mStockPickingFilter.setReservationState(mrpProducation);
                            tvReservationState.setText(getString(mrpProducation.getMaterialAvailabity().getResource()));
                            setTextColor(tvReservationState, true);
                            ivReservationState.setVisibility(View.VISIBLE);
                        }).show(getParentFragmentManager(), "Dialog");
            });

            ivReservationState.setOnClickListener(v -> {
               tvReservationState.setText(R.string.choose_reservation_state);
               mStockPickingFilter.setReservationState(null);
               ivReservationState.setVisibility(View.GONE);
               setTextColor(tvReservationState, false);
            });
        }
    }

    /**
     * Company row, version-gated; the label falls back to the stored record's display name when it
     * has no company pair.
     */
    private void initCompanyFilter(View view) {
        if (isRmoOrOdoo14AndHigher()) {
            companyContainer = view.findViewById(R.id.rl_company_container);
            companyContainer.setVisibility(View.VISIBLE);
            tvPickingCompany = view.findViewById(R.id.tv_company_text);
            ivClearCompany = view.findViewById(R.id.iv_clear_company);
            if (mStockPickingFilter != null && mStockPickingFilter.getCompanyFilter() != null) {
                tvPickingCompany.setText(mStockPickingFilter.getCompanyFilter().getCompany() != null ? mStockPickingFilter.getCompanyFilter().getCompany().getValue() : mStockPickingFilter.getCompanyFilter().getDisplayName());
                setTextColor(tvPickingCompany, true);
                ivClearCompany.setVisibility(View.VISIBLE);
            } else {
                tvPickingCompany.setText(R.string.choose_company);
                setTextColor(tvPickingCompany, false);
                ivClearCompany.setVisibility(View.GONE);
            }

            companyContainer.setOnClickListener(v -> {
                ModelPickerDialogFragment.newInstance(true, "mrp.production", getString(R.string.company))
                        .setSinglePickerListener(model -> {
                            MrpProducation mrpProducation = new MrpProducation(model);
                            mStockPickingFilter.setCompanyFilter(mrpProducation);
                            tvPickingCompany.setText(mrpProducation.getCompany().getValue());
                            setTextColor(tvPickingCompany, true);
                            ivClearCompany.setVisibility(View.VISIBLE);
                        }).show(getParentFragmentManager(), "Dialog");
            });

            ivClearCompany.setOnClickListener(v -> {
                tvPickingCompany.setText(R.string.choose_company);
                mStockPickingFilter.setCompanyFilter(null);
                setTextColor(tvPickingCompany, false);
                ivClearCompany.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Adds a single fixed-label tag whose checked state comes from whether the filter already
     * holds an assigned-to-me value; getAssignedToMeFilter later reads it back as tag 0.
     */
    private void initAssignedToMeFilter(View v) {
        if (ErpService.getInstance().isV14AndHigher()) {
            FilterItem fi = new FilterItem("Assigned to me");
            tagAssigned = v.findViewById(R.id.tag_assigned);
            tagAssigned.setVisibility(View.VISIBLE);
            tagAssigned.addTag(fi);
            fi.setChecked(mStockPickingFilter.getAssignedToMeFilter() != null);
        }
    }

    /**
     * Carrier row: the clear icon empties the list and a tap opens the multi-select picker;
     * setCarrierText then draws the summary.
     */
    private void initCarrierFilter(View v) {
        View carrierLayout = v.findViewById(R.id.carrier_layout);
        carrierLayout.setVisibility(View.VISIBLE);

        tvCarrier = v.findViewById(R.id.tv_carrier);
        tvCarrierTitle = v.findViewById(R.id.tv_carrier_title);

        ivClearCarrier = v.findViewById(R.id.iv_clear_carrier);

        ivClearCarrier.setOnClickListener(view -> clearCarrier());

        carrierLayout.setOnClickListener(view -> callChoiseCurrierTag());

        if (mStockPickingFilter != null) {
            setCarrierText(mStockPickingFilter.getCarrierFilter());
        }
    }

    /**
     * Partner-tag row, wired the same way as the carrier row but through method references.
     */
    private void initPartnerTagFilter(View v) {
        View partnerTagLayout = v.findViewById(R.id.partner_tag_layout);
        partnerTagLayout.setVisibility(View.VISIBLE);
        partnerTagLayout.setOnClickListener(this::onPartnerTagLayoutClick);

        tvPartnerTagTitle = v.findViewById(R.id.tv_partner_tag_title);
        tvPartnerTag = v.findViewById(R.id.tv_partner_tag);
        ivClearPartnerTag = v.findViewById(R.id.iv_clear_partner_tag);
        ivClearPartnerTag.setOnClickListener(this::onClearPartnerTagClick);
        setPartnerTagText(mStockPickingFilter.getPartnerTagFilterList());
    }

    private void onClearPartnerTagClick(View view) {
        clearPartnerTag();
    }

    private void onPartnerTagLayoutClick(View view) {
        callChoisePartnerTag();
    }

    /**
     * Location row for the plain list; tapping opens the multi-location picker limited by
     * getDomainForLocation.
     */
    private void initLocationFilter(View v) {
        textViewSourceLocation = v.findViewById(R.id.textViewSourceLocation);
        textViewSourceLocationLabel = v.findViewById(R.id.sourceLocationLabel);
        imageClearLocation = v.findViewById(R.id.imageClearLocation);
        imageClearLocation.setOnClickListener(view -> clearLocationSet());

        locationLayout.setOnClickListener(view -> {
            callChoiseLocation();
        });

        if (mStockPickingFilter != null) {
            setLocationText(mStockPickingFilter.getLocationFilterList());
        }
    }

    /**
     * Scheduled-date row; the picked date goes to the dateFilter field and only reaches the filter
     * through getDateFilter on Apply.
     */
    private void initDateFilter(View v) {
        imageClearDate = v.findViewById(R.id.imageClearDate);
        textViewPickingDate = v.findViewById(R.id.textViewPickingDate);
        tagToday = v.findViewById(R.id.tag_today_date);

        // The "Up to today" tag is added only with the version check and manufacturing, the same
        // guard under which applyFilter reads it back as tag 0.
        if (isRmoOrOdoo14AndHigher() && isManufacturing) {
            FilterItem fi = new FilterItem("Up to today");
            tagToday.setVisibility(View.VISIBLE);
            tagToday.addTag(fi);
            fi.setChecked(mStockPickingFilter.getTodayTagFilter() != null);
        }

        scheduledDateLayout.setOnClickListener(view -> {
            showDatePickerDialog(textViewPickingDate, true, imageClearDate);
        });

        if (mStockPickingFilter != null && mStockPickingFilter.getDateFilter() != null) {
            applyTranslatedDate(textViewPickingDate, mStockPickingFilter.getDateFilter());
            setTextColor(textViewPickingDate, true);
            imageClearDate.setVisibility(View.VISIBLE);
            // Seeds the field from the stored filter, so Apply keeps the old date unless the user
            // clears or changes it.
            dateFilter = mStockPickingFilter.getDateFilter();
        } else {
            textViewPickingDate.setText(R.string.calendar_set_date);
            setTextColor(textViewPickingDate, false);
            imageClearDate.setVisibility(View.GONE);
        }

        imageClearDate.setOnClickListener(view -> {
            dateFilter = null;
            textViewPickingDate.setText(R.string.calendar_set_date);
            setTextColor(textViewPickingDate, false);
            imageClearDate.setVisibility(View.GONE);
        });
    }

    /**
     * Deadline row, version-gated; it is reached only from the manufacturing branch, and
     * showDatePickerDialog stores into deadLineFilter under the same guard.
     */
    private void initDeadLineFilter(View v) {
        if (isRmoOrOdoo14AndHigher()) {
            deadLineContainer = v.findViewById(R.id.deadline_container);
            ivClearDeadLine = v.findViewById(R.id.image_clear_deadline);
            textViewPickingDeadline = v.findViewById(R.id.textViewPickingDeadline);
            deadLineContainer.setVisibility(View.VISIBLE);

            deadLineContainer.setOnClickListener(view -> {
                showDatePickerDialog(textViewPickingDeadline, false, ivClearDeadLine);
            });

            if (mStockPickingFilter != null && mStockPickingFilter.getDeadLineFilter() != null) {
                applyTranslatedDate(textViewPickingDeadline, mStockPickingFilter.getDeadLineFilter());
                setTextColor(textViewPickingDeadline, true);
                ivClearDeadLine.setVisibility(View.VISIBLE);
                deadLineFilter = mStockPickingFilter.getDeadLineFilter();
            } else {
                textViewPickingDeadline.setText(R.string.calendar_set_date);
                setTextColor(textViewPickingDeadline, false);
                ivClearDeadLine.setVisibility(View.GONE);
            }

            ivClearDeadLine.setOnClickListener(view -> {
                deadLineFilter = null;
                textViewPickingDeadline.setText(R.string.calendar_set_date);
                setTextColor(textViewPickingDeadline, false);
                ivClearDeadLine.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Product row, version-gated; shows the product pair's value from the stored MrpProducation.
     */
    private void initProductFilter(View v) {
        if (isRmoOrOdoo14AndHigher()) {
            tvPickingProduct = v.findViewById(R.id.text_view_picking_product);
            ivClearProductFilter = v.findViewById(R.id.image_clear_product_filter);
            productFilterContainer = v.findViewById(R.id.product_container);
            productFilterContainer.setVisibility(View.VISIBLE);

            if (mStockPickingFilter != null && mStockPickingFilter.getProductFilter() != null) {
                tvPickingProduct.setText(mStockPickingFilter.getProductFilter().getProductId().getValue());
                setTextColor(tvPickingProduct, true);
                ivClearProductFilter.setVisibility(View.VISIBLE);
            } else {
                tvPickingProduct.setText(R.string.choose_product);
                setTextColor(tvPickingProduct, false);
                ivClearProductFilter.setVisibility(View.GONE);
            }

            productFilterContainer.setOnClickListener(view -> {
                ModelPickerDialogFragment.newInstance(true, "mrp.production", getString(R.string.label_product))
                        .setSinglePickerListener(model -> {
                            MrpProducation mrpProducation = new MrpProducation(model);
                            mStockPickingFilter.setProductFilter(mrpProducation);
                            tvPickingProduct.setText(mrpProducation.getProductId().getValue());
                            setTextColor(tvPickingProduct, true);
                            ivClearProductFilter.setVisibility(View.VISIBLE);
                        }).show(getParentFragmentManager(), "Dialog");
            });

            ivClearProductFilter.setOnClickListener(view -> {
                tvPickingProduct.setText(R.string.choose_product);
                mStockPickingFilter.setProductFilter(null);
                setTextColor(tvPickingProduct, false);
                ivClearProductFilter.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Opens a multi-select of stock.location records with the current list preselected; the result
     * replaces the list in the filter at once.
     */
    private void callChoiseLocation() {
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance("stock.location", getString(R.string.source_location));
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {

            @Override
            public void pickedMultiple(List<ErpIdPair> data) {
                mStockPickingFilter.setLocationFilterList(data);
                textViewSourceLocationLabel.setText(getString(R.string.source_location));

                // An empty result falls back to the default hint text; a non-empty one shows the
                // count and names through setLocationText.
                if (mStockPickingFilter.getLocationFilterList() != null && mStockPickingFilter.getLocationFilterList().size() > 0) {
                    setLocationText(mStockPickingFilter.getLocationFilterList());
                } else {
                    textViewSourceLocationLabel.setText(getString(R.string.source_location));
                    textViewSourceLocation.setText(getString(R.string.choose_location));
                }
            }

            @Override
            public void pickedSingleModel(ErpIdPair model) {

            }
        });
        // The company domain is built when the picker opens, so it reflects the warehouse checks
        // at that moment, not those made later.
        dialog.setDomain(getDomainForLocation());
        dialog.setSelectedData(mStockPickingFilter.getLocationFilterList());
        dialog.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    private void callChoisePartnerTag() {
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(
                "res.partner.category", getString(R.string.customer_tags));
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {

            @Override
            public void pickedMultiple(List<ErpIdPair> data) {
                mStockPickingFilter.setPartnerTagFilterList(data);
                setPartnerTagText(mStockPickingFilter.getPartnerTagFilterList());
            }

            @Override
            public void pickedSingleModel(ErpIdPair model) {

            }
        });
        dialog.setSelectedData(mStockPickingFilter.getPartnerTagFilterList());
        dialog.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    private void callChoiseCurrierTag() {
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(
                "delivery.carrier", getString(R.string.carrier_tags));
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {

            @Override
            public void pickedMultiple(List<ErpIdPair> data) {
                mStockPickingFilter.setCarrierFilter(data);
                setCarrierText(mStockPickingFilter.getCarrierFilter());
            }

            @Override
            public void pickedSingleModel(ErpIdPair model) {

            }
        });

        dialog.setSelectedData(mStockPickingFilter.getCarrierFilter());
        dialog.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * The three clear helpers store an empty list rather than null, then pass null so setTagsText
     * shows the default texts.
     */
    private void clearLocationSet() {
        mStockPickingFilter.setLocationFilterList(new ArrayList<>());
        setLocationText(null);
    }

    private void clearPartnerTag() {
        mStockPickingFilter.setPartnerTagFilterList(new ArrayList<>());
        setPartnerTagText(null);
    }

    private void clearCarrier() {
        mStockPickingFilter.setCarrierFilter(new ArrayList<>());
        setCarrierText(null);
    }

    private void setLocationText(List<ErpIdPair> data) {
        setTagsText(textViewSourceLocationLabel, textViewSourceLocation, imageClearLocation,
                getString(R.string.source_location), getString(R.string.choose_location),
                R.string.source_location_with, data);
    }

    private void setPartnerTagText(List<ErpIdPair> data) {
        setTagsText(tvPartnerTagTitle, tvPartnerTag, ivClearPartnerTag,
                getString(R.string.customer_tags), getString(R.string.choose_customer_tags),
                R.string.customer_tags_with, data);
    }

    private void setCarrierText(List<ErpIdPair> data) {
        setTagsText(tvCarrierTitle, tvCarrier, ivClearCarrier, getString(R.string.carrier),
                getString(R.string.choose_carrier), R.string.carrier_with, data);
    }

    /**
     * Shared renderer for the multi-select rows. Empty or null data shows the hint label, default
     * text, dim color and no clear icon. Otherwise the label is filled with the count, and at most
     * four names are joined with ",  ". Example with six names A to F: the value becomes "A,  B,
     * C,  D,  ..." and the label gets "6". With exactly four names there is no ellipsis.
     */
    private void setTagsText(TextView label, TextView value, ImageView ivClear, String hint,
            String defaultText, int textResourceId, List<ErpIdPair> data) {

        if (data == null || data.size() == 0) {
            ivClear.setVisibility(View.GONE);
            label.setText(hint);
            value.setText(defaultText);
            setTextColor(value, false);
        } else {
            ivClear.setVisibility(View.VISIBLE);
            setTextColor(value, true);
            label.setText(getString(textResourceId, String.valueOf(data.size())));

            int forCount = 0;
            int sizeLocList = data.size();
            value.setText("");
            // Lists at most four entries, then an ellipsis if more remain
            for (ErpIdPair erpIdPair : data) {
                value.append(erpIdPair.getValue());
                // The separator is added before the cut-off check, so when more names remain the
                // ellipsis follows a trailing separator.
                if (++forCount < sizeLocList) {
                    value.append(",  ");
                }

                if (forCount > 3) {
                    if (forCount < sizeLocList) {
                        value.append("...");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Picks a bright or dim color for selected versus hint text, with a separate pair for contrast
     * mode.
     */
    private void setTextColor(TextView tv, boolean withSelection) {
        int color;
        boolean isContrastMode = ErpPreference.isContrastMode(getActivity());
        if (isContrastMode) {
            color = withSelection ? R.color.gray_10 : R.color.gray_50;
        } else {
            color = withSelection ? R.color.dark_blue_90 : R.color.dark_blue_50;
        }

        tv.setTextColor(getResources().getColor(color));
    }

    /**
     * The translation helper may return either ready text or a Date; for any other result the
     * TextView keeps its current text.
     */
    private void applyTranslatedDate(TextView textView, Date date) {
        Object translation = ValueHelper.applyDateTimeTranslation(requireContext(), date, ErpFieldType.DATE);
        if (translation instanceof String) {
            textView.setText((String) translation);
        } else if (translation instanceof Date) {
            textView.setText(ValueHelper.formatDate((Date) translation));
        }
    }

    /**
     * Opens a date picker starting on today. The chosen date, with the current time of day from
     * Calendar.getInstance, is shown and kept as the scheduled date or, under the version check
     * and manufacturing, as the deadline.
     */
    public void showDatePickerDialog(TextView textView, boolean isSheduledDate,
                                     ImageView ivClear) {
        DialogFragment newFragment = new DatePickerFragment();
        ((DatePickerFragment) newFragment).setListener((year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            // DatePickerDialog reports a zero-based month, which Calendar.set also expects, so it
            // is passed through unchanged.
            calendar.set(year, month, dayOfMonth);
            applyTranslatedDate(textView, calendar.getTime());
            setTextColor(textView, true);
            if (isSheduledDate) {
                dateFilter = calendar.getTime();
            } else {
                if (isRmoOrOdoo14AndHigher() && isManufacturing) {
                    deadLineFilter = calendar.getTime();
                }
            }
            ivClear.setVisibility(View.VISIBLE);
        });

        newFragment.show(stockPickingListActivity.getSupportFragmentManager(), "datePicker");
    }

    /**
     * Builds the "my" and "unassigned" tags; the items are kept in fields because getAssigned
     * reads these objects, not the TagView.
     */
    private void initAssignee() {
        List<FilterItem> assignee = new ArrayList<>();
        myAssignee = getAssignedFilterItem();
        unAssigned = getUnassignedFilterItem();

        assignee.add(myAssignee);
        assignee.add(unAssigned);
        tagAssignee.addTags(assignee);
    }

    /**
     * Reuses the filter's stored item so its checked state carries over; otherwise builds one with
     * a user_id equal to the session user.
     */
    private FilterItem getAssignedFilterItem() {
        return mStockPickingFilter != null && mStockPickingFilter.getMyAssigned() != null
                ? mStockPickingFilter.getMyAssigned()
                : new FilterItem(getString(R.string.my), OEDomain.eq("user_id", ErpService.getInstance().getSession().getUserId()), true);
    }

    /**
     * Same reuse rule; the new item matches records whose user_id is false, meaning unset.
     */
    private FilterItem getUnassignedFilterItem() {
        return mStockPickingFilter != null && mStockPickingFilter.getUnAssigned() != null
                ? mStockPickingFilter.getUnAssigned()
                : new FilterItem(getString(R.string.unassigned), OEDomain.eq("user_id", false), true);
    }

    private void initShippingTeam() {
        List<FilterItem> shippingTeam = new ArrayList<>();
        shippingTeam.add(getShippingTeamItem(ShippingTeam.PARCEL));
        shippingTeam.add(getShippingTeamItem(ShippingTeam.LTP));
        shippingTeam.add(getShippingTeamItem(ShippingTeam.TRUCK));

        tagShippingTeam.addTags(shippingTeam);
    }

    /**
     * Builds the state tags for the current mode. Example with the version check and manufacturing
     * and no custom behavior: DONE, DRAFT, CANCELLED, TO_CLOSE, IN_PROGRESS, CONFIRMED_10; the
     * plain list gets DONE, DRAFT, ASSIGNED, CONFIRMED, CANCELLED.
     */
    private void initStateFilter(View view) {
        List<FilterItem> stateFilterItem = new ArrayList<>();
        stateFilterItem.add(getFilterStateItem(StockPickingState.DONE));
        stateFilterItem.add(getFilterStateItem(StockPickingState.DRAFT));
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            stateFilterItem.add(getFilterStateItem(StockPickingState.HOLD_DELIVERY));
        }
        if (!isRmoOrOdoo14AndHigher() || !isManufacturing){
            stateFilterItem.add(getFilterStateItem(StockPickingState.ASSIGNED));
            stateFilterItem.add(getFilterStateItem(StockPickingState.CONFIRMED));
        }
        stateFilterItem.add(getFilterStateItem(StockPickingState.CANCELLED));
        if (isRmoOrOdoo14AndHigher() && isManufacturing) {
            stateFilterItem.add(getFilterStateItem(StockPickingState.TO_CLOSE));
            stateFilterItem.add(getFilterStateItem(StockPickingState.IN_PROGRESS));
            stateFilterItem.add(getFilterStateItem(StockPickingState.CONFIRMED_10));
            // Only reached with the version check and manufacturing, the one case where a non-null
            // view is passed in.
            TextView tvStatus = view.findViewById(R.id.tv_status);
            tvStatus.setText(R.string.state_2);
        }
        // Checking mode throws away everything above and offers only DONE and ASSIGNED.
        if (isCheckingMode) {
            stateFilterItem.clear();
            stateFilterItem.add(getFilterStateItem(StockPickingState.DONE));
            stateFilterItem.add(getFilterStateItem(StockPickingState.ASSIGNED));
        }

        tagState.addTags(stateFilterItem);
    }

    /**
     * Each tag starts checked when the filter already holds that state.
     */
    private FilterItem getFilterStateItem(StockPickingState state) {
        return new FilterItem(state, getString(state.getResource()), mStockPickingFilter.isCheckedState(state));
    }

    private FilterItem getShippingTeamItem(ShippingTeam shippingTeam) {
        return new FilterItem(shippingTeam, getString(shippingTeam.getResource()), mStockPickingFilter.isCheckedShippingTeam(shippingTeam));
    }

    /**
     * Builds one warehouse tag per distinct warehouse among the picking types, checked when its
     * name matches a warehouse stored in the filter.
     */
    private void initWarehouseFilter() {
        if (stockPickingListActivity != null) {
            List<FilterItem> whList = new ArrayList<>();
            List<ErpIdPair> warehouseList = new ArrayList<>();
            for (StockPickingType pickingType : mPickingTypes != null ? mPickingTypes : new ArrayList<StockPickingType>()) {
                // Duplicates are found with ErpIdPair equality, while the checked state is matched
                // by display value only.
                if (pickingType.getWarehouse() != null && !warehouseList.contains(pickingType.getWarehouse())) {
                    warehouseList.add(pickingType.getWarehouse());
                    FilterItem fi = new FilterItem(pickingType.getWarehouse().getValue(), pickingType.getWarehouse());
                    if (mStockPickingFilter.getWarehouses() != null) {
                        for (ErpIdPair warehouse : mStockPickingFilter.getWarehouses()) {
                            if (ValueHelper.eq(fi.getErpIdPair().getValue(), warehouse.getValue())) {
                                fi.setChecked(true);
                            }
                        }
                    }
                    whList.add(fi);
                }
            }

            // With fewer than two distinct warehouses the section is hidden and no tags are added,
            // which getDomainForLocation then treats as "use the session company".
            if (warehouseList.size() < 2) {
                warehouseLayout.setVisibility(View.GONE);
            } else {
                tagWarehouse.addTags(whList);
            }
        }
    }

    /**
     * One tag per distinct picking-type name; a tag is checked when its text equals a name saved
     * in the filter.
     */
    private void initOperationFilter() {
        if (stockPickingListActivity != null) {
            List<FilterItem> opList = new ArrayList<>();

            for (StockPickingType pickingType : mPickingTypes != null ? mPickingTypes : new ArrayList<StockPickingType>()) {
                String name = pickingType.getName();
                FilterItem fi = new FilterItem(name);
                if (!fi.isDublicate(opList)) {
                    if (mStockPickingFilter.getStockPickingTypes() != null) {
                        for (String pt : mStockPickingFilter.getStockPickingTypes()) {
                            if (fi.getText().equals(pt)) {
                                fi.setChecked(true);
                            }
                        }
                    }
                    opList.add(fi);
                }
            }
            tagOperationsType.addTags(opList);
        }
    }

    /**
     * Three line-count groups, each carrying its domain from getPickGroupDomain.
     */
    private void initAdditionally() {
        List<FilterItem> additionallyItem = new ArrayList<>();
        additionallyItem.add(new FilterItem("Pick Group 1 1-4 lines (Max 9 Orders)", getPickGroupDomain(1)));
        additionallyItem.add(new FilterItem("Pick Group 2 5-10 lines (Max 3 Orders)", getPickGroupDomain(2)));
        additionallyItem.add(new FilterItem("Pick Group 3 10+ lines (Max 1 Orders)", getPickGroupDomain(3)));


        tagAdditionally.addTags(additionallyItem);
    }

    /**
     * Ranges: group 1 is 1 to 4 lines, group 2 is 5 to 10, and group 3 is more than 10; any other
     * number gives an empty domain.
     */
    private ArrayList<Object> getPickGroupDomain(int pickGroupNumber) {
        ArrayList<Object> domain = new ArrayList<>();

        switch (pickGroupNumber) {
            case 1:
                domain.add(OEDomain.gte("line_count", 1));
                domain.add(OEDomain.lte("line_count", 4));
                break;
            case 2:
                domain.add(OEDomain.gte("line_count", 5));
                domain.add(OEDomain.lte("line_count", 10));
                break;

            case 3:
                domain.add(OEDomain.gt("line_count", 10));
                break;
        }

        return domain;
    }

    /**
     * Extra tags: late compares min_date against now in one date format, and schedule date uses
     * another format with "less than or equal"; back order matches records whose backorder_id is
     * set.
     */
    private void initExtra() {
        List<FilterItem> extraItem = new ArrayList<>();
        FilterItem late = new FilterItem(getString(R.string.title_late), OEDomain.lt("min_date", ValueHelper.ERP_FULL_DATE_FORMAT.format(new Date())));
        // The late item gets a fixed id so it can be told apart from the other extra items.
        late.setId(FilterItem.LATE_ID);
        extraItem.add(late);
        extraItem.add(new FilterItem(getString(R.string.title_back_order), OEDomain.notIs("backorder_id", false)));
        extraItem.add(new FilterItem(getString(R.string.mgt_tag), OEDomain.eq("mgt", true)));
        extraItem.add(new FilterItem(getString(R.string.schedule_date), OEDomain.lte("min_date", ValueHelper.ERP_FULL_DATE_FORMAT_ASTIR.format(new Date()))));

        tagExtra.addTags(extraItem);
    }

    private void setCheck() {
        setCheck(tagAdditionally.getTags(), mStockPickingFilter.getCustomDomain());
        setCheck(tagExtra.getTags(), mStockPickingFilter.getExtraCustomDomain());
    }

    /**
     * Checks each tag found in the saved list; an empty or null list leaves every tag as it is.
     */
    private void setCheck(List<FilterItem> tagItems, ArrayList<FilterItem> data){
        if (!ValueHelper.isEmpty(data)){
            for (FilterItem item : tagItems) {
                if (data.contains(item)) {
                    item.setChecked(true);
                }
            }
        }
    }

    /**
     * Asks before deleting the stored favorite; "No" turns the switch back on, and "Yes" deletes
     * the slot for the mode, with packaging and checking tested before the manufacturing case.
     */
    private void resetFilter() {
        DialogUtil.confirmDialog(getActivity())
                .setTitle(R.string.title_reset_filter)
                .setMessage(R.string.reset_filter)
                .setOkAction(R.string.toggle_yes, () -> {
                    if (isPackageMenagement) {
                        ErpPreference.resetFavoriteFilterPackaging(getActivity());
                    } else if (isCheckingMode) {
                        ErpPreference.resetFavoriteFilterCheckingMode(getActivity());
                    } else if (isRmoOrOdoo14AndHigher()) {
                        if (isManufacturing) {
                            ErpPreference.resetFavoriteFilterManufacturing(getActivity());
                        } else {
                            ErpPreference.resetFavoriteFilter(getActivity());
                        }
                    } else {
                        ErpPreference.resetFavoriteFilter(getActivity());
                    }
                })
                .setNegativeAction(R.string.toggle_no, () -> {
                    favoriteSwitch.setChecked(true);
                })
                .show();
    }

    /**
     * Saves the whole filter into the slot for the mode; here manufacturing under the version
     * check is tested first, before packaging and checking.
     */
    private void saveFilter() {
        if (isRmoOrOdoo14AndHigher() && isManufacturing) {
            ErpPreference.setFavoriteFilterManufacturing(getActivity(), mStockPickingFilter);
        } else if (isPackageMenagement) {
            ErpPreference.setFavoriteFilterPackaging(getActivity(), mStockPickingFilter);
        } else if (isCheckingMode) {
            ErpPreference.setFavoriteFilterCheckingMode(getActivity(), mStockPickingFilter);
        } else {
            ErpPreference.setFavoriteFilter(getActivity(), mStockPickingFilter);
        }
    }

    /**
     * Rebuilds the filter from the dialog: after reset it reads the tag views and the pending date
     * fields, then the mode-only parts.
     */
    private void applyFilter() {
        mStockPickingFilter.reset();

        getOperationFiltered();
        getWarehouseFiltered();
        getStateFilter();
        getDateFilter();
        getAdditionallyFiltered();
        getExtraFiltered();
        getShippingTeam();
        getAssigned();

        // Only under this guard does the assigned-to-me tag exist, since initAssignedToMeFilter
        // added it under the same conditions.
        if (ErpService.getInstance().isV14AndHigher() && isManufacturing) {
            getAssignedToMeFilter();
        }
        if (isRmoOrOdoo14AndHigher() && isManufacturing) {
            // Deadline and "Up to today" are read only for manufacturing under the version check,
            // matching where those rows were set up.
            getDeadLIneFilter();
            getUpToTodayTagFilter();
        } else {
            getOperationFiltered();
            getWarehouseFiltered();
            getAdditionallyFiltered();
            getExtraFiltered();
        }
    }

    private void getDateFilter() {
        mStockPickingFilter.setDateFilter(dateFilter);
    }

    private void getUpToTodayTagFilter() {
        // Index 0 is the single tag that initDateFilter added.
        FilterItem todayItem = tagToday.getTags().get(0);
        mStockPickingFilter.setUpToTodayTagFilter(todayItem);
    }

    private void getAssignedToMeFilter() {
        FilterItem assignedItem = tagAssigned.getTags().get(0);
        // Passes the checked item together with the session user's id wrapped as an ErpId.
        mStockPickingFilter.setAssignedToMeFilter(assignedItem, ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()));
    }

    private void getDeadLIneFilter() {
        mStockPickingFilter.setDeadLineFilter(deadLineFilter);
    }

    private void getStateFilter() {
        List<FilterItem> filterItems = tagState.getTags();
        mStockPickingFilter.addState(filterItems);
    }

    private void getShippingTeam() {
        List<FilterItem> shippingTeam = tagShippingTeam.getTags();
        mStockPickingFilter.addShippingTeam(shippingTeam);
    }

    private void getAssigned() {
        mStockPickingFilter.addAssigned(myAssignee, unAssigned);
    }

    private void getOperationFiltered() {
        List<FilterItem> operationItems = tagOperationsType.getTags();
        mStockPickingFilter.addStockTypes(operationItems);
    }

    private void getWarehouseFiltered() {
        List<FilterItem> warehouseItems = tagWarehouse.getTags();
        mStockPickingFilter.addWarehousesFiler(warehouseItems);
    }

    private void getAdditionallyFiltered() {
        List<FilterItem> additionallyItems = tagAdditionally.getTags();
        mStockPickingFilter.addAdditionallyFilter(additionallyItems);
    }

    private void getExtraFiltered() {
        List<FilterItem> extraItems = tagExtra.getTags();
        mStockPickingFilter.addExtraFilter(extraItems);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the activity's items so only the filter menu shows in the borrowed toolbar.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
    }

    /**
     * Apply builds the filter first, so a saved favorite holds the new selection, then tells the
     * list to reload and closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.id_menu_apply:
                applyFilter();
                if (favoriteSwitch.isChecked()) {
                    saveFilter();
                }
                // The listener must have been set through setUpdateStockPickingListener.
                mListener.update();
                dismiss();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the dialog's toolbar the activity's action bar so the Apply menu shows in it; the
     * close icon dismisses without applying.
     */
    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(view1 -> {
            dismiss();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs whether the dialog closed through Apply, the close icon or the system.
        super.onDismiss(dialog);
        // The screen's own toolbar is its action bar again, with its menu.
        ((AppCompatActivity) getActivity()).setSupportActionBar(getActivity().findViewById(R.id.toolbar));
        if(mDismissListener != null) mDismissListener.onDismiss();
    }

    /**
     * Date picker that starts on today and hands the chosen year, zero-based month and day to the
     * listener set before showing; with no listener the choice is dropped.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        UpdateDateListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setListener(UpdateDateListener listener) {
            this.listener = listener;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(listener != null) listener.updateDate(year, month, day);
        }
    }

    /**
     * Called after Apply has written the filter, so the list can reload.
     */
    public interface UpdateStockPickingListener {
        void update();
    }

    /**
     * Called from onDismiss after the action bar has been handed back.
     */
    public interface DismissDialogListener {
        void onDismiss();
    }

    public interface UpdateDateListener {
        void updateDate(int year, int month, int day);
    }
}
