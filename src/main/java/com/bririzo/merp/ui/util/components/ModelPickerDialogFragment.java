/*
 * Shows a full-screen picker dialog that searches records of one remote ERP model and reports the
 * user's choice, either a single item or a growing multi-selection. Configuration arrives in two
 * ways: the newInstance factories store the model name and flags in the argument Bundle, which
 * onCreate reads back, while chained setters fill fields directly, and some of them, such as
 * setOnCreateClickListener and setDomain, are read only once during creation. After the activity
 * exists, loadTemplate may fetch the model's tree definition, then schedules loadData through a
 * main-thread Handler, which typing in the filter box re-triggers with an 800 ms debounce.
 * loadData assembles a search domain and chooses one of several remote query paths, each of which
 * builds a ModelPickerRecyclerAdapter and calls refreshFilterView. Item clicks go to
 * singleItemClicked or multipleItemClicked, which may fetch full records by id and report through
 * SinglePickerListener, ModelPickerListener or MultiplePickerListener.
 */
package com.bririzo.merp.ui.util.components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.action.adapters.ModelPickerRecyclerAdapter;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ViewType;
import com.bririzo.merp.ui.util.form.FormField;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.VibrationUtil;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Acts as the adapter's ItemClickListener, so every row tap comes back through onItemClick with
 * the row position.
 */
public class ModelPickerDialogFragment extends DialogFragment implements ModelPickerRecyclerAdapter.ItemClickListener{

    /**
     * Keys of the argument Bundle; the factories write them and onCreate reads them back, so a key
     * missing from a factory falls back to the default given at the read, false for the booleans
     * and null for the rest.
     */
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    private static final String EXTRA_MODEL = "EXTRA_MODEL";
    private static final String EXTRA_PARENT_MODEL = "EXTRA_PARENT_MODEL";
    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";
    private static final String EXTRA_SORT = "EXTRA_SORT";
    private static final String EXTRA_IS_PAIR = "EXTRA_IS_PAIR";
    private static final String EXTRA_IS_MANUFACTURING = "EXTRA_IS_MANUFACTURING";
    private static final String EXTRA_COMPARE_PARAMETER = "EXTRA_COMPARE_PARAMETER";
    
    private static final String EXTRA_SHOW_INITIAL_ONLY = "EXTRA_SHOW_INITIAL_ONLY";
    private static final String EXTRA_IS_SCRAP = "EXTRA_IS_SCRAP";
    private static final String ARG_PUTAWAY_MENU = "ARG_PUTAWAY_MENU";
    private static final String ARG_WAREHOUSE = "ARG_WAREHOUSE";


    private static final String EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST = "EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST";

    private static final String EXTRA_DEFINITION = "EXTRA_DEFINITION";
    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";

    private static final String EXTRA_DOMAIN_MODEL = "EXTRA_DOMAIN_MODEL";



    /**
     * The only message kind mHandler reacts to; refreshData removes pending messages of this kind
     * before posting, so at most one delayed refresh is queued.
     */
    private static final int MESSAGE_REFRESH = 1;

    /**
     * refreshFilterView hides the filter box after an unfiltered search that returns 1 to 14 rows;
     * with 0 rows or 15 or more it stays visible, e.g. 14 rows hides it and 15 shows it.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;

    /**
     * Set through setCreateOnly; when true, loadTemplate shows an empty list and no search is
     * scheduled.
     */
    private boolean isCreateOnly;
    private View space;
    private View createContent;
    /**
     * Order cap for the pick group and the count already used; 0 means no cap, while a positive
     * value makes loadData shrink the query limit, sort by min_date, and lets saveMultipleRecords
     * close the dialog once the cap is reached.
     */
    private long maxOrders = 0;
    private long currentOrders = 0;
    private String pickGroup;
    private TextView textAddition;
    /**
     * Optional label for the create button, applied in onCreateView only when it is not empty.
     */
    private String buttonText;
    private MediaPlayer mediaPlayer;

    /**
     * Filled only by the ErpField factory; together with mField, mParentModel and a loaded
     * mDataset it selects the form-context domain in loadData, and without all of the first three
     * loadTemplate skips the definition fetch.
     */
    private ErpField mDefinition;
    private String mResourceModel;
    /**
     * When true, the plain nameSearch sorts its results by display value before showing them.
     */
    private boolean mSort;
    private ErpRecord mModel;
    private ErpRecord mParentModel;

    private FormField mField;

    private TextInputLayout mInputLayout;
    private LoadingView mLoadingView;
    private EditText mFilter;
    private RecyclerView mList;
    private ModelPickerListener mListener;
    private SinglePickerListener mSingleListener;

    private ModelPickerRecyclerAdapter mRecyclerAdapter;
    /**
     * Row count of the last loaded list, read by refreshFilterView to toggle the filter box and
     * the no-results error.
     */
    private int totalRecords = 0;
    private boolean mIsMultipleSelection;
    private boolean mIsPair;
    /**
     * When true, loadData lists only the preset stock picking items, filtered locally by the
     * search text, without a server call.
     */
    private boolean mShowInitialOnly;
    private boolean isManufacturing;
    private boolean mIsScrap;

    /**
     * Enables the path that loads stock.quant rows first and moves their locations to the top of a
     * stock.location search; it also needs mDomainQuant.
     */
    private boolean mShowWithProductInStockFirst;
    /**
     * A label string compared with localized resources to choose which field
     * searchManufacturingRecords requests and which field getUniqueList deduplicates on.
     */
    private String compareParamForManufacturingOrders;


    /**
     * Pairs collected by multipleItemClicked and selectAll as the user picks; created lazily on
     * the first pick.
     */
    private List<ErpIdPair> erpIdPairs;
    /**
     * Set through setQuants; when non-null, filter keeps only name-search results whose key
     * matches the lot of one of these quants.
     */
    private List<StockQuantity> resultQuant;
    /**
     * Full records collected in multiple selection; handed to mMultipleListener by the Apply
     * button, when saveMultipleRecords hits the cap, or after loadPickings.
     */
    private List<ErpRecord> erpRecords;
    /**
     * With isPutawayMenu set, loadData searches pickings of warehouse by source document instead
     * of the model, and loadDataById reports the tapped pair without fetching it.
     */
    private boolean isPutawayMenu;
    private Warehouse warehouse;
    /**
     * Read from the "activate_sound" preference in onCreate; wrongScan plays a sound only when it
     * is true.
     */
    private boolean isSoundMode = false;


    /**
     * Runs loadData on the main thread for each MESSAGE_REFRESH; posting through this handler is
     * what lets refreshData collapse bursts of requests into one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull final Message msg) {
            if (msg.what == MESSAGE_REFRESH) {
                loadData();
            }
        }
    };

    /**
     * Set through setTitle and shown as the hint of the filter input when not empty.
     */
    private String title;

    /**
     * Single-selection picker over one model with no extra domain; loadData then falls through to
     * its model-specific defaults.
     */
    public static ModelPickerDialogFragment newInstance(String resourceModel) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No resource model is stored, so mResourceModel stays null and loadData reaches the putaway
     * branch that searches pickings of the given warehouse.
     */
    public static ModelPickerDialogFragment newInstance(boolean isPutawayMenu, Warehouse warehouse) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_PUTAWAY_MENU, isPutawayMenu);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        args.putSerializable(ARG_WAREHOUSE, warehouse);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does not write EXTRA_MULTI_SELECTION, so selection stays single; with isPair a tapped pair
     * is reported as new ErpRecord(pair) instead of being fetched by id.
     */
    public static ModelPickerDialogFragment newInstance(String resourceModel, boolean isPair) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_IS_PAIR, isPair);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Combines the pair flag with three loadData switches: preset items only, scrap mode with no
     * location-usage filters, and in-stock locations first.
     */
    public static ModelPickerDialogFragment newInstance(String resourceModel, boolean isPair, boolean showInitialOnly, boolean isScrap, 
                                                        boolean showWithProductInStockFirst) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_IS_PAIR, isPair);
        args.putBoolean(EXTRA_SHOW_INITIAL_ONLY, showInitialOnly);
        args.putBoolean(EXTRA_IS_SCRAP, isScrap);
        args.putBoolean(EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST, showWithProductInStockFirst);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Selects the manufacturing path when resourceModel is "mrp.production"; compareValue must be
     * non-null because searchManufacturingRecords and getUniqueList call equals on it.
     */
    public static ModelPickerDialogFragment newInstance(boolean isManufacturing, String resourceModel, String compareValue) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_IS_MANUFACTURING, isManufacturing);
        args.putString(EXTRA_COMPARE_PARAMETER, compareValue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Form-field picker: the searched model is field.getRelation(), so field must be non-null, and
     * the field, form field, record and parent record later feed the domain and context built in
     * loadData.
     */
    public static ModelPickerDialogFragment newInstance(ErpField field, FormField formField, ErpRecord model, ErpRecord parentModel,
                                                        boolean isMultiple) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_DEFINITION, field);
        args.putSerializable(EXTRA_RESOURCE_MODEL, field.getRelation());
        args.putSerializable(EXTRA_FIELD, formField);
        args.putSerializable(EXTRA_MODEL, model);
        args.putSerializable(EXTRA_PARENT_MODEL, parentModel);
        args.putBoolean(EXTRA_MULTI_SELECTION, isMultiple);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a record given, loadData limits the search to product_id equal to that record's id
     * whenever the form-context path does not apply.
     */
    public static ModelPickerDialogFragment newInstance(String resourceModel, ErpRecord model) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putSerializable(EXTRA_MODEL, model);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single selection, no sorting.
     */
    public static ModelPickerDialogFragment newInstance(String model, Object[] domains) {
        return newInstance(model, domains, false);
    }

    /**
     * Unsorted; delegates to the four-argument factory.
     */
    public static ModelPickerDialogFragment newInstance(String model, Object[] domains, boolean isMultiple) {
        return newInstance(model, domains, isMultiple, false);
    }

    /**
     * The domain array is stored as a Serializable argument, and onCreate uses it only when
     * setDomain has not already set mDomain.
     */
    public static ModelPickerDialogFragment newInstance(String model, Object[] domains, boolean isMultiple, boolean isSort) {
        final ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, model);
        args.putSerializable(EXTRA_DOMAIN_MODEL, domains);
        args.putBoolean(EXTRA_MULTI_SELECTION, isMultiple);
        args.putBoolean(EXTRA_SORT, isSort);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the tapped pair from singleItemClicked; when set, it takes precedence over the
     * fetch-by-id and pair-wrapping paths.
     */
    public void setModelPickerListener(ModelPickerListener listener) {
        mListener = listener;
    }

    public ModelPickerDialogFragment setSinglePickerListener(SinglePickerListener listener) {
        mSingleListener = listener;
        return this;
    }

    /**
     * Both values are widened to long; maxOrders 0 leaves the cap logic in loadData and
     * saveMultipleRecords inactive.
     */
    public ModelPickerDialogFragment setMaxOrders(int maxOrders, int currentOrders) {
        this.maxOrders = maxOrders;
        this.currentOrders = currentOrders;
        return this;
    }

    /**
     * Only shown in updateText, which needs both this and a positive maxOrders to display the
     * counter.
     */
    public ModelPickerDialogFragment setPickGroup(String pickGroup) {
        this.pickGroup = pickGroup;
        return this;
    }

    /**
     * Needed for multiple selection: the Apply button, saveMultipleRecords and loadPickings call
     * it without a null check.
     */
    public ModelPickerDialogFragment setMultiplePickerListener(MultiplePickerListener listener) {
        mMultipleListener = listener;
        return this;
    }

    /**
     * Called before onCreate, this domain wins over EXTRA_DOMAIN_MODEL, because onCreate reads the
     * argument only while mDomain is null.
     */
    public ModelPickerDialogFragment setDomain(Object[] domain) {
        mDomain = domain;
        return this;
    }

    /**
     * Domain for the stock.quant query behind the in-stock-first location search; that path runs
     * only when this is non-null.
     */
    public ModelPickerDialogFragment setDomainQuant(Object[] domain) {
        mDomainQuant = domain;
        return this;
    }

    /**
     * The function receives the trimmed filter text and returns the domain; loadData prefers it
     * over mDomain when neither a form context nor a record applies.
     */
    public ModelPickerDialogFragment setDomainFunction(Function<String, Object[]> domainFunction) {
        this.domainFunction = domainFunction;
        return this;
    }

    /**
     * Turns on the lot restriction in filter for every name search.
     */
    public ModelPickerDialogFragment setQuants(List<StockQuantity> quants) {
        this.resultQuant = quants;
        return this;
    }

    /**
     * Must be set before loadTemplate runs to skip the search.
     */
    public ModelPickerDialogFragment setCreateOnly(boolean isOnly) {
        this.isCreateOnly = isOnly;
        return this;
    }

    /**
     * Read in onCreateView, so it takes effect only when set before the view is built.
     */
    public ModelPickerDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    private MultiplePickerListener mMultipleListener;
    /**
     * Tree definition loaded in loadTemplate; loadData uses its field names to resolve domains
     * from the form context.
     */
    private ErpDataset mDataset;
    /**
     * Base domain for searches; multiple selection replaces it with copies that exclude each
     * picked id and, for pickings, restrict the picking type.
     */
    private Object[] mDomain;
    private Object[] mDomainQuant;
    private Function<String, Object[]> domainFunction;
    /**
     * Set directly or through setOnCreateClickConsumer; onCreateView shows the create row only
     * when it is non-null at that moment.
     */
    private View.OnClickListener mOnCreateClickListener;

    /**
     * Picking type of the first picking fetched in multiple selection; once set,
     * setPickingTypeDomain restricts later searches to that type.
     */
    private ErpId stockPickingTypeId;
    /**
     * Preset pairs from setStockPickingItems, filtered by getInitialStockPickingItems and passed
     * to adapters as restored or extra items.
     */
    private List<ErpIdPair> mInitialStockPickingItems;

    public ModelPickerDialogFragment setStockPickingItems(List<ErpIdPair> list){
        mInitialStockPickingItems = list;
        return this;
    }

    /**
     * Row limit passed to name search and searchRecords; loadData overwrites it whenever maxOrders
     * is positive.
     */
    public ModelPickerDialogFragment setLimit(long limitValue){
        limit = limitValue;
        return this;
    }

    private long limit = 0;

    /**
     * getArguments() must be non-null here; every factory sets a Bundle, so the fragment has to be
     * built through one of them.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        mDefinition = (ErpField) arguments.getSerializable(EXTRA_DEFINITION);
        mResourceModel = arguments.getString(EXTRA_RESOURCE_MODEL);
        mSort = arguments.getBoolean(EXTRA_SORT, false);
        mModel = (ErpRecord) arguments.getSerializable(EXTRA_MODEL);
        mParentModel = (ErpRecord) arguments.getSerializable(EXTRA_PARENT_MODEL);
        mField = (FormField) arguments.getSerializable(EXTRA_FIELD);
        mIsMultipleSelection = arguments.getBoolean(EXTRA_MULTI_SELECTION, false);
        mIsPair = arguments.getBoolean(EXTRA_IS_PAIR, false);
        isManufacturing = arguments.getBoolean(EXTRA_IS_MANUFACTURING, false);
        mShowInitialOnly = arguments.getBoolean(EXTRA_SHOW_INITIAL_ONLY, false);
        mShowWithProductInStockFirst = arguments.getBoolean(EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST, false);
        mIsScrap = arguments.getBoolean(EXTRA_IS_SCRAP, false);
        compareParamForManufacturingOrders = arguments.getString(EXTRA_COMPARE_PARAMETER);

        // A domain given through setDomain before this point is kept; otherwise the argument
        // domain, possibly null, is used.
        if (mDomain == null){
            mDomain = (Object[]) arguments.getSerializable(EXTRA_DOMAIN_MODEL);
        }
        warehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE);
        isPutawayMenu = getArguments().getBoolean(ARG_PUTAWAY_MENU);
        // Sound feedback for wrongScan follows the app's default shared preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        isSoundMode = sharedPreferences.getBoolean("activate_sound", false);
    }

    /**
     * Binds the views used later by loadTemplate, loadData and refreshFilterView; loadTemplate
     * runs only after this, from onActivityCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View convertView = inflater.inflate(R.layout.fragment_pick_model_tree_recycler_view, container, false);
        mList = (RecyclerView) convertView.findViewById(R.id.list);
        textAddition = (TextView) convertView.findViewById(R.id.additionText);
        space = convertView.findViewById(R.id.space);

        mLoadingView = (LoadingView) convertView.findViewById(R.id.loading_view);
        mLoadingView.setOnReloadClickListener(this::onReloadClicked);

        createContent = convertView.findViewById(R.id.create_content);
        Button createButton = (Button) convertView.findViewById(R.id.btn_create);
        Button selectAll = (Button) convertView.findViewById(R.id.btn_select_all);
        boolean showSelectAllButton = mIsMultipleSelection;
        // The create row appears only when a create listener was set before this call; a listener
        // set later will not show it.
        createContent.setVisibility(mOnCreateClickListener == null ? View.GONE : View.VISIBLE);
        if (!ValueHelper.isEmpty(buttonText)){
            createButton.setText(buttonText);
        }
        // Runs the create listener if any and always dismisses the dialog afterwards.
        createButton.setOnClickListener(view -> {
            if (mOnCreateClickListener != null) {
                mOnCreateClickListener.onClick(view);
            }
            dismiss();
        });

        // Multiple selection reuses the create row as an Apply button that hands erpRecords to
        // mMultipleListener, which must be set; erpRecords is still null if no full record has
        // been fetched yet.
        if (mIsMultipleSelection) {
            createContent.setVisibility(View.VISIBLE);
            createButton.setText(R.string.apply);
            createButton.setOnClickListener(view -> {
                mMultipleListener.pickedModel(erpRecords);
                dismiss();
            });
        }

        mFilter = (EditText) convertView.findViewById(R.id.filter);
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard when the filter loses focus, e.g. when the user taps into the
        // list.
        mFilter.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        mFilter.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }
        });
        mInputLayout = convertView.findViewById(R.id.input_layout);
        // An empty or null title keeps the hint from the layout.
        if (!ValueHelper.isEmpty(title)){
            mInputLayout.setHint(title);
        }
        return convertView;
    }

    /**
     * Collects every listed item through selectAll, which fetches them as pickings and reports
     * them through mMultipleListener.
     */
    private void onSelectAllClick(View view) {
        selectAll();
        dismiss();
    }

    /**
     * When true, loadData takes the searchRecords path, which loads full records instead of id and
     * name pairs.
     */
    private boolean isSearchRead;
    public void setSearchRead(boolean read) {
        isSearchRead = read;
    }
    /**
     * The loading view's reload button restarts from loadTemplate, so a failed definition load is
     * retried before any search.
     */
    private void onReloadClicked(final View view) {
        loadTemplate();
    }

    /**
     * Shows used plus picked orders against the cap, e.g. currentOrders 2 with 3 records picked
     * and maxOrders 10 passes 5, 10 and the pick group to max_orders_text; without a cap or pick
     * group the line is hidden.
     */
    private void updateText(){
        if (maxOrders > 0 && !ValueHelper.isEmpty(pickGroup)){
            textAddition.setVisibility(View.VISIBLE);
            long selectedOrders = !ValueHelper.isEmpty(erpRecords) ? erpRecords.size() : 0;
            long currentResOrders = currentOrders + selectedOrders;
            textAddition.setText(getString(R.string.max_orders_text,
                    ValueHelper.intDataToString(currentResOrders),
                    ValueHelper.intDataToString(maxOrders),
                    pickGroup));
        }else {
            textAddition.setVisibility(View.GONE);
        }
    }

    /**
     * Copies mDomain and excludes the just-picked id, so a picked record drops out of the next
     * search. A null mDomain starts from an empty list.
     */
    private Object[] setDomainForSearch (ErpIdPair changedPair){
        List<Object> domains = mDomain != null ? new ArrayList<>(Arrays.asList(mDomain)) : new ArrayList<>();
        if (changedPair != null)
            domains.add(OEDomain.neq("id", changedPair.getKey()));
        return domains.toArray();
    }

    /**
     * Called only from loadDataById in multiple selection, after multipleItemClicked has replaced
     * mDomain with a non-null array, which Arrays.asList here requires.
     */
    private Object[] setPickingTypeDomain(){
        List<Object> domains = new ArrayList<>(Arrays.asList(mDomain));
        if (stockPickingTypeId != null){
            domains.add(OEDomain.eq("picking_type_id", stockPickingTypeId));
        }
        return domains.toArray();
    }

    /**
     * Only afterTextChanged acts; each edit reschedules the search through refreshData.
     */
    private TextWatcher getFilterChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Ignore
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Ignore
            }

            @Override
            public void afterTextChanged(final Editable s) {
                refreshData(800); //Timeout is needed to avoid multiple request as user is typing
            }
        };
    }

    /**
     * Loading starts here rather than in onCreateView so that all views used by loadTemplate are
     * already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTemplate();
    }

    /**
     * Three outcomes: create-only shows an empty list with no search, a picker without full form
     * context searches at once, and a form-field picker first loads the model's tree definition
     * and searches when it arrives.
     */
    private void loadTemplate() {
        if (isCreateOnly) {
            mLoadingView.stopLoading();
            mList.setAdapter(null);
            mList.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
        }else {
            // Without the form field, definition and parent record there is no form context to
            // resolve, so the definition fetch is skipped and the search is posted immediately.
            if (mDefinition == null || mField == null || mParentModel == null) {
                mLoadingView.stopLoading();
                mList.setAdapter(null);
                mList.setVisibility(View.VISIBLE);
                space.setVisibility(View.VISIBLE);
                refreshData(0);
            } else {
                mList.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
                mLoadingView.startLoading();
                // Clears any no-results error left from an earlier search while the definition
                // reloads.
                mInputLayout.setError("");
                // Fetches the tree-view definition of the model asynchronously; the callbacks
                // below switch the list back on and start the search, or stop the spinner on
                // failure.
                CacheDataHelper.getInstance().loadDatasetDefinition(getActivity(), mResourceModel, null, ViewType.TREE.getName(),
                        null, false, new CacheDataHelper.DatasetLoadListener() {
                            @Override
                            public void datasetLoaded(ErpDataset dataset, HashMap<String, ErpField> fields) {
                                mLoadingView.stopLoading(false);
                                mList.setAdapter(null);
                                mList.setVisibility(View.VISIBLE);
                                space.setVisibility(View.VISIBLE);
                                // The search is posted only after mDataset is set, because the
                                // form-context branch of loadData needs its field names.
                                mDataset = dataset;
                                refreshData(0);
                            }
                            @Override
                            public void failedToLoad() {
                                mLoadingView.stopLoading(true);
                            }
                            @Override
                            public void publishProgress(float progress) {
                                mLoadingView.setProgress(R.string.progress_loading_format, progress);
                            }
                        });
            }
        }
    }

    /**
     * Removes the title bar and sizes the window to fill the screen; the layout parameters are
     * copied from the window now and applied when the dialog is shown.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.setOnShowListener(dialogInterface -> ((Dialog) dialogInterface).getWindow().setAttributes(layoutParams));
        return dialog;
    }

    /**
     * Must be called before onCreateView, which decides the create row's visibility once.
     */
    public void setOnCreateClickListener(View.OnClickListener onClickListener) {
        this.mOnCreateClickListener = onClickListener;
    }

    /**
     * Read only in onCreateView, so it has to be set before the view is built.
     */
    public void setButtonText(String text) {
        this.buttonText = text;
    }

    /**
     * The create button then passes the filter text as it is at click time; a null consumer leaves
     * any earlier listener in place.
     */
    public ModelPickerDialogFragment setOnCreateClickConsumer(Consumer<String> consumer){
        if (consumer != null) {
            mOnCreateClickListener = view -> consumer.accept(getFilterText());
        }
        return this;
    }

    /**
     * Debounces searches: each call drops a pending refresh and posts a new one, so with 800 ms
     * per keystroke only the last of several quick edits reaches loadData.
     */
    private void refreshData(long delay) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    /**
     * Builds the domain from the first source that applies, then picks one query path by model and
     * flags; every path finishes by installing a new adapter and calling refreshFilterView.
     */
    private synchronized void loadData() {
        // Refreshes the order counter before anything else, so it also reflects picks made since
        // the last load.
        updateText();
        final FragmentActivity activity = getActivity();
        // A delayed refresh can fire after the fragment has been detached; then no search is made.
        if (activity == null) {
            return;
        }
        Object[] filter;
        Object[] filterQuant;
        // Scrap mode adds no usage filters; otherwise a preference picks either any location whose
        // usage is not "view" or internal locations only. filter applies to stock.location fields,
        // filterQuant to location_id.usage of quant packages.
        if (mIsScrap){
            filter = new Object[0];
            filterQuant = new Object[0];
        }
        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sharedPreferences.getBoolean("activate_search_in_external_location_key", false)){
                filter =  new Object[]{OEDomain.neq("usage", "view")};
                filterQuant = new Object[0];
            }
            else {
                filterQuant = new Object[]{OEDomain.in("location_id.usage", Collections.singletonList("internal"))};
                filter =  new Object[]{OEDomain.in("usage", Collections.singletonList("internal"))};
            }
        }
        // The trimmed text is what name searches and domain builders receive, so leading or
        // trailing spaces never affect a query.
        final String searchValue = mFilter.getText().toString().trim();

        final Object[] domain;
        Object context =  null;
        String order =  null;
        // Form-field path: the record, parent record, field context and definition domain are
        // resolved into a context map and one domain, using only fields present in the loaded
        // dataset.
        if (mDefinition != null && mField != null && mParentModel != null && mDataset != null) {
            Set<String> fields = mDataset.getFields().keySet();
            HashMap<String, Object> contextMap = ValueHelper.processDomains(mModel, mParentModel, mField.getContext(), mDefinition.getDomain());
            context = contextMap;
            // Three domain sources are concatenated in order: the definition's domain, the
            // resolved context, then the form field's own domain.
            List<Object> actionDomain = ValueHelper.domainFieldsFromActionContext(mDefinition.getDomain(), fields, mModel, mParentModel, true);
            actionDomain.addAll(ValueHelper.domainFieldsFromActionContext(contextMap, fields, mModel, mParentModel));
            actionDomain.addAll(ValueHelper.domainFieldsFromActionContext(mField.getDomain(), fields, mModel, mParentModel, true));
            ErpVersionInfo.ErpApiVersion apiVersion = ErpService.getInstance().getVersionInfoSilent().getApiVersion();
            // For an unsaved record on the 6.x API, the record's current values are also merged
            // into the context sent with the search.
            if (mModel.getId() == null && apiVersion == ErpVersionInfo.ErpApiVersion.API_V_6_X) {
                contextMap.putAll(mModel.toMap());
            }
            domain = actionDomain.toArray();
        } else if (mModel != null) {
            domain = new Object[] { OEDomain.eq("product_id", mModel.getId())};
        } else if (domainFunction != null) {
            domain = domainFunction.apply(searchValue);
        } else if (mDomain != null){
            // Stream.of(a, b).flatMap(Stream::of) concatenates two arrays, so the given domain is
            // extended with the matching usage filter or, for products, with the text search of
            // getDomainForProduct.
            if ("stock.location".equals(mResourceModel)){
                domain = Stream.of(mDomain, filter).flatMap(Stream::of).toArray(Object[]::new);
            } else if ("stock.quant.package".equals(mResourceModel)) {
                domain = Stream.of(mDomain, filterQuant).flatMap(Stream::of).toArray(Object[]::new);
            } else if ("product.product".equals(mResourceModel)) {
                domain = Stream.of(mDomain, getDomainForProduct(searchValue)).flatMap(Stream::of).toArray(Object[]::new);
            }
            else {
                domain = mDomain;
            }
        } else if ("product.product".equals(mResourceModel)) {
            domain = getDomainForProduct(searchValue);
        } else if ("stock.location".equals(mResourceModel)) {
            long companyId = ErpService.getInstance().getSession().getCompanyId();
            List<ErpId> ids = ErpService.getInstance().getSession().getAllowedCompaniesIds();
            Object[] companies = new String[]{};
            if(ErpService.getInstance().isV13AndHigher()){
                if (ids != null && ids.size() > 0) {
                    companies = new Object[]{OEDomain.in("company_id", ids)};
                } else if (companyId > 0)
                    companies = new Object[]{OEDomain.in("company_id", Arrays.asList(companyId, false))};
            }
            else{
                if (companyId > 0)
                    companies = new Object[]{OEDomain.in("company_id", Arrays.asList(companyId, false))};
            }
            domain  = Stream.of(companies, filter).flatMap(Stream::of).toArray(Object[]::new);
        } else {
            // A null domain is sent as is to name searches, while searchRecords treats it as a
            // missing product and closes the dialog.
            domain = null;
        }

        // Shrinks the limit to the orders still allowed, e.g. maxOrders 10, currentOrders 2 and 3
        // records picked give 5; with none picked it is 8.
        if (maxOrders > 0){
            if (!ValueHelper.isEmpty(erpRecords) && maxOrders - erpRecords.size() > 0)
                limit = maxOrders - erpRecords.size() - currentOrders;
            else
                limit = maxOrders - currentOrders;
            // With a cap, the oldest orders by min_date come first.
            order = "min_date ASC";
        }

        // && binds tighter than ||, so this path runs when isSearchRead is set, or for the lot
        // model when product expiration is available.
        if (isSearchRead || (StockProductionLot.getModel().equals(mResourceModel)) && ErpPreference.isProductExpirationAvailable(activity)) {
            searchRecords(searchValue, domain, context, limit, order);
        } else if ("mrp.production".equals(mResourceModel) && this.isManufacturing) {
            searchManufacturingRecords(OEDomain.and(OEDomain.eq("picking_type_id.active",true),
                            OEDomain.in("state",new Object[]{"draft","confirmed","progress","to_close"})),
                    context, limit, order);
        } else if (!isPutawayMenu && "stock.quant".equals(mResourceModel)) {
            searchLocations(searchValue, domain);
        } else if (!isPutawayMenu && "stock.location".equals(mResourceModel) && mShowWithProductInStockFirst && mDomainQuant != null) {
            // context and order are reassigned above, so the lambda needs these final copies.
            final Object quantContext = context;
            final String quantOrder = order;
            loadQuants(searchValue, list -> {
                nameSearch(searchValue, domain, quantContext, quantOrder,
                        Stream.of(list).map(StockQuantity::getLocation).withoutNulls().distinct().toList(),
                        getInitialStockPickingItems(searchValue));
            });
        } else if (!isPutawayMenu && mShowInitialOnly) {
            List<ErpIdPair> items = getInitialStockPickingItems(searchValue);
            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), items, null, this);
            mList.setAdapter(mRecyclerAdapter);
            totalRecords = items.size();
            refreshFilterView();
        } else if (!isPutawayMenu) {
            nameSearch(searchValue, domain, context, order, getInitialStockPickingItems(searchValue));
        } else if (warehouse != null){
            searchPickingForSourceDocument(searchValue, listIdPairs -> {
                mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), listIdPairs, null, this);
                mList.setAdapter(mRecyclerAdapter);
                totalRecords = listIdPairs.size();
                refreshFilterView();
            });
        }
    }

    /**
     * Moves the pairs in defaultIdPairs to the top while keeping their given order; the reversal
     * below happens in the caller's list itself.
     */
    private void nameSearch(String searchValue, Object[] domain, Object context, String order,
                            List<ErpIdPair> defaultIdPairs, List<ErpIdPair> restoredOrders) {
        nameSearch(searchValue, domain, context, order, list -> {
            // Move the preferred pairs to the top of the result list
            Collections.reverse(defaultIdPairs);
            for (ErpIdPair erpIdPair: defaultIdPairs) {
                Stream.of(list)
                        .findIndexed((i, value) -> ValueHelper.eq(erpIdPair, value))
                        .ifPresent(pair -> {
                            list.remove(pair.getFirst());
                            list.add(0, pair.getSecond());
                        });
            }
            // With the short-name preference on, location names are cut with substringAfterLast on
            // '/' after the reordering.
            if (ErpPreference.showShortLocationName(requireContext()) && "stock.location".equals(mResourceModel)) {
                for(ErpIdPair pair : list){
                    pair.setValue(ValueHelper.substringAfterLast(pair.getValue(),'/')) ;
                }
            }
            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), list, restoredOrders, ModelPickerDialogFragment.this);
            mList.setAdapter(mRecyclerAdapter);
            totalRecords = list.size();
            refreshFilterView();
        });
    }

    /**
     * Plain variant: optional short location names, then an optional sort by value when mSort is
     * set.
     */
    private void nameSearch(String searchValue, Object[] domain, Object context, String order, List<ErpIdPair> restoredOrders) {
        nameSearch(searchValue, domain, context, order, list -> {
            if (ErpPreference.showShortLocationName(requireContext()) && "stock.location".equals(mResourceModel)) {
                for(ErpIdPair pair : list){
                    pair.setValue(ValueHelper.substringAfterLast(pair.getValue(),'/')) ;
                }
            }
            if (mSort) {
                // The sort runs after shortening, so locations are ordered by their short names.
                list = Stream.of(list).sortBy(ErpIdPair::getValue).toList();
            }
            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), list, restoredOrders, ModelPickerDialogFragment.this);
            mList.setAdapter(mRecyclerAdapter);
            totalRecords = list.size();
            refreshFilterView();
        });
    }

    /**
     * Every name search goes through here: results pass through filter, which applies the lot
     * restriction from resultQuant, before reaching the consumer that builds the adapter.
     */
    private void nameSearch(String searchValue, Object[] domain, Object context, String order, Consumer<List<ErpIdPair>> list){
        ErpService.getInstance().getDataService().nameSearch(searchValue, mResourceModel, domain, context, limit, order, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> erpGenericResponse) {
                List<ErpIdPair> result = erpGenericResponse.result;
                result = filter(result);
                list.accept(result);
            }

            @Override
            public void onFail(ErpBaseResponse erpBaseResponse) {
                // A server error response is turned into onFailure with the server's debug text;
                // no adapter is built, so the list keeps its previous contents.
                onFailure(new Exception(), erpBaseResponse.getError().getData().getDebug());
            }

            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
            }
        }, true);
    }

    /**
     * Case-insensitive substring match on the values; with empty input, or no preset list, it
     * returns mInitialStockPickingItems itself, possibly null, rather than a filtered copy.
     */
    private List<ErpIdPair> getInitialStockPickingItems(String input) {
        List<ErpIdPair> result = new ArrayList<>();
        if (!ValueHelper.isEmpty(input) && mInitialStockPickingItems != null) {
            for (ErpIdPair item : mInitialStockPickingItems) {
                if (item == null || item.getValue() == null) {
                    continue;
                }
                // Locale.ROOT keeps lowercasing independent of the device language.
                String value = item.getValue().toLowerCase(Locale.ROOT);
                String searchValue = input.toLowerCase(Locale.ROOT);
                if (value.contains(searchValue)) {
                    result.add(item);
                }
            }
        } else {
            return mInitialStockPickingItems;
        }
        return result;
    }

    /**
     * With search text, an ilike on location_id is put in front of mDomainQuant; the consumer is
     * called only when the response holds records, otherwise the list is left as it was.
     */
    private void loadQuants(String searchValue, Consumer<List<StockQuantity>> successIdsLoaded) {
        Object[] domain;
        if (!ValueHelper.isEmpty(searchValue)) {
            List<Object> criteria = new ArrayList<>();
            criteria.add(OEDomain.iLike("location_id", searchValue));
            domain = Stream.of(criteria, Arrays.asList(mDomainQuant)).flatMap(Stream::of).toArray(Object[]::new);
        } else {
            domain = mDomainQuant;
        }

        final ErpDataService service = ErpService.getInstance().getDataService();
        final Set<String> fields =  StockQuantity.fields(StockQuantity.getFields());
        // Page 0 ordered by location, so quants sharing a location arrive next to each other.
        final ErpPageController pageController = new ErpPageController(0, 0, "location_id ASC");
        service.loadData("stock.quant", fields, null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                if (response.getResult() != null && response.getResult().getRecords() != null) {
                    final List<StockQuantity> list = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                    successIdsLoaded.accept(list);
                }
            }
        });
    }
    /**
     * Searches stock.quant rows whose location_id matches the text within the given domain, which
     * must be non-null for Arrays.asList, and lists each location once.
     */
    private void searchLocations(String searchValue, Object[] domain) {
        
        List<Object> criteria = new ArrayList<>();
        criteria.add(OEDomain.iLike("location_id", searchValue));
        Object[] filterQuant = Stream.of(criteria, Arrays.asList(domain)).flatMap(Stream::of).toArray(Object[]::new);

        final Set<String> fieldsQuant =  StockQuantity.fields(new String[]{"location_id"});
        ErpService.getInstance().getDataService().loadSearchData(mResourceModel, fieldsQuant, null,
                filterQuant, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(final ErpDataResponse response) {
                final List<ErpRecord> records = response.getResult().getRecords();
                // Each quant is mapped to a record holding only its location pair, and distinct()
                // then relies on ErpRecord equality to drop repeated locations.
                List<ErpRecord> list = records.stream().map(this::toErpRecordLocation)
                        .distinct().collect(Collectors.toList());
                List<ErpIdPair> restoredOrders = getInitialStockPickingItems(searchValue);

                mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), list, null, ModelPickerDialogFragment.this,
                        getInitialStockPickingItems(searchValue));
                mList.setAdapter(mRecyclerAdapter);
                totalRecords = list.size();
                refreshFilterView();
            }
            // Applies the short-name preference to the location before wrapping it; the pair from
            // the response is changed in place.
            private ErpRecord toErpRecordLocation(ErpRecord erpRecord) {
                ErpIdPair location = erpRecord.getErpIdPair("location_id");
                ErpRecord rec =  ErpPreference.showShortLocationName(requireContext()) ?
                    (new ErpRecord(cutLocationName(location))) : (new ErpRecord(location));
                return rec;
            }
            private ErpIdPair cutLocationName(ErpIdPair pair){
                pair.setValue(ValueHelper.substringAfterLast(pair.getValue(),'/')) ;
                return pair;
            }
        }, true);
    }

    /**
     * Loads full records instead of pairs so the adapter can show a second line; a null domain
     * means no product scope, so the user gets vibration, an optional sound and a snackbar, and
     * the dialog closes.
     */
    private void searchRecords(String searchValue, Object[] domain, Object context, long limit, String order){
        if (domain == null){
            wrongScan();
            showSnackbar("Scan Product first");
            dismiss();
            return;
        }
        List<Object> criteria = new ArrayList<>();
        // For lots, "|" in prefix form makes the next two terms alternatives: the text may match
        // the lot name or its expiration date field.
        if (StockProductionLot.getModel().equals(mResourceModel)) {
            criteria.add("|");
            criteria.add(OEDomain.iLike("name", searchValue));
            criteria.add(OEDomain.iLike(StockProductionLot.getLifeExpirationDateField(), searchValue));
        }
        domain = Stream.of(criteria, Arrays.asList(domain)).flatMap(Stream::of).toArray(Object[]::new);

        // Fetches from offset 0 up to limit rows in the given order; the spinner started next is
        // stopped in onFinish whether the call succeeds or not.
        final ErpPageController pageController = new ErpPageController(0, (int) limit, order);
        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().loadSearchData(mResourceModel, ErpRecord.fields(FieldsProvider.getInstance().getFields(mResourceModel)), context,
                pageController, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        final List<ErpRecord> records = response.getResult().getRecords();
                        // Pickings found through isSearchRead show their origin as a second line,
                        // lots show the expiration date field, and other models show one line
                        // only.
                        if (isSearchRead && ("stock.picking".equals(mResourceModel))) {
                            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), records, "origin", ModelPickerDialogFragment.this, getInitialStockPickingItems(searchValue));
                            mRecyclerAdapter.setShowSecondText(true);
                        } else if (StockProductionLot.getModel().equals(mResourceModel)) {
                            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), records, StockProductionLot.getLifeExpirationDateField(), ModelPickerDialogFragment.this, getInitialStockPickingItems(searchValue));
                            mRecyclerAdapter.setShowSecondText(true);
                        } else {
                            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), records, null, ModelPickerDialogFragment.this, getInitialStockPickingItems(searchValue));
                        }

                        mList.setAdapter(mRecyclerAdapter);
                        totalRecords = records.size();
                        refreshFilterView();
                    }

                    @Override
                    public void onFinish() {
                        mLoadingView.stopLoading();
                    }
                }, true);
    }

    /**
     * Requests only the field named by compareParamForManufacturingOrders, so the list can show
     * one row per distinct value; with a label matching none of the three, the field set is empty.
     */
    private void searchManufacturingRecords(Object[] domain, Object context, long limit, String order){
        final ErpPageController pageController = new ErpPageController(0, (int) limit, order);
        Set<String> fields = new HashSet<>();
        if (compareParamForManufacturingOrders.equals(getString(R.string.titlle_reservation_state))) fields.add("reservation_state");
        else if (compareParamForManufacturingOrders.equals(getString(R.string.label_product))) fields.add("product_id");
        else if (compareParamForManufacturingOrders.equals(getString(R.string.company))) fields.add("company_id");

        ErpService.getInstance().getDataService().loadSearchData(mResourceModel, fields, context,
                pageController, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        final List<ErpRecord> records = response.getResult().getRecords();
                        List<MrpProducation> itemsList = ValueHelper.convertRecords(records, MrpProducation.converter());
                        // Rows are deduplicated by getUniqueList before display, and the last
                        // argument switches the adapter to its manufacturing mode.
                        mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), getUniqueList(itemsList), ModelPickerDialogFragment.this, mInitialStockPickingItems, true);

                        mList.setAdapter(mRecyclerAdapter);
                        totalRecords = itemsList.size();
                        refreshFilterView();
                    }
                }, true);
    }

    /**
     * Keeps the first order with a product, reservation state or company, then adds each later
     * order whose compared field differs from every kept one; e.g. products [P1, P1, P2] give [P1,
     * P2]. The first kept order also meets itself in the loop, so it is not added twice.
     */
    private List<MrpProducation> getUniqueList(List<MrpProducation> originalList){
        List<MrpProducation> itemsList = new ArrayList<>();
        for(MrpProducation mrp: originalList){
            if (itemsList.size() == 0 &&
                    (mrp.getProductId() != null || mrp.getMaterialAvailabity() != null || mrp.getCompany() != null)){
                itemsList.add(mrp);
            }
            // flag starts true and becomes false only when a branch below finds a difference; with
            // a label matching none of the three, it stays true and the result holds at most the
            // first order.
            boolean flag = true;
            for(MrpProducation mrpProducation: itemsList){
                if (compareParamForManufacturingOrders.equals(getString(R.string.label_product))){
                    flag = mrp.getProductId().equals(mrpProducation.getProductId());
                }
                else if (compareParamForManufacturingOrders.equals(getString(R.string.titlle_reservation_state))){
                    // Reservation states are compared by their value; an order with no state
                    // counts as different from every kept one.
                    if (mrp.getMaterialAvailabity() != null && mrp.getMaterialAvailabity().getValue().equals(mrpProducation.getMaterialAvailabity().getValue())) flag = true;
                    else flag = false;
                }
                else if (compareParamForManufacturingOrders.equals(getString(R.string.company))){
                    flag = mrp.getCompany().equals(mrpProducation.getCompany());
                }
                // The scan stops at the first kept order with an equal value, so one match is
                // enough to skip the order.
                if (flag) break;
            }
            if (!flag){
                itemsList.add(mrp);
            }
        }
        return itemsList;
    }

    /**
     * Turns each assigned picking into a pair of its id and source document; empty source
     * documents and pairs already collected are skipped, decided by ErpIdPair equality.
     */
    private void searchPickingForSourceDocument(String searchValue, Consumer<List<ErpIdPair>> listConsumer) {
        ErpService.getInstance().getDataService().loadSearchData("stock.picking", StockPicking.fields(StockPicking.getFields()), null,
                getDomainForSearchPicking(searchValue), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse erpDataResponse) {
                List<ErpIdPair> idPairList = new ArrayList<>();
                if (!ValueHelper.isEmpty(erpDataResponse.getResult().getRecords())) {
                    List<StockPicking> stockPickings = ValueHelper.convertRecords(erpDataResponse.getResult().getRecords(), StockPicking.converter());
                    for (StockPicking item : stockPickings) {
                        ErpIdPair idPair = new ErpIdPair(item.getId(), item.getSourceDocument());
                        if (!ValueHelper.isEmpty(idPair.getValue()) && !idPairList.contains(idPair)){
                            idPairList.add(idPair);
                        }
                    }
                }
                listConsumer.accept(idPairList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }, true);
    }

    /**
     * warehouse, its input location and its quality control location must be non-null, because
     * getKey is called on them before any branch.
     */
    private List<Object> getDomainForSearchPicking(String searchValue){
        ErpId inputLocation = warehouse.getInputLocation().getKey();
        ErpId quality = warehouse.getQualityControlLocation().getKey();
        List<Object> domain = new ArrayList<>();

        if (!ValueHelper.isEmpty(searchValue)) domain.add(OEDomain.iLike("origin", searchValue));

        // Two-step warehouses filter on the input location, three-step ones with a quality
        // location on that location, others with a quality location on the input picking type, and
        // the rest on the input location; the state must always be assigned.
        if (warehouse.isTwoSteps()){
            domain.add(OEDomain.eq("location_id", warehouse.getInputLocation().getKey()));
        } else if (warehouse.isThreeSteps() && quality != null){
            domain.add(OEDomain.eq("location_id", quality));
        } else if (quality != null){
            domain.add(OEDomain.eq("picking_type_id", warehouse.getInputType().getKey()));
        } else {
            domain.add(OEDomain.eq("location_id", inputLocation));
        }
        domain.add(OEDomain.eq("state", StockPickingState.ASSIGNED.getValue()));
        return domain;
    }

    /**
     * Keeps only pairs whose key equals some quant's lot key, in quant order and each once, e.g.
     * quant lots [7, 3] and results [3, 5, 7] give [7, 3]; a null resultQuant or an empty result
     * is returned unchanged.
     */
    private List<ErpIdPair> filter(List<ErpIdPair> list){
        if (resultQuant == null || ValueHelper.isEmpty(list)) return list;
        List<ErpIdPair> idPairList = new ArrayList<>();
        for(StockQuantity quant : resultQuant){
            for(ErpIdPair pair : list){
                if (quant.getLot() != null && quant.getLot().getKey().equals(pair.getKey()) && !idPairList.contains(pair)){
                    idPairList.add(pair);
                    break;
                }
            }

        }
        return idPairList;
    }

    /**
     * Once the user has typed, the filter stays visible even when few rows remain, so the text can
     * still be edited or cleared.
     */
    private void refreshFilterView() {
        if (ValueHelper.isEmpty(mFilter.getText().toString())) {
            mFilter.setVisibility(totalRecords > 0 && totalRecords < MIN_RECORDS_TO_SHOW_FILTER ? View.GONE : View.VISIBLE);
        } else {
            mFilter.setVisibility(View.VISIBLE);
        }
        if (totalRecords == 0) {
            mInputLayout.setError(getString(R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }

    /**
     * Prefix-notation domain: "&" joins the type filter with an OR group, and each "|" joins the
     * next two terms, e.g. with barcode_ids and version 9 or higher: type in product or consu, and
     * the name matches barcode_ids, name, default_code or barcode.
     */
    private Object[] getDomainForProduct(String name) {
        ArrayList<Serializable> result = new ArrayList<>(Arrays.asList("&",
                OEDomain.in("type", Arrays.asList("product", "consu")), "|", "|"));
        // barcode_ids is searched only when the multi-barcode model is known to have a name field.
        if (FieldsProvider.getInstance().isContainsField(ProductBarcodeMulti.getModel(), "name")){
            result.add("|");
            result.add(OEDomain.iLike("barcode_ids", name));
        }
        result.add(OEDomain.iLike("name", name));
        result.add(OEDomain.iLike("default_code", name));
        if (ErpService.getInstance().isV9AndHigher()){
            result.add(OEDomain.iLike("barcode", name));
        }
        return result.toArray();
    }

    /**
     * Read at click time by the consumer wrapped in setOnCreateClickConsumer.
     */
    public String getFilterText() {
        return mFilter.getText().toString();
    }

    @Override
    public void onItemClick(final int position) {
        if (mIsMultipleSelection) {
            multipleItemClicked(position);
        } else {
            singleItemClicked(position);
        }
    }

    /**
     * Record rows go to mSingleListener at once, while pair rows go to mListener, or are wrapped
     * when mIsPair is set, or are fetched by id; a position at or past getItemCount is only
     * logged.
     */
    private void singleItemClicked(final int position){
        if (position < mRecyclerAdapter.getItemCount()) {
            final ModelPickerRecyclerAdapter.PickerDialogItem dialogItem = mRecyclerAdapter.getItem(position);
            ErpIdPair erpIdPair = null;
            ErpRecord record = dialogItem.getRecord();
            if (dialogItem.isPair()) {
                erpIdPair = dialogItem.getPair();
            } else if (record != null){
                if (mSingleListener != null)
                    mSingleListener.pickedModel(record);
            }
            // The dialog is dismissed before the pair is reported, so the listener calls below and
            // any fetch run after the dialog is gone.
            dismiss();
            // mListener is called even when the row held a record, in which case erpIdPair is
            // null.
            if (mListener != null) {
                mListener.pickedSingleModel(erpIdPair);
            }else if (mSingleListener != null && erpIdPair != null && !mIsPair){
                loadDataById(erpIdPair);
            }else if (mSingleListener != null && erpIdPair != null && mIsPair)
                mSingleListener.pickedModel(new ErpRecord(erpIdPair));

        } else {
            Log.d("mERP", "Loading view clicked");
        }
    }

    /**
     * Gathers every row as a pair, excludes each id from mDomain, then fetches all of them in one
     * loadPickings call that reports the result and closes the dialog.
     */
    private void selectAll() {
        List<ErpId> keys = new ArrayList<>();
        for (int i = 0; i < mRecyclerAdapter.getItemCount(); i++) {
            final ModelPickerRecyclerAdapter.PickerDialogItem dialogItem = mRecyclerAdapter.getItem(i);
            ErpIdPair erpIdPair = dialogItem.getPair();
            ErpRecord record = dialogItem.getRecord();
            if (erpIdPair == null){
                erpIdPair = new ErpIdPair(record);
            }
            mDomain = setDomainForSearch(erpIdPair);
            if (erpIdPairs == null) {
                erpIdPairs = new ArrayList<>();
            }
            keys.add(erpIdPair.getKey());
            erpIdPairs.add(erpIdPair);
        }
        loadPickings(keys);
    }
    /**
     * Adds the tapped row to the selection and excludes its id from the next search; for
     * stock.picking the full picking is fetched first and its arrival reloads the list, other
     * models reload at once without adding to erpRecords.
     */
    private void multipleItemClicked(final int position) {
        if (position < mRecyclerAdapter.getItemCount()) {
            final ModelPickerRecyclerAdapter.PickerDialogItem dialogItem = mRecyclerAdapter.getItem(position);
            ErpIdPair erpIdPair = dialogItem.getPair();
            ErpRecord record = dialogItem.getRecord();
            if (erpIdPair == null){
                erpIdPair = new ErpIdPair(record);
            }
            mDomain = setDomainForSearch(erpIdPair);
            if (erpIdPairs == null) {
                erpIdPairs = new ArrayList<>();
            }
            erpIdPairs.add(erpIdPair);
            if (mResourceModel.equals("stock.picking"))
                loadDataById(erpIdPair);
            else
                loadData();
        } else {
            Log.d("mERP", "Loading view clicked");
        }
    }

    /**
     * Reports and closes when picked plus used orders equal the cap, e.g. maxOrders 5 and
     * currentOrders 3 close on the second record; with maxOrders 0 the sum is at least 1, so the
     * list is reloaded instead.
     */
    private void saveMultipleRecords(ErpRecord record){
        if (erpRecords == null){
            erpRecords = new ArrayList<>();
        }
        erpRecords.add(record);
        if (maxOrders == erpRecords.size() + currentOrders){
            mMultipleListener.pickedModel(erpRecords);
            dismiss();
        }else {
            loadData();
        }
    }

    /**
     * Fetches one full record with a field set chosen by model; in the putaway menu the pair
     * itself is reported through mSingleListener, which must be set.
     */
    private void loadDataById(ErpIdPair idPair) {
        if (isPutawayMenu){
            mSingleListener.pickedModel(new ErpRecord(idPair));
            return;
        }
        final ErpDataService service = ErpService.getInstance().getDataService();
        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading_location, getActivity());
        HashSet<String> fields;

        // Models outside this switch are requested with an empty field set.
        switch (mResourceModel) {
            case "product.product":
                fields = ProductVariant.fields(ProductVariant.getFields());
                break;
            case "delivery.carrier":
            case "starshipit.workstation":
            case "printnode.printer":
            case "account.invoice":
                fields = new HashSet<>();
                fields.add("name");
                fields.add("display_name");
                break;
            case "stock.location":
                fields = StockLocation.fields(StockLocation.getFields());
                break;
            case "mrp.production":
                fields = MrpProducation.fields(MrpProducation.getFields());
                break;
            case "stock.quant.package":
                fields = StockQuantPackage.fields(StockQuantPackage.getFields());
                break;
            case "product.uom":
                fields = UnitOfMeasure.fields(UnitOfMeasure.getFields());
                break;
            case "res.partner":
                fields = Customer.fields(Customer.getFields());
                break;
            case "uom.uom":
                fields = UnitOfMeasure.fields(UnitOfMeasure.getFields());
                break;
            case "res.users":
                fields = User.fields(User.getFields());
                break;
            case "stock.production.lot":
            case "stock.lot":
                fields = StockProductionLot.fields(StockProductionLot.getFields());
                break;
            case "stock.picking":
                fields = StockPicking.fields(StockPicking.getFields());
                break;
            default:
                fields = new HashSet<>();
                break;
        }
        service.loadModelData(mResourceModel, Collections.singleton(idPair.getKey()), fields,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(final FormDataResponse formDataResponse) {
                        // In multiple selection the result is wrapped as a StockPicking whatever
                        // the model; the first picking fixes stockPickingTypeId and narrows
                        // mDomain to that type before the record is saved.
                        if (mIsMultipleSelection){
                            StockPicking picking = new StockPicking(formDataResponse.getResult().get(0));
                            if (mResourceModel.equals("stock.picking") && stockPickingTypeId == null){
                                stockPickingTypeId = picking.getPickingType().getKey();
                                mDomain = setPickingTypeDomain();
                            }
                            saveMultipleRecords(picking);

                        } else {
                            // Single selection hands the first returned record to mSingleListener,
                            // which must be set.
                            mSingleListener.pickedModel(formDataResponse.getResult().get(0));
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Fetches all given ids in one request with picking fields, appends them to erpRecords,
     * reports the whole list and closes the dialog; the progress dialog is hidden in onFinish
     * either way.
     */
    private void loadPickings(List<ErpId> keys) {
        final ErpDataService service = ErpService.getInstance().getDataService();
        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        Set<String> fields = StockPicking.fields(StockPicking.getFields());
            service.loadModelData(mResourceModel, keys, fields, new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(final FormDataResponse formDataResponse) {
                            List<StockPicking> list = ValueHelper.convertRecords(formDataResponse.getResult(), StockPicking.converter());
                            if (erpRecords == null){
                                erpRecords = new ArrayList<>();
                            }
                            for (StockPicking item : list){
                                erpRecords.add(item);
                            }
                            mMultipleListener.pickedModel(erpRecords);
                            dismiss();

                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(progress);
                        }
                    }, true);
        }

    /**
     * Vibrates every time and also plays the wrong-scan sound when sound mode is on, creating a
     * new MediaPlayer for each call.
     */
    private void wrongScan() {
        VibrationUtil.vibrate(requireContext(), true);
        if (isSoundMode) {
            mediaPlayer = MediaPlayer.create(requireContext(), R.raw.wrong_scan);
            mediaPlayer.start();
        }
    }
    /**
     * setDuration(5000) replaces the indefinite length given to make, so the message stays for
     * five seconds; the OK action only writes a log line.
     */
    private void showSnackbar(String text) {
        Snackbar.make(requireActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                        text, Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000)
                .setTextColor(Color.WHITE).setAction(R.string.ok, v -> Log.d("mERP", "ok action on confirm"))
                .show();
    }

    /**
     * Receives a full record: fetched by loadDataById, taken from a record row, or built from a
     * pair when mIsPair is set.
     */
    public interface SinglePickerListener{
        void pickedModel(ErpRecord erpRecord);

    }

    /**
     * pickedSingleModel gets the tapped pair, or null when the tapped row held a record instead of
     * a pair.
     */
    public interface ModelPickerListener {
        void pickedSingleModel(ErpIdPair erpIdPair);

        void pickedMultiple(List<ErpIdPair> child);
    }


    /**
     * Receives the accumulated erpRecords list itself, not a copy.
     */
    public interface MultiplePickerListener {
        void pickedModel(List<ErpRecord> erpRecord);
    }
}
