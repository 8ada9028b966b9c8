/*
 * Multi-record picker shown full screen over a RecyclerView. Every search change goes through
 * refreshData, a debounce on a main-thread handler, to loadData. loadData first folds the checks
 * made in the shown items into mSelected, then either filters the local mData or runs a server
 * nameSearch whose result showRecords merges with the selection. mItems is the list the adapter
 * shows and whose checked flags syncSelection reads. mSelected outlives each search, so checks
 * made under one search text survive the next. The setters are read on each load, so calling them
 * before the dialog shows makes the first list use them.
 */
package com.bririzo.merp.ui.util.components;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentMultiPickModelViewBinding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.adapters.ModeMultiPickerRecyclerAdapter;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen dialog for picking several records. It lists the records of a server model found by
 * the typed text, or the items given through setData filtered by it, checked where they are in the
 * selection. Apply returns the checked records to the listener, Apply all every listed one.
 */
public class ModelMultiDialogFragment extends DialogFragment {

    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_MINIMIZE = "EXTRA_MINIMIZE";

    /**
     * The handler's only message. Removing messages with this code cancels a pending load.
     */
    private static final int MESSAGE_REFRESH = 1;

    private String mResourceModel;
    private String mTitle;
    private boolean mIsMinimize;

    /**
     * Extra filter passed unchanged to nameSearch with each server search.
     */
    private Object[] mDomain;
    /**
     * Local items, listed instead of the model's records when set.
     */
    private List<MuitiSelectionModel> mData;
    /**
     * The checked records, in the order they were checked; kept across searches.
     */
    private final List<ErpIdPair> mSelected = new ArrayList<>();
    /**
     * Items shown right now. The list is replaced whole on every load, after syncSelection has
     * read its checks.
     */
    private List<MuitiSelectionModel> mItems = new ArrayList<>();

    private ModelPickerListener mListener;
    private FragmentMultiPickModelViewBinding binding;
    private ModeMultiPickerRecyclerAdapter mAdapter;
    /**
     * Trimmed query text. An empty value matches every record.
     */
    private String mSearchText = "";

    /**
     * Runs loadData on the main thread when a refresh message arrives; see refreshData.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MESSAGE_REFRESH) {
                loadData();
            }
        }
    };

    public static ModelMultiDialogFragment newInstance(String resourceModel, String title) {
        return newInstance(resourceModel, title, false);
    }

    /**
     * A minimized picker lists the items alone, without the "selected" and "all" sections.
     */
    public static ModelMultiDialogFragment newInstance(String resourceModel, String title, boolean isMinimize) {
        ModelMultiDialogFragment fragment = new ModelMultiDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putString(EXTRA_TITLE, title);
        args.putBoolean(EXTRA_MINIMIZE, isMinimize);
        fragment.setArguments(args);
        return fragment;
    }

    public void setModelPickerListener(ModelPickerListener listener) {
        mListener = listener;
    }

    public void setDomain(Object[] domain) {
        mDomain = domain;
    }

    /**
     * The records checked when the picker opens.
     */
    public void setSelectedData(List<ErpIdPair> selected) {
        // Copied into the kept list, so later changes to the caller's list do not reach the
        // picker. Null clears the selection.
        mSelected.clear();
        if (selected != null) {
            mSelected.addAll(selected);
        }
    }

    /**
     * Lists these items, with their own checked state, instead of searching the model.
     */
    public void setData(List<MuitiSelectionModel> data) {
        // The list itself is kept, not copied. Its item objects are the ones listed, so their
        // checked flags are what getPicked reads.
        mData = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Relies on the arguments that newInstance sets.
        mResourceModel = arguments.getString(EXTRA_RESOURCE_MODEL);
        mTitle = arguments.getString(EXTRA_TITLE);
        mIsMinimize = arguments.getBoolean(EXTRA_MINIMIZE, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMultiPickModelViewBinding.inflate(inflater, container, false);
        binding.toolbar.setTitle(mTitle);
        binding.toolbar.inflateMenu(R.menu.model_multi_picker_menu);
        SearchView searchView = (SearchView) binding.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Trimmed so that spaces alone search the same as an empty text.
                mSearchText = newText.trim();
                // The delay is 800 ms.
                refreshData(800); // Waits until the user stops typing
                return true;
            }
        });

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with the empty initial mItems. Each load gives it a new list through
        // setData.
        mAdapter = new ModeMultiPickerRecyclerAdapter(getContext(), mItems, mIsMinimize);
        binding.recyclerView.setAdapter(mAdapter);

        binding.apply.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                // Apply returns getPicked: the checked local items, or else the selection after it
                // has taken in the last checks.
                mListener.pickedMultiple(getPicked());
            }
        });
        binding.applyAll.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.pickedMultiple(mAdapter.getAllItems());
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Even with a zero delay the load goes through the handler, so it runs on a later pass of
        // the main loop, not inside this call.
        refreshData(0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the dialog's content is set. The copied layout params
        // are applied on show to make the window fill the screen.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setOnShowListener(dialogInterface -> ((Dialog) dialogInterface).getWindow().setAttributes(layoutParams));
        return dialog;
    }

    /**
     * Debounce: a pending refresh is dropped, so only the last call within the delay loads.
     */
    private void refreshData(long delay) {
        // Example: three letters typed 300 ms apart queue and drop two loads. Only the load 800 ms
        // after the last letter runs.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    private void loadData() {
        // A delayed message may arrive after the view is gone. A null binding means it was
        // destroyed.
        if (binding == null) {
            return;
        }
        // Must run before the shown list is replaced, or checks made in it would be lost.
        syncSelection();
        if (mData != null) {
            List<MuitiSelectionModel> items = new ArrayList<>();
            for (MuitiSelectionModel item : mData) {
                // Local items are filtered by name only. Their checked flags are left as they are.
                if (matches(item.getErpIdPair())) {
                    items.add(item);
                }
            }
            showItems(items);
        } else if (mResourceModel != null) {
            binding.loadingView.startLoading();
            // The response arrives later, so showRecords and onFinish both check binding, since
            // the view may be gone by then.
            ErpService.getInstance().getDataService().nameSearch(mSearchText, mResourceModel, mDomain, null,
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            showRecords(response.result);
                        }

                        @Override
                        public void onFinish() {
                            if (binding != null) {
                                binding.loadingView.stopLoading();
                            }
                        }
                    }, true);
        }
    }

    /**
     * The selection comes first (the checked records the search matches), then the other records
     * found.
     */
    private void showRecords(List<ErpIdPair> records) {
        if (binding == null) {
            return;
        }
        List<MuitiSelectionModel> items = new ArrayList<>();
        // Example: selection {A, B}, a search whose text is only in A's name, and a server reply
        // of A and C. The list shows A checked, then C unchecked. B stays selected but hidden.
        for (ErpIdPair selected : mSelected) {
            if (matches(selected)) {
                items.add(new MuitiSelectionModel(selected, true));
            }
        }
        if (records != null) {
            for (ErpIdPair record : records) {
                // A server record that is already selected is left out here. It appears only
                // through the loop above, that is, only when its name contains the text.
                if (indexOf(mSelected, record) < 0) {
                    items.add(new MuitiSelectionModel(record, false));
                }
            }
        }
        showItems(items);
    }

    private void showItems(List<MuitiSelectionModel> items) {
        mItems = items;
        mAdapter.setData(items);
        // Shows the empty view when nothing matches, whether from local data or from the server.
        binding.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The checked items of the given data, or else the selection.
     */
    private List<ErpIdPair> getPicked() {
        List<ErpIdPair> picked = new ArrayList<>();
        // With local data the answer comes from the items' own flags, and mSelected is not used.
        if (mData != null) {
            for (MuitiSelectionModel item : mData) {
                if (item.isChecked()) {
                    picked.add(item.getErpIdPair());
                }
            }
        } else {
            // Takes in the checks of the current list first, so taps made just before Apply count.
            syncSelection();
            picked.addAll(mSelected);
        }
        return picked;
    }

    /**
     * Takes the checks made in the listed items into the selection.
     */
    private void syncSelection() {
        // Only the items shown now are compared, so selected records hidden by the current search
        // keep their state.
        for (MuitiSelectionModel item : mItems) {
            int index = indexOf(mSelected, item.getErpIdPair());
            if (item.isChecked() && index < 0) {
                mSelected.add(item.getErpIdPair());
            } else if (!item.isChecked() && index >= 0) {
                // Removes by index, not by object, so the equality used is the one in indexOf.
                mSelected.remove(index);
            }
        }
    }

    /**
     * Case-insensitive containment of the typed text in the record's name.
     */
    private boolean matches(ErpIdPair pair) {
        // Locale.ROOT keeps the lowercasing the same under every device locale. A null pair or a
        // null name never matches a non-empty search.
        return ValueHelper.isEmpty(mSearchText) || (pair != null && pair.getValue() != null
                && pair.getValue().toLowerCase(Locale.ROOT).contains(mSearchText.toLowerCase(Locale.ROOT)));
    }

    /**
     * Records are the same when their ids are; items without an id (a typed lot name) when
     * their names are.
     */
    private static int indexOf(List<ErpIdPair> list, ErpIdPair pair) {
        for (int i = 0; i < list.size(); i++) {
            ErpIdPair item = list.get(i);
            // Example: a pair with no id and name LOT1 matches only an item with no id whose name
            // is LOT1 by ValueHelper.eq. A pair with id 7 matches any item whose id is 7, whatever
            // its name.
            if (pair.getKey() != null ? ValueHelper.eq(pair.getKey(), item.getKey())
                    : item.getKey() == null && ValueHelper.eq(pair.getValue(), item.getValue())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending refresh, so no load starts after the view is destroyed.
        mHandler.removeMessages(MESSAGE_REFRESH);
        binding = null;
    }

    /**
     * This picker calls only pickedMultiple.
     */
    public interface ModelPickerListener {
        void pickedSingleModel(ErpIdPair erpIdPair);

        void pickedMultiple(List<ErpIdPair> child);
    }

    /**
     * One listed record and whether it is checked.
     */
    public static class MuitiSelectionModel {
        private final ErpIdPair mErpIdPair;
        private boolean mChecked;

        public MuitiSelectionModel(ErpIdPair erpIdPair, boolean checked) {
            mErpIdPair = erpIdPair;
            mChecked = checked;
        }

        public ErpIdPair getErpIdPair() {
            return mErpIdPair;
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void setChecked(boolean checked) {
            mChecked = checked;
        }

        /**
         * Flips the check. syncSelection takes it into the selection on the next load or Apply,
         * while this item is shown.
         */
        public void click() {
            mChecked = !mChecked;
        }
    }
}
