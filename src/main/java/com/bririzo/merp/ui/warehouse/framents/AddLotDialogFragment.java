/*
 * Collects data for a new lot, either a name plus an optional date or a pick from existing lots of
 * the operation's product, and hands the choice to the transfer screen. When the stock type allows
 * existing lots, each edit of the name field restarts an 800 ms timer; when it fires, a name
 * search runs on the resource model, limited to the product. Results fill an endless list, and the
 * result count decides whether the list and name field show. Picking a row fills the name and
 * keeps the lot id. The Create button passes name, date and id to WarehouseTransferFragment, then
 * closes the dialog.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.adapter.BaseEndlessAdapter;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.action.adapters.ModelPickerAdapter;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.util.ValueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Dialog for creating Lot on operation transfer screen
 */
public class AddLotDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_PACK_OPERATION = "AddLotDialogFragment.ARG_PACK_OPERATION";
    private static final String EXTRA_RESOURCE_MODEL = "AddLotDialogFragment.EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_STOCK_TYPE = "AddLotDialogFragment.EXTRA_STOCK_TYPE";
    /**
     * The only message type mHandler reacts to; refreshData cancels any pending one, so at most
     * one search is queued.
     */
    private static final int MESSAGE_REFRESH = 1;
    /**
     * With an empty filter, 1 to 14 results hide the name field; 0 or at least 15 keep it visible
     * so the list can be filtered.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;

    private TextView mCancelButton;
    private TextView mCreateButton;
    private TextView mDateInput;
    private EditText mNameInput;
    private Calendar mCalendar;
    private SimpleDateFormat mDateFormat;
    private TimeZone mUserTimeZone;
    /**
     * Date chosen in the picker, as text in ERP short date format; it stays null until the user
     * sets a date.
     */
    private Object mPickerValue;
    private PackOperation mPackOperation;
    private String mResourceModel;
    private StockPickingType mStockType;

    private ListView mListView;
    private LoadingView mLoadingView;
    private ErpDataset mDataset;
    private BaseEndlessAdapter mItemsAdapter;
    /**
     * Set just before a picked row's name is written into the name field, so the text watcher
     * fired by that write neither clears mExistLotId nor starts a new search.
     */
    private boolean isSelectDone;
    /**
     * Key of the picked existing lot; cleared on any typed change, so it is only non-null while
     * the field shows a picked name.
     */
    private ErpId mExistLotId;
    /**
     * Row count of the latest successful search; it stays 0 until one completes, and createLot
     * reads it.
     */
    private int totalRecords = 0;

    /**
     * Runs on the main thread, so the delayed search touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_REFRESH) {
                loadData();
            }
        }
    };

    /**
     * Use this instead of the constructor so the three values survive re-creation through the
     * arguments bundle.
     */
    public static AddLotDialogFragment newInstance(PackOperation packOperation, String resourceModel,
                                                   StockPickingType stockPickingType) {
        AddLotDialogFragment instance = new AddLotDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PACK_OPERATION, packOperation);
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putSerializable(EXTRA_STOCK_TYPE, stockPickingType);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackOperation = (PackOperation) getArguments().getSerializable(ARG_PACK_OPERATION);
        mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
        mStockType = (StockPickingType) getArguments().getSerializable(EXTRA_STOCK_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDateFormat = ValueHelper.ERP_SHORT_DATE_FORMAT;
        // Picked dates are built in the session's time zone, not the device's.
        mUserTimeZone = ErpService.getInstance().getSession().getTimeZone();
        getDialog().setTitle("Set up lot data");
        View view = inflater.inflate(R.layout.fragment_dialog_add_lot, container, false);
        mCancelButton = view.findViewById(R.id.cancelButton);
        mCreateButton = view.findViewById(R.id.createButton);
        mDateInput = view.findViewById(R.id.date_edit_text);
        mNameInput = view.findViewById(R.id.name_edit_text);
        mListView = view.findViewById(R.id.list);
        mLoadingView = view.findViewById(R.id.loading_view);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLot(mNameInput.getText().toString(), mPickerValue, mExistLotId);
            }
        });
        mDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date in the device time zone; the result reaches
                // onDateSet through this fragment as listener.
                final Calendar calendar = Calendar.getInstance();
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog picker =
                        new DatePickerDialog(getActivity(), AddLotDialogFragment.this, year, month, day);
                picker.show();
            }
        });
        // The live search and the existing-lot list are set up only when the stock type allows
        // existing lots; otherwise the name is free text.
        if (mStockType.getExistLotSetting()) {
            mNameInput.addTextChangedListener(getFilterChangedListener());
            mNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus hides the soft keyboard so it does not cover the result list.
                    if (!hasFocus) {
                        InputMethodManager imm =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mNameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

            });
        }
        return view;
    }

    public void createLot(String name, Object createDate, ErpId existLotId) {
        // Creating is refused when only existing lots are allowed and the last search found none;
        // before any search has finished totalRecords is still 0, so this also refuses.
        if (mStockType.getExistLotSetting()
                && !mStockType.getCreateLotSetting()
                && totalRecords == 0) {
            Toast.makeText(getActivity(), "Please choose existing lot or change stock type settings", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // A date needs a name; with no date set, an empty name passes on to the callback.
        if (createDate != null && ValueHelper.isEmpty(name)) {
            Toast.makeText(getActivity(), "Please set correct name", Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback target is whatever fragment sits in the activity's content container; if it
        // is not a WarehouseTransferFragment the cast throws, and if the container is empty the
        // data is dropped but the dialog still closes.
        WarehouseTransferFragment fragment = (WarehouseTransferFragment)
                getActivity().getSupportFragmentManager().findFragmentById(R.id.id_content);
        if (fragment != null) {
            fragment.onCreateLotCallback(name, createDate, existLotId);
        }
        dismiss();
    }

    /**
     * Builds a fresh endless adapter on each call, so earlier results are dropped and loading
     * starts over with the current filter.
     */
    private synchronized void loadData() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Limits the search to lots of the operation's product.
        ArrayList finalDomain = new ArrayList<>();
        finalDomain.add(OEDomain.eq("product_id", mPackOperation.getProduct().getKey()));
        // The filter is read once here; text typed later reaches the server only through the next
        // timer run.
        final String filter = mNameInput.getText().toString();
        mListView.setVisibility(View.VISIBLE);
        final BaseEndlessAdapter adapter = new BaseEndlessAdapter(new ModelPickerAdapter(activity), getActivity()) {
            @Override
            public void executeAsyncDataLoading() {
                ErpService.getInstance().getDataService().nameSearch(filter, mResourceModel, finalDomain, null, new
                        JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {

                            @Override
                            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                                ArrayList<ErpIdPair> data = response.result;
                                ModelPickerAdapter adapter = (ModelPickerAdapter) getWrapped();
                                adapter.setPortion(data);
                                appendCachedData();

                                // Keeps asking for more while the wrapped adapter holds fewer rows
                                // than this response returned.
                                keepOnAppending = getWrapped().getCount() < data.size();
                                pendingView = null;
                                notifyDataSetChanged();
                                // totalRecords holds the size of the latest response, not a
                                // running total of all pages.
                                totalRecords = data.size();
                                refreshFilterView();
                            }

                            @Override
                            public void onFail(ErpBaseResponse response) {
                                // A server error is sent to onFailure with its debug text, so both
                                // error paths end at the reload view.
                                onFailure(new Exception(), response.getError().getData().getDebug());
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                showReloadView(error);
                            }
                        }, true);
            }
        };
        mItemsAdapter = adapter;
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                singleItemClicked(i);
            }
        });
        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Example: empty filter and 5 results, so the name field hides; 0 results hide the list; one
     * result equal to the typed text hides the list too, since the match is already entered.
     */
    private void refreshFilterView() {
        if (ValueHelper.isEmpty(mNameInput.getText().toString())) {
            mNameInput.setVisibility(totalRecords > 0 && totalRecords < MIN_RECORDS_TO_SHOW_FILTER ? View.GONE :
                    View.VISIBLE);
        } else {
            mNameInput.setVisibility(View.VISIBLE);
        }
        if (totalRecords == 0) {
            mListView.setVisibility(View.GONE);
        }
        // getItem(0) is only reached when totalRecords is 1, so the adapter holds a row at that
        // point.
        if (totalRecords == 1 && ((ErpIdPair) mItemsAdapter.getItem(0))
                .getValue().equals(mNameInput.getText().toString())) {
            mListView.setVisibility(View.GONE);
        }
    }

    private void singleItemClicked(int pos) {
        ModelPickerAdapter adapter = (ModelPickerAdapter) mItemsAdapter.getWrapped();
        // Positions past the wrapped adapter's count belong to the endless adapter's loading row,
        // which selects nothing.
        if (pos < adapter.getCount()) {
            ErpIdPair value = adapter.getItem(pos);
            // Set before setText, since setText calls afterTextChanged at once and that call must
            // see the flag.
            isSelectDone = true;
            mNameInput.setText(value.getValue());
            mListView.setVisibility(View.GONE);
            mExistLotId = value.getKey();
        } else {
            // Loading view was pressed
            Log.d("mERP", "Loading view clicked");
        }
    }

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
                // A typed change drops any picked lot and restarts the timer, so a search runs
                // only 800 ms after the last keystroke.
                if (!isSelectDone) {
                    mExistLotId = null;
                    refreshData(800L);
                } else {
                    // A picked row's setText has been handled; the next edit counts as typing
                    // again.
                    isSelectDone = false;
                }
            }
        };
    }

    /**
     * Debounce: removing the pending message first means rapid calls end in a single loadData
     * after the last delay.
     */
    private void refreshData(long delay) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Fields not set below, including time of day, keep the current time in the user's zone;
        // only the date part matters once formatted.
        mCalendar = Calendar.getInstance(mUserTimeZone);
        mCalendar.set(Calendar.YEAR, year);
        // monthOfYear comes 0-based from DatePicker, matching Calendar.MONTH, so it is set without
        // shifting.
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // This stored string is what createLot sends; the field shows a translated form of it
        // built below.
        mPickerValue = mDateFormat.format(mCalendar.getTimeInMillis());
        String result = ValueHelper.dataToString(
                ValueHelper.applyDateTimeTranslation(getContext(), mPickerValue, ErpFieldType.DATE));
        mDateInput.setText(result);
    }
}
