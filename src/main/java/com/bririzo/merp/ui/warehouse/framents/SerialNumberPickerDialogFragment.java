/*
 * Shows a full-screen dialog that lists records of one resource model, narrowed to a product id,
 * lets the user search them by name, and reports the row the user picks. Arguments from either
 * factory are read in onCreate, and onActivityCreated then starts loadTemplate, which fetches the
 * tree-view dataset definition through CacheDataHelper. On success it calls refreshData(0).
 * refreshData posts MESSAGE_REFRESH to a main-thread handler, so typing in the filter collapses
 * into one search 800 ms after the last edit. loadData builds the domain and context, then
 * installs a new endless adapter whose async load calls nameSearch. Picks and create requests go
 * to the ModelPickerListener only if setModelPickerListener was called.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Dialog fragment for choosing records from a tree view.
 */
public class SerialNumberPickerDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by the two factories and read back in onCreate.
     */
    private static final String EXTRA_DEFINITION = "EXTRA_DEFINITION";
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_MODEL = "EXTRA_MODEL";
    private static final String EXTRA_PARENT_MODEL = "EXTRA_PARENT_MODEL";
    private static final String EXTRA_OPTIONS = "EXTRA_OPTIONS";
    private static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";

    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";

    /**
     * Message code for a pending data load; refreshData removes it before sending, so at most one
     * load is ever queued.
     */
    private static final int MESSAGE_REFRESH = 1;

    /**
     * The filter box is hidden when an unfiltered search returns between 1 and this many minus one
     * records.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;

    /**
     * Null until loadTemplate succeeds; the handler refuses to load data while it is null.
     */
    private ErpDataset mDataset;
    private ErpField mDefinition;
    private FormField mField;

    private boolean mIsMultipleSelection;

    private ErpRecord mModel;
    private String mResourceModel;
    private ErpRecord mParentModel;

    private TextInputLayout mInputLayout;
    private EditText mFilter;
    private ListView mList;
    private View createContent;

    /**
     * Comes from the withCreate factory argument; when true the create section is shown.
     */
    private boolean isBothOptions;

    /**
     * Replaced by a new instance on every loadData call, so earlier pages are discarded.
     */
    private BaseEndlessAdapter mItemsAdapter;

    private LoadingView mLoadingView;
    /**
     * Used as the value of the product_id equality term in every search; the first factory never
     * stores it, so it reads back as null then.
     */
    private Serializable mProductId;

    private ModelPickerListener mListener;

    /**
     * Size of the last search response; drives filter visibility and the no-results error.
     */
    private int totalRecords = 0;

    /**
     * Factory for a relational form field: the field definition's relation becomes the resource
     * model, and no product id or create option is stored, so create stays hidden.
     */
    public static SerialNumberPickerDialogFragment newInstance(ErpField fieldDefinition, FormField field,
                                                            ErpRecord model, ErpRecord parentModel, boolean isMultipleSelection) {
        SerialNumberPickerDialogFragment fragment = new SerialNumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DEFINITION, fieldDefinition);
        args.putSerializable(EXTRA_RESOURCE_MODEL, fieldDefinition.getRelation());
        args.putSerializable(EXTRA_FIELD, field);

        args.putSerializable(EXTRA_MODEL, model);
        args.putSerializable(EXTRA_PARENT_MODEL, parentModel);
        args.putBoolean(EXTRA_MULTI_SELECTION, isMultipleSelection);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Factory by model name; multi-selection is forced off and withCreate decides whether the
     * create button is shown.
     */
    public static SerialNumberPickerDialogFragment newInstance(String resourceModel,boolean withCreate, ErpId product_id) {
        SerialNumberPickerDialogFragment fragment = new SerialNumberPickerDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_OPTIONS, withCreate);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        args.putSerializable(EXTRA_PRODUCT_ID, product_id);
        fragment.setArguments(args);

        return fragment;
    }

    public void setModelPickerListener(ModelPickerListener pickerListener) {
        mListener = pickerListener;
    }

    /**
     * pickedSingleModel is called after the dialog is dismissed with the chosen id/name pair;
     * createNewRecord receives the current filter text as the name.
     */
    public interface ModelPickerListener {
        public void pickedSingleModel(ErpIdPair model);

        public void createNewRecord(String name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values the second factory never stores come back null here, which makes loadData skip
        // its domain and context block.
        mDefinition = (ErpField) getArguments().getSerializable(EXTRA_DEFINITION);
        mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
        mModel = (ErpRecord) getArguments().getSerializable(EXTRA_MODEL);
        mParentModel = (ErpRecord) getArguments().getSerializable(EXTRA_PARENT_MODEL);
        mField = (FormField) getArguments().getSerializable(EXTRA_FIELD);
        mIsMultipleSelection = getArguments().getBoolean(EXTRA_MULTI_SELECTION, false);
        isBothOptions = getArguments().getBoolean(EXTRA_OPTIONS, false);
        mProductId = getArguments().getSerializable(EXTRA_PRODUCT_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_model_tree_view, container, false);
        mList = (ListView) view.findViewById(R.id.list);
        mInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // After a failed definition load, the reload button retries the whole template load.
        mLoadingView.setOnReloadClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadTemplate();
            }
        });

        createContent = view.findViewById(R.id.create_content);
        View btnCreate = view.findViewById(R.id.btn_create);


        createContent.setVisibility(isBothOptions ? View.VISIBLE :View.GONE);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes even when no listener is set; createAction then simply
                // returns.
                SerialNumberPickerDialogFragment.this.dismiss();
                createAction();
            }
        });

        mFilter = (EditText) view.findViewById(R.id.filter);
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard once the filter loses focus.
        mFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (!isFocused) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mFilter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        return view;
    }

    /**
     * Each edit reschedules the refresh 800 ms ahead, so quickly typing "abc" produces one search,
     * not three.
     */
    @NonNull
    private TextWatcher getFilterChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshData(800);
            }
        };
    }

    /**
     * Loading starts here because loadTemplate needs the views inflated in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadTemplate();
    }

    /**
     * Hides the list, shows progress and clears any error, then asks for the definition of
     * mResourceModel. On failure stopLoading(true) leaves the reload option available.
     */
    private void loadTemplate() {
        mList.setVisibility(View.GONE);
        mLoadingView.startLoading();
        mInputLayout.setError("");

        CacheDataHelper.DatasetLoadListener listener = new CacheDataHelper.DatasetLoadListener() {

            @Override
            public void failedToLoad() {
                mLoadingView.stopLoading(true);
            }

            @Override
            public void datasetLoaded(ErpDataset dataset, HashMap<String, ErpField> fieldsMap) {
                //
                // Dataset definition successfully loaded, proceed to data loading.
                //
                mLoadingView.stopLoading(false);
                // Drops the previous adapter so stale rows do not show while new data loads.
                mList.setAdapter(null);
                mList.setVisibility(View.VISIBLE);

                mDataset = dataset;
                // Goes through the handler instead of calling loadData directly, which also
                // replaces any pending filter refresh.
                refreshData(0);
            }

            @Override
            public void publishProgress(float progressValue) {
                mLoadingView.setProgress(R.string.progress_loading_format, progressValue);
            }
        };

        CacheDataHelper.getInstance().loadDatasetDefinition(getActivity(), mResourceModel, null,
                ViewType.TREE.getName(), null, false, listener);
    }

    /**
     * Runs on the main looper, so loadData and its view updates happen on the UI thread. A refresh
     * that fires before the dataset exists is only logged to analytics.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_REFRESH) {
                if (mDataset != null) {
                    loadData();
                } else {
                    AnalyticsUtil.shared().logEvent("MODEL_PICKER_DIALOG_FRAGMENT", " work with ErpDataset null value ", mResourceModel);
                }
            }
        }
    };

    /**
     * Removes the title bar. Full-screen width and height are applied in onShow, once the window
     * is shown, from a copy of the window's current attributes.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((Dialog) dialog).getWindow().setAttributes(params);
            }
        });
        return dialog;
    }


    private void refreshData(long delayMs) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delayMs);
    }

    /**
     * A context and extra domain terms are built only when definition, field and parent model are
     * all present. The terms are the definition domain (with the extra true flag), terms derived
     * from the evaluated context, and the field domain (also with true). On API 6.x, an unsaved
     * model (null id) also has all its values merged into the context.
     */
    private synchronized void loadData() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Set<String> modelFields = mDataset.getFields().keySet();
        // prepare domain based on section definition and current model
        ArrayList<Object> domains = null;
        String filter = mFilter.getText().toString();
        HashMap<String, Object> context = null;
        if (mDefinition != null && mField != null && mParentModel != null) {
            context = ValueHelper.processDomains(mModel, mParentModel, mField.getContext(),
                    mDefinition.getDomain());

            domains = ValueHelper.domainFieldsFromActionContext(mDefinition.getDomain(), modelFields, mModel, mParentModel, true);
            domains.addAll(ValueHelper.domainFieldsFromActionContext(context, modelFields, mModel, mParentModel));
            domains.addAll(ValueHelper.domainFieldsFromActionContext(mField.getDomain(), modelFields, mModel, mParentModel, true));

            // for api 6.x if model id is null passing all parameters as context
            ErpVersionInfo.ErpApiVersion currentApiVersion = ErpService.getInstance().getVersionInfoSilent().getApiVersion();
            if (mModel.getId() == null && ErpVersionInfo.ErpApiVersion.API_V_6_X == currentApiVersion) {
                context.putAll(mModel.toMap());
            }
        }

        // Keeps the list non-null when the block above was skipped, so the product term can always
        // be combined with it.
        if (domains == null) {
            domains = new ArrayList<>();
        }

        // The product term always comes first; for example, product id 42 plus one field term
        // gives [product_id = 42, that term].
        List domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_id",mProductId));
        domain.addAll(domains);

        // Effectively final copy so the anonymous adapter can capture the context, which may be
        // null.
        HashMap<String, Object> finalContext = context;
        // The endless adapter wraps a ModelPickerAdapter and calls executeAsyncDataLoading
        // whenever it needs rows.
        mItemsAdapter = new BaseEndlessAdapter(new ModelPickerAdapter(activity), getActivity()) {

            @Override
            public void executeAsyncDataLoading() {
                ErpService.getInstance().getDataService()
                        .nameSearch(filter, mResourceModel, domain, finalContext,
                                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {

                                    @Override
                                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> result) {
                                        // Stores this response as the wrapped adapter's portion.
                                        // Appending continues only while the wrapped adapter
                                        // reports fewer rows than the response returned. Clearing
                                        // pendingView lets the endless adapter request again, and
                                        // totalRecords records this response's size.
                                        ArrayList<ErpIdPair> records = result.result;

                                        ((ModelPickerAdapter) getWrapped()).setPortion(records);
                                        // Remember cached data
                                        appendCachedData();

                                        // Determine if there are more records on the server
                                        keepOnAppending = getWrapped().getCount() < records.size();

                                        // Reset pending view to enable loading more data if needed
                                        pendingView = null;
                                        notifyDataSetChanged();

                                        SerialNumberPickerDialogFragment.this.totalRecords = records.size();
                                        refreshFilterView();
                                    }

                                    @Override
                                    public void onFail(ErpBaseResponse errorResponse) {
                                        // Server errors go to onFailure with a generic exception
                                        // and the error's debug text, so both paths end in the
                                        // reload view.
                                        onFailure(new Exception(), errorResponse.getError().getData().getDebug());
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable, String errorMessage) {
                                        super.onFailure(throwable, errorMessage);
                                        showReloadView(throwable);
                                    }
                                }, true);
            }
        };

        mList.setAdapter(mItemsAdapter);
        // Clicks are handled only in single-selection mode; in multi-selection mode they are
        // ignored here.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                if (!mIsMultipleSelection) {
                    singleItemClicked(index);
                }
            }

        });

        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * With 10 records and no filter text the box is hidden; with 20 records, any typed text, or 0
     * records it stays visible. 0 records also sets the no-results error.
     */
    private void refreshFilterView() {
        mFilter.setVisibility(ValueHelper.isEmpty(mFilter.getText().toString())
                && totalRecords > 0 && totalRecords < MIN_RECORDS_TO_SHOW_FILTER ? View.GONE : View.VISIBLE);
        if (totalRecords == 0) {
            mInputLayout.setError(getString(R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }

    /**
     * Uses the filter text as the proposed name of the new record.
     */
    private void createAction() {
        if (mListener == null) {
            return;
        }
        mListener.createNewRecord(mFilter.getText().toString());
    }

    /**
     * An index at or beyond the wrapped adapter's count is the endless adapter's loading row, so
     * it is only logged.
     */
    private void singleItemClicked(int index) {
        if (mListener == null) {
            return;
        }
        ModelPickerAdapter adapter = (ModelPickerAdapter) mItemsAdapter.getWrapped();
        if (index < adapter.getCount()) {
            // Clicked record
            ErpIdPair item = adapter.getItem(index);
            dismiss();
            mListener.pickedSingleModel(item);
        } else {
            // Clicked loading view
            Log.d("mERP", "Loading view clicked");
        }
    }

}
