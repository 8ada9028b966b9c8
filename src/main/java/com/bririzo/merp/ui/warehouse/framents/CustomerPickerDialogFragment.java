/*
 * A full-screen dialog that lists res.partner records for picking, with a debounced text filter
 * and an endless-scroll adapter. onActivityCreated calls loadTemplate, which loads the tree view
 * definition for mResourceModel through CacheDataHelper. On success, loadTemplate posts a refresh
 * message. The main-thread handler runs loadData, which builds the context and domain and installs
 * a new BaseEndlessAdapter whose executeAsyncDataLoading queries res.partner. Edits to the filter
 * go through the same handler with a delay, so a burst of typing ends in one query. Tapping a row
 * in single-selection mode dismisses the dialog and passes the record to the ModelPickerListener,
 * and an optional create button hands control to a caller-supplied click listener.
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
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.ui.util.ViewType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.form.FormField;
import com.bririzo.merp.ui.warehouse.adapters.CustomerPickerAdapter;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class CustomerPickerDialogFragment extends DialogFragment {
    private static final String EXTRA_DEFINITION = "EXTRA_DEFINITION";
    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    private static final String EXTRA_MODEL = "EXTRA_MODEL";
    private static final String EXTRA_PARENT_MODEL = "EXTRA_PARENT_MODEL";
    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";

    /**
     * With an empty filter, the filter field is hidden when a query returns between 1 and 14
     * records.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;
    /**
     * The what code of the handler message that triggers loadData; refreshData removes and
     * re-sends it.
     */
    private static final int MESSAGE_REFRESH = 1;

    private ErpField mDefinition;
    private ErpDataset mDataset;
    private FormField mField;
    private ErpRecord mModel;

    private TextInputLayout mInputLayout;
    private EditText mFilter;
    private ListView mList;
    private LoadingView mLoadingView;
    private ErpRecord mParentModel;

    /**
     * The record count from the last successful query, read by refreshFilterView to decide filter
     * visibility and the no-results error.
     */
    private int totalRecords = 0;
    /**
     * This default is replaced in onCreate by the argument value. The list query in loadData always
     * uses res.partner, and this field only selects the tree view definition that loadTemplate
     * fetches.
     */
    private String mResourceModel = "res.partner";
    private BaseEndlessAdapter mItemsAdapter;
    private boolean mIsMultipleSelection;
    private ModelPickerListener mListener;
    private View createContent;
    /**
     * Can be set before or after the view exists; both onCreateView and setOnCreateClickListener
     * derive the create row's visibility from it.
     */
    private View.OnClickListener mOnCreateClickListener;
    private OrderType mTypeOrder;

    /**
     * This factory leaves the definition, field and both records null, so the dataset-definition
     * block in loadData is skipped for it.
     */
    public static CustomerPickerDialogFragment newInstance(String resourceModel, OrderType orderType) {
        CustomerPickerDialogFragment fragment = new CustomerPickerDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        args.putSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE", orderType);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Takes the resource model from definition.getRelation(), so definition must be non-null. This
     * factory is the only one that can supply the four values that loadData's dependency block
     * requires.
     */
    public static CustomerPickerDialogFragment newInstance(ErpField definition, FormField field,
                                                         ErpRecord record, ErpRecord parentModel,
                                                         boolean isMultiSelection) {

        CustomerPickerDialogFragment fragment = new CustomerPickerDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DEFINITION, definition);
        args.putSerializable(EXTRA_RESOURCE_MODEL, definition.getRelation());
        args.putSerializable(EXTRA_FIELD, field);
        args.putSerializable(EXTRA_MODEL, record);
        args.putSerializable(EXTRA_PARENT_MODEL, parentModel);
        args.putBoolean(EXTRA_MULTI_SELECTION, isMultiSelection);

        fragment.setArguments(args);

        return fragment;
    }

    public void setModelPickerListener(ModelPickerListener listener) {
        mListener = listener;
    }

    /**
     * Both factories set arguments, so getArguments() is assumed to be non-null here. mTypeOrder
     * stays null when the second factory is used, which drops the supplier/customer terms from the
     * query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDefinition = (ErpField) getArguments().getSerializable(EXTRA_DEFINITION);
        mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
        mModel = (ErpRecord) getArguments().getSerializable(EXTRA_MODEL);
        mParentModel = (ErpRecord) getArguments().getSerializable(EXTRA_PARENT_MODEL);
        mField = (FormField) getArguments().getSerializable(EXTRA_FIELD);
        mTypeOrder = (OrderType) getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE");
        mIsMultipleSelection = getArguments().getBoolean(EXTRA_MULTI_SELECTION, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pick_model_tree_view, container, false);

        mList = (ListView)rootView.findViewById(R.id.list);
        mInputLayout = (TextInputLayout)rootView.findViewById(R.id.input_layout);
        mLoadingView = (LoadingView)rootView.findViewById(R.id.loading_view);
        // The reload action on the error state restarts the whole flow from the view definition.
        mLoadingView.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTemplate();
            }
        });

        createContent = rootView.findViewById(R.id.create_content);
        View btnCreate = rootView.findViewById(R.id.btn_create);

        createContent.setVisibility(mOnCreateClickListener == null? View.GONE : View.VISIBLE);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, so the listener can
                // open another screen without this dialog on top.
                dismiss();
                if(mOnCreateClickListener != null) {
                    mOnCreateClickListener.onClick(v);
                }
            }
        });

        mFilter = (EditText)rootView.findViewById(R.id.filter);
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard when the filter loses focus, for example when the list is
        // touched.
        mFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mFilter.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        return rootView;
    }

    private TextWatcher getFilterChangedListener() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // not used
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Waits 800 ms after each edit; refreshData cancels any pending refresh, so only
                // the last edit in a burst triggers a query.
                refreshData(800);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadTemplate();
    }

    /**
     * Hides the list and clears any earlier no-results error while the definition loads. On
     * success, it starts the first query with no delay.
     */
    private void loadTemplate() {
        mList.setVisibility(View.GONE);

        mLoadingView.startLoading();
        mInputLayout.setError("");

        CacheDataHelper.getInstance().loadDatasetDefinition(getActivity(), mResourceModel,
                null, ViewType.TREE.getName(), null, false,
                new CacheDataHelper.DatasetLoadListener() {
                    @Override
                    public void datasetLoaded(ErpDataset dataset, HashMap<String, ErpField> fields) {
                        mLoadingView.stopLoading(false);
                        // Removes the previous adapter so stale rows are not shown before loadData
                        // installs a new one.
                        mList.setAdapter(null);
                        mList.setVisibility(View.VISIBLE);
                        mDataset = dataset;

                        refreshData(0);
                    }

                    @Override
                    public void failedToLoad() {
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void publishProgress(float value) {
                        mLoadingView.setProgress(R.string.progress_loading_format, value);
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before the dialog's content is set, which is why it runs here
        // instead of in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Full-screen size is applied when the dialog is shown, after the window has its default
        // attributes.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((Dialog) dialog).getWindow().setAttributes(lp);
            }
        });
        return dialog;
    }

    public void setOnCreateClickListener(View.OnClickListener onCreateClickListener) {
        this.mOnCreateClickListener = onCreateClickListener;
        if(createContent != null) {
            createContent.setVisibility(mOnCreateClickListener == null? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Bound to the main looper, so loadData and all the view updates it makes run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //refresh data
                case MESSAGE_REFRESH:
                    loadData();
                    break;
            }
        }
    };

    /**
     * Debounces refreshes. For example, typing "a" schedules a query for 800 ms later, and typing
     * "b" 300 ms after that removes it and schedules a new one, so only one query runs, with "ab".
     */
    private void refreshData(long timeout) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, timeout);
    }

    /**
     * Returns early when the fragment is detached, because a delayed message can arrive after
     * dismissal. The trimmed filter is captured here and used by every page load of the new
     * adapter.
     */
    private synchronized void loadData() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            //not attached now
            return;
        }

        String filter = mFilter.getText().toString().trim();

        Map contextMap = new HashMap();
        ArrayList<Object> dependencyFields = new ArrayList<>();
        // Domain and context dependencies from the form are added only when the definition, field
        // and parent record were all passed, which only the second factory can do.
        if (mDataset != null && mDefinition != null && mField != null && mParentModel != null) {
            Set<String> recordFields = mDataset.getFields().keySet();
            contextMap.putAll(ValueHelper.processDomains(mModel, mParentModel,
                    mField.getContext(), mDefinition.getDomain()));

            dependencyFields.addAll(ValueHelper.domainFieldsFromActionContext(
                    mDefinition.getDomain(), recordFields, mModel, mParentModel, true));

            dependencyFields.addAll(ValueHelper.domainFieldsFromActionContext(contextMap,
                    recordFields, mModel, mParentModel));

            dependencyFields.addAll(ValueHelper.domainFieldsFromActionContext(mField.getDomain(),
                    recordFields, mModel, mParentModel, true));

            ErpVersionInfo info = ErpService.getInstance().getVersionInfoSilent();
            ErpVersionInfo.ErpApiVersion apiVersion = info.getApiVersion();

            // For a record with no id on a 6.x API server, every value of the record is also
            // placed in the query context.
            if (mModel.getId() == null && apiVersion == ErpVersionInfo.ErpApiVersion.API_V_6_X) {
                //If new record and 6.x server, add all fields to the context
                contextMap.putAll(mModel.toMap());
            }
        }

        // A new adapter is built on each refresh, so the earlier results are dropped rather than
        // merged.
        mItemsAdapter = new BaseEndlessAdapter(new CustomerPickerAdapter(activity),
                 getActivity()) {
            @Override
            public void executeAsyncDataLoading() {
                List<Object> domain = new ArrayList<Object>();
                // On servers other than v13 with an order type set, purchase orders limit the
                // query to suppliers and other orders to customers. The same field is tested
                // twice, once against true and once against 1.
                if (mTypeOrder != null && !ErpService.getInstance().isV13()) {
                    domain.add(OEDomain.eq(mTypeOrder.equals(OrderType.PURCHASE) ? "supplier" : "customer", true));
                    domain.add(OEDomain.eq((!mTypeOrder.equals(OrderType.PURCHASE) ? "customer" : "supplier"), 1));
                }
                // An empty filter adds no name term, so all partners matching the other terms are
                // listed.
                if(filter.length() > 0) {
                    domain.add(OEDomain.iLike("display_name", filter));
                }
                domain.addAll(dependencyFields);

                // Requests up to 80 res.partner records with the Customer field list, using the
                // merged context and the domain built above.
                ErpService.getInstance().getDataService().loadSearchData("res.partner",
                        Customer.fields(Customer.getFields()), contextMap, null, domain, 80L,
                        new JsonResponseHandler<ErpDataResponse>() {
                            @Override
                            public void onSuccess(ErpDataResponse result) {
                                // The rows go to the wrapped adapter, and appending continues only
                                // while that adapter holds fewer rows than this response returned.
                                // Clearing pendingView and notifying then refreshes the list.
                                List<ErpRecord> records = result.getResult().getRecords();
                                ((CustomerPickerAdapter)getWrapped()).setPortion(records);
                                appendCachedData();
                                keepOnAppending = getWrapped().getCount() < records.size();
                                pendingView = null;
                                notifyDataSetChanged();

                                totalRecords = records.size();
                                refreshFilterView();
                            }

                            // Each failure path calls the default handling first, then shows the
                            // loading view's error state with its reload action.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                                super.onFailure(statusCode, headers, responseBytes, error);
                                mLoadingView.stopLoading(true);
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                mLoadingView.stopLoading(true);
                            }

                            @Override
                            public void onFail(ErpBaseResponse result) {
                                super.onFail(result);
                                mLoadingView.stopLoading(true);
                            }
                        }, true);
            }
        };

        mList.setAdapter(mItemsAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored in multi-selection mode.
                if (!mIsMultipleSelection) {
                    singleItemClicked(position);
                }
            }
        });

        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * With an empty filter, the field shows for 0 or at least 15 results and hides otherwise. For
     * example, 10 results hide it and 20 show it. Once text is typed it always stays visible, so
     * the text can still be cleared.
     */
    private void refreshFilterView() {
        if (ValueHelper.isEmpty(mFilter.getText().toString())) {
            mFilter.setVisibility((totalRecords == 0 || totalRecords >= MIN_RECORDS_TO_SHOW_FILTER)
                    ? View.VISIBLE : View.GONE);
        } else {
            mFilter.setVisibility(View.VISIBLE);
        }

        if (totalRecords == 0) {
            mInputLayout.setError(mInputLayout.getContext().getString(R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }


    /**
     * Without a listener, a tap does nothing and the dialog stays open. A position at or beyond
     * the wrapped adapter's count is the endless adapter's extra row, which is only logged.
     */
    private void singleItemClicked(int position) {
        if (mListener == null) {
            return;
        }
        CustomerPickerAdapter adapter = (CustomerPickerAdapter)mItemsAdapter.getWrapped();
        if (position < adapter.getCount()) {
            ErpRecord model = adapter.getItem(position);
            dismiss();
            mListener.pickedSingleModel(model);
        } else {
            //BaseEndlessAdapter view clicked
            Log.d("mERP", "Loading view clicked");
        }
    }

    public interface ModelPickerListener {
        void pickedSingleModel(ErpRecord model);

        void pickedMultiple(List<ErpRecord> models);
    }
}
