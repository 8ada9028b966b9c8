package com.bririzo.merp.ui.action.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ViewType;
import com.bririzo.merp.ui.util.form.FormElement;
import com.bririzo.merp.ui.util.form.FormField;
import com.bririzo.merp.ui.util.form.FormViewBuilder;
import com.bririzo.merp.ui.util.tree.TreeRow;
import com.bririzo.merp.ui.util.tree.TreeViewBuilder;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a window action: the records of its model that its domain selects, one row each as its
 * list view lays them out (with the view's toolbar unless read-only), or, for a record id, that
 * record's fields as its form view lays them out. A row opens its record.
 */
public class ActionFragment extends Fragment {

    private static final String ARG_ACTION = "ARG_ACTION";
    private static final String ARG_START_VIEW = "ARG_START_VIEW";
    private static final String ARG_RES_ID = "ARG_RES_ID";
    private static final String ARG_READ_ONLY = "ARG_READ_ONLY";
    private static final String ARG_DATASET = "ARG_DATASET";

    private ListView mList;

    /**
     * @param dataset the view definition when the caller has it already; null loads it
     */
    public static ActionFragment newInstance(ErpAction action, ViewType startView, ErpId resId, boolean readOnly, ErpDataset dataset) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ACTION, action);
        args.putSerializable(ARG_START_VIEW, startView);
        args.putSerializable(ARG_RES_ID, resId);
        args.putBoolean(ARG_READ_ONLY, readOnly);
        args.putSerializable(ARG_DATASET, dataset);
        ActionFragment fragment = new ActionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(inflater.getContext());
        return mList;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ErpAction action = (ErpAction) requireArguments().getSerializable(ARG_ACTION);
        final ErpId resId = (ErpId) requireArguments().getSerializable(ARG_RES_ID);
        final boolean form = requireArguments().getSerializable(ARG_START_VIEW) == ViewType.FORM && !ValueHelper.isEmpty(resId);
        ErpDataset dataset = (ErpDataset) requireArguments().getSerializable(ARG_DATASET);
        if (dataset != null) {
            show(action, resId, form, dataset);
            return;
        }
        ErpIdPair viewPair = form ? action.getFormPair() : listPair(action);
        CacheDataHelper.getInstance().loadDatasetDefinition(requireContext(), action.getResourceModel(),
                viewPair.getKey(), viewPair.getValue(), action.getContext(), new CacheDataHelper.DatasetLoadListener() {
                    @Override
                    public void datasetLoaded(ErpDataset result, HashMap<String, ErpField> resultFields) {
                        if (isAdded()) {
                            show(action, resId, form, result);
                        }
                    }
                });
    }

    private static ErpIdPair listPair(ErpAction action) {
        for (ErpIdPair pair : action.getViews()) {
            ViewType type = pair == null ? ViewType.UNDEFINED : ViewType.getType(pair.getValue());
            if (type == ViewType.LIST || type == ViewType.TREE) {
                return pair;
            }
        }
        return new ErpIdPair(null, ViewType.TREE.getName());
    }

    private void show(ErpAction action, ErpId resId, boolean form, ErpDataset dataset) {
        if (form) {
            showForm(action, resId, FormViewBuilder.builderFromTemplate(dataset));
        } else {
            showList(action, TreeViewBuilder.builderFromTemplate(dataset));
        }
    }

    private void showList(final ErpAction action, final TreeViewBuilder builder) {
        final boolean readOnly = requireArguments().getBoolean(ARG_READ_ONLY);
        Set<String> fields = new HashSet<>();
        for (TreeViewBuilder.TreeField field : builder.getTree().getFields()) {
            fields.add(field.getName());
        }
        ErpService.getInstance().getDataService().loadData(action.getResourceModel(), fields, action.getContext(),
                ValueHelper.getDomain(action.getDomain(), new ErpRecord(), new ErpRecord()), ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!isAdded() || response.getResult() == null) {
                            return;
                        }
                        final List<ErpRecord> records = response.getResult().getRecords();
                        mList.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return records.size();
                            }

                            @Override
                            public ErpRecord getItem(int position) {
                                return records.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TreeRow row = (TreeRow) builder.createView(parent.getContext(), parent);
                                row.setData(records.get(position), new HashMap<>());
                                row.setToolbar(readOnly ? null : builder.getDataSet().getToolBar());
                                return row;
                            }
                        });
                        mList.setOnItemClickListener((parent, view, position, id) -> getParentFragmentManager()
                                .beginTransaction()
                                .replace(getId(), newInstance(action, ViewType.FORM, records.get(position).getId(), readOnly, null))
                                .addToBackStack(null)
                                .commit());
                    }
                });
    }

    private void showForm(ErpAction action, ErpId resId, final FormViewBuilder builder) {
        final List<FormField> fields = new ArrayList<>();
        collectFields(builder.getForm(), fields);
        Set<String> names = new HashSet<>();
        for (FormField field : fields) {
            names.add(field.getName());
        }
        ErpService.getInstance().getDataService().loadFormData(action.getResourceModel(), resId, names,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!isAdded() || response.getResult() == null || response.getResult().isEmpty()) {
                            return;
                        }
                        ErpRecord record = response.getResult().get(0);
                        HashMap<String, ErpField> definitions = builder.getDataSet().getFields();
                        List<String> lines = new ArrayList<>();
                        for (FormField field : fields) {
                            ErpField definition = definitions.get(field.getName());
                            String label = definition != null ? definition.getName() : field.getName();
                            lines.add(label + ": " + displayValue(record, field.getName()));
                        }
                        mList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
                    }
                });
    }

    public static void collectFields(FormElement element, List<FormField> fields) {
        if (element instanceof FormField) {
            if (!((FormField) element).isInvisible()) {
                fields.add((FormField) element);
            }
            return;
        }
        for (FormElement child : element.getChildren()) {
            collectFields(child, fields);
        }
    }

    private static String displayValue(ErpRecord record, String name) {
        Object value = record.get(name);
        ErpIdPair pair = value instanceof List ? record.getErpIdPair(name) : null;
        if (pair != null && pair.getValue() != null) {
            return pair.getValue();
        }
        if (value instanceof Boolean) {
            return String.valueOf(value);
        }
        return ValueHelper.dataToString(value, "");
    }
}
