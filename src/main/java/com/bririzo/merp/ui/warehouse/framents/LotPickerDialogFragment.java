/*
 * Shows a full-screen dialog where the user picks one record, a lot, by typing into a filter that
 * drives a server-side name search, and can optionally create a new record from the typed text
 * instead. Arguments from either factory are read in onCreate, and onActivityCreated then starts
 * loadTemplate. loadTemplate fetches the tree dataset definition through CacheDataHelper and, on
 * success, schedules a refresh through mHandler. The handler runs loadData only once mDataset is
 * set; loadData builds the domain and context and installs a fresh endless adapter whose
 * asynchronous load calls nameSearch. Filter edits reschedule that refresh, and a row click or the
 * create button dismisses the dialog and reports to mListener, which receives nothing if it was
 * never set.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.adapter.BaseEndlessAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.ui.action.adapters.ModelPickerAdapter;
import com.bririzo.merp.ui.util.ViewType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.form.FormField;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LotPickerDialogFragment extends DialogFragment {

    /**
     * The filter is hidden only when no filter text is typed and the result count is 1 to 14; with
     * 0 results or with 15 or more it stays visible.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;
    private static final String EXTRA_DEFINITION = "EXTRA_DEFINITION";
    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    private static final String EXTRA_MODEL = "EXTRA_MODEL";
    private static final String EXTRA_PARENT_MODEL = "EXTRA_PARENT_MODEL";
    private static final String EXTRA_OPTIONS = "EXTRA_OPTIONS";
    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";
    private static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
    /**
     * Only one refresh can be pending at a time, because refreshData removes any queued message
     * with this id before posting a new one.
     */
    protected static final int MESSAGE_REFRESH = 1; /* Model data refresh message id */

    // Views
    protected ListView mList;
    protected EditText mFilter;
    protected LoadingView mLoadingView;
    protected View createContent;

    // Data
    protected ErpDataset mDataset;
    private ErpField mDefinition;
    private FormField mField;
    private ErpRecord mModel;
    private ErpRecord mParentModel;

    /**
     * Holds the size of the latest search response; refreshFilterView uses it for the filter
     * visibility and the no-results error.
     */
    protected int totalRecords = 0;
    protected boolean mIsMultipleSelection;
    private TextInputLayout mInputLayout;
    private BaseEndlessAdapter mItemsAdapter;
    protected boolean isBothOptions;
    /**
     * Used only by the fallback domain that loadData builds when no form-derived domain exists.
     */
    private Serializable mProductId;

    // Name of the model the records are picked from
    private String mResourceModel;

    // Listener to pass the picked/created model to the caller
    protected ModelPickerListener mListener;


    /**
     * Factory for picking by product without form context: definition, field, model and parent
     * stay absent, so loadData filters on product_id equal to productId. Multi-selection is always
     * off here.
     */
    public static LotPickerDialogFragment newInstance(String resourceModel,
                                                      boolean isBothOptions,
                                                      ErpId productId){
        LotPickerDialogFragment fragment = new LotPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_OPTIONS, isBothOptions);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        args.putSerializable(EXTRA_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for picking from inside a form; the resource model comes from
     * definition.getRelation(), so definition must not be null. No product id is stored.
     */
    public static LotPickerDialogFragment newInstance(ErpField definition,
                                                      FormField field,
                                                      ErpRecord model,
                                                      ErpRecord parent,
                                                      boolean multiSelection) {
        LotPickerDialogFragment pickModelFragment = new LotPickerDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable(EXTRA_DEFINITION, definition);
        args.putSerializable(EXTRA_RESOURCE_MODEL, definition.getRelation());
        args.putSerializable(EXTRA_FIELD, field);
        args.putSerializable(EXTRA_MODEL, model);
        args.putSerializable(EXTRA_PARENT_MODEL, parent);
        args.putBoolean(EXTRA_MULTI_SELECTION, multiSelection);
        pickModelFragment.setArguments(args);

        return pickModelFragment;
    }

    public void setModelPickerListener(ModelPickerListener listener){
        this.mListener = listener;
    }

    public interface ModelPickerListener {
        /**
         * Called when the user selects a single record in the picker.
         * @param selectedRecord the picked record id
         */
        void pickedSingleModel(ErpIdPair selectedRecord);

        /**
         * Receives the current filter text, which may be empty.
         */
        void createNewRecord(String name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be built through one of
        // the factories; keys a factory did not put come back null or false.
        mDefinition = (ErpField) getArguments().getSerializable(EXTRA_DEFINITION);
        // The value was stored with putSerializable, but it is a String, so getString returns it.
        mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
        mModel = (ErpRecord) getArguments().getSerializable(EXTRA_MODEL);
        mParentModel = (ErpRecord) getArguments().getSerializable(EXTRA_PARENT_MODEL);
        mField = (FormField) getArguments().getSerializable(EXTRA_FIELD);
        mIsMultipleSelection = getArguments().getBoolean(EXTRA_MULTI_SELECTION, false);
        isBothOptions = getArguments().getBoolean(EXTRA_OPTIONS, false);
        mProductId = getArguments().getSerializable(EXTRA_PRODUCT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_model_tree_view, container, false);

        mList = (ListView) view.findViewById(R.id.list);

        mInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout);


        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Reload retries from the definition step, not just the record search.
        mLoadingView.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTemplate();
            }
        });

        createContent = view.findViewById(R.id.create_content);
        View createBtn = view.findViewById(R.id.btn_create);
        // The create section appears only when the first factory was called with isBothOptions
        // true.
        createContent.setVisibility(isBothOptions ? View.VISIBLE : View.GONE);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before createAction hands the filter text to the
                // listener.
                dismiss();
                createAction();
            }
        });


        mFilter = (EditText) view.findViewById(R.id.filter);

        mFilter.addTextChangedListener(getFilterChangedListener());

        mFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard when the filter loses focus, for example when the user
                // taps the list.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mFilter.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        return view;
    }

    protected TextWatcher getFilterChangedListener() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Debounce: each edit cancels the pending refresh, so the search runs 800 ms after
                // the last keystroke; typing "ab" quickly gives one search, not two.
                refreshData(800);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadTemplate touches mList, mLoadingView and mInputLayout, so it must run after
        // onCreateView has assigned them.
        loadTemplate();
    }

    protected void loadTemplate() {
        // The list stays hidden until the definition arrives, so the loading view has the screen
        // to itself.
        mList.setVisibility(View.GONE);
        mLoadingView.startLoading();  // show loading view
        mInputLayout.setError(""); // clear errors
        CacheDataHelper.getInstance().loadDatasetDefinition(
                getActivity(),
                mResourceModel,
                null,
                ViewType.TREE.getName(),
                null, false,
                new CacheDataHelper.DatasetLoadListener() {

                    @Override
                    public void datasetLoaded(ErpDataset dataset, HashMap<String, ErpField> fields) {
                        mLoadingView.stopLoading(false);  // hide loading
                        // Dropping the old adapter keeps stale rows from a previous load off the
                        // list until loadData installs a new one.
                        mList.setAdapter(null);
                        mList.setVisibility(View.VISIBLE);
                        mDataset = dataset;
                        // Even with delay 0 the load goes through the handler, so it runs on a
                        // later main-loop turn and replaces any refresh still queued.
                        refreshData(0);  // load the records
                    }

                    @Override
                    public void failedToLoad() {
                        mLoadingView.stopLoading(true); // show error to reload
                    }

                    @Override
                    public void publishProgress(float progress) {
                        mLoadingView.setProgress(R.string.progress_loading_format, progress);
                    }

                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the dialog gets its content, which is why it is done
        // here, right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The copied window attributes, widened to MATCH_PARENT in both directions, are applied
        // once the dialog is shown, making it fill the screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getWindow().setAttributes(lp);
            }
        });
        return dialog;
    }

    protected void refreshData(long delay) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    /**
     * Bound to the main looper, so loadData and all view updates it triggers run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_REFRESH) {
                // If a refresh fires before the definition has loaded, for example after typing
                // while loading or after a failed load, no search runs and an analytics event is
                // logged instead.
                if (mDataset != null) {
                    loadData();
                } else {
                    AnalyticsUtil.shared().logEvent("MODEL_PICKER_DIALOG_FRAGMENT"
                            , " work with ErpDataset null value ", mResourceModel);
                }
            }
        }
    };

    /**
     * Loads the lots of the product matching the filter text from the server.
     */
    protected synchronized void loadData() {
        final FragmentActivity activity = getActivity();
        // Returns silently when the fragment is no longer attached, since the adapter needs an
        // activity.
        if (activity == null) {
            return;
        }

        final Set<String> fieldNames = mDataset.getFields().keySet();
        final String filter = mFilter.getText().toString();
        HashMap<String, Object> context = null;
        ArrayList<Object> domain = null;

        // Form context is applied only when definition, field and parent are all present, and in
        // that case mModel is dereferenced as well.
        if (mDefinition != null && mField != null && mParentModel != null) {

            ErpField definition = mDefinition;
            FormField field = mField;

            // process context
            context = ValueHelper.processDomains(mModel, mParentModel,
                    field.getContext(), definition.getDomain());

            // process domain values
            domain = ValueHelper.domainFieldsFromActionContext(definition.getDomain(), fieldNames, mModel, mParentModel, true);
            // The domain is built from three parts in this order: the definition's domain, the
            // processed context, and the form field's domain.
            domain.addAll(ValueHelper.domainFieldsFromActionContext(context, fieldNames, mModel, mParentModel));
            domain.addAll(ValueHelper.domainFieldsFromActionContext(field.getDomain(), fieldNames, mModel, mParentModel, true));

            ErpVersionInfo.ErpApiVersion version = ErpService.getInstance().getVersionInfoSilent().getApiVersion();
            // For a record with no id yet on an API 6.x server, its values are merged into the
            // context map; ctx is the same map object as context, so finalContext sends them too.
            if (mModel.getId() == null && version == ErpVersionInfo.ErpApiVersion.API_V_6_X) {
                HashMap<String, Object> ctx = context;
                ctx.putAll(mModel.toMap());

            }
        }

        List<Object> domains = new ArrayList<>();
        // Without form context the search is limited to lots whose product_id equals mProductId.
        if (domain == null){
            domain =  new ArrayList<>();
            domain.add(OEDomain.eq("product_id", mProductId));
        }

        // The search sent to the server uses the form domains, or the product filter when there are none.
        domains.addAll(domain);
        // Search only the lots matching the domain
        final HashMap<String, Object> finalContext = context;
        // Each load creates a new adapter, so earlier pages and results are discarded rather than
        // merged.
        mItemsAdapter = new BaseEndlessAdapter(new ModelPickerAdapter(activity), getActivity()) {
            @Override
            public void executeAsyncDataLoading() {
                ErpService.getInstance().getDataService().nameSearch(
                        filter, mResourceModel, domains, finalContext,
                        new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                                ArrayList<ErpIdPair> data = response.result;
                                ((ModelPickerAdapter) getWrapped()).setPortion(data);
                                appendCachedData();
                                // Appending continues only while the wrapped adapter holds fewer
                                // rows than this response returned; 10 rows against 20 returned
                                // keeps going, 20 against 20 stops.
                                boolean keepGoing = getWrapped().getCount() < data.size();
                                keepOnAppending = keepGoing;
                                pendingView = null;
                                notifyDataSetChanged();
                                // Counts only this response, not rows from earlier adapters.
                                totalRecords = data.size();
                                refreshFilterView();
                            }

                            @Override
                            public void onFail(ErpBaseResponse response) {
                                // Server-reported errors follow the same path as transport
                                // failures, passing the server's debug text as the content.
                                onFailure(new Exception(), response.getError().getData().getDebug());
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content); // log
                                // Replaces the pending row with the endless adapter's reload view.
                                showReloadView(error);
                            }
                        },
                        true);
            }
        };
        mList.setAdapter(mItemsAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks do nothing in multi-selection mode.
                if (!mIsMultipleSelection) {
                    singleItemClicked(position);
                }
            }
        });
        // Notifying the new adapter makes the endless adapter start its first
        // executeAsyncDataLoading.
        mItemsAdapter.notifyDataSetChanged();
    }

    protected void refreshFilterView() {
        if (ValueHelper.isEmpty(mFilter.getText().toString())){
            // Do not show filter view if there are less then min results and we have no search
            // filter applied
            mFilter.setVisibility(totalRecords > 0 && totalRecords < MIN_RECORDS_TO_SHOW_FILTER ?
                    View.GONE : View.VISIBLE);
        } else {
            // While filter text is present the filter always stays visible, so the user can clear
            // it.
            mFilter.setVisibility(View.VISIBLE);
        }
        if (totalRecords == 0) {
            // An empty result shows the no-results message as the filter's error text.
            mInputLayout.setError(getString(R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }

    protected void createAction() {
        if (mListener == null) {
            return;
        }
        // The filter text is passed unchanged as the proposed name for the new record.
        mListener.createNewRecord(mFilter.getText().toString());
    }

    protected void singleItemClicked(int position) {
        if (mListener == null) {
            return;
        }
        ModelPickerAdapter adapter = (ModelPickerAdapter) mItemsAdapter.getWrapped();
        // A position at or beyond the wrapped count is the endless adapter's loading row, so it is
        // only logged.
        if (position < adapter.getCount()) {
            final ErpIdPair selectedRecord = adapter.getItem(position);
            // The dialog is dismissed before the listener gets the picked id and name pair.
            dismiss();
            mListener.pickedSingleModel(selectedRecord);
        } else {
            Log.d("mERP", "Loading view clicked");
        }
    }


}
