package com.bririzo.merp.ui.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.action.fragments.ActionFragment;
import com.bririzo.merp.ui.util.form.FormField;
import com.bririzo.merp.ui.util.form.FormViewBuilder;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor of a new record from its form view: the text, number and checkbox fields, filled from the
 * context's default_* values (other defaults are kept as they are). Save creates the record and
 * returns its id (EXTRA_RECORD_ID), or, with returnRecord, hands the values back (EXTRA_RECORD)
 * without creating anything.
 */
public class EditModelActivity extends ErpBaseActivity {

    public static final String EXTRA_RECORD_ID = "EXTRA_RECORD_ID";
    public static final String EXTRA_RECORD = "EXTRA_RECORD";
    private static final String EXTRA_MODEL = "EXTRA_MODEL";
    private static final String EXTRA_TEMPLATE = "EXTRA_TEMPLATE";
    private static final String EXTRA_CONTEXT = "EXTRA_CONTEXT";
    private static final String EXTRA_RETURN_RECORD = "EXTRA_RETURN_RECORD";
    private static final String DEFAULT_PREFIX = "default_";

    private final Map<String, View> mInputs = new LinkedHashMap<>();

    public static Intent newInstance(Context context, ErpRecord activeRecord, String model, FormViewBuilder template,
                                     HashMap<String, Object> actionContext, boolean returnRecord) {
        Intent intent = new Intent(context, EditModelActivity.class);
        intent.putExtra(EXTRA_MODEL, model);
        intent.putExtra(EXTRA_TEMPLATE, template);
        intent.putExtra(EXTRA_CONTEXT, actionContext);
        intent.putExtra(EXTRA_RETURN_RECORD, returnRecord);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FormViewBuilder template = (FormViewBuilder) getIntent().getSerializableExtra(EXTRA_TEMPLATE);
        final HashMap<String, Object> context = contextOf(getIntent());
        HashMap<String, ErpField> definitions = template.getDataSet().getFields();

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        List<FormField> fields = new ArrayList<>();
        ActionFragment.collectFields(template.getForm(), fields);
        for (FormField field : fields) {
            ErpField definition = definitions.get(field.getName());
            View input = definition == null ? null : createInput(definition, context.get(DEFAULT_PREFIX + field.getName()));
            if (input != null) {
                TextView label = new TextView(this);
                label.setText(definition.getName());
                form.addView(label);
                form.addView(input);
                mInputs.put(field.getName(), input);
            }
        }
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setOnClickListener(v -> save(context));
        form.addView(save);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
        setActionBarTitle(template.getDataSet().getName());
    }

    private View createInput(ErpField definition, Object defaultValue) {
        switch (definition.getFieldType()) {
            case BOOLEAN:
                CheckBox checkBox = new CheckBox(this);
                checkBox.setChecked(ValueHelper.dataToBoolean(defaultValue));
                return checkBox;
            case INTEGER:
            case INT:
            case FLOAT:
            case MONETARY:
            case CHAR:
            case TEXT:
                EditText text = new EditText(this);
                text.setText(ValueHelper.dataToString(defaultValue, ""));
                switch (definition.getFieldType()) {
                    case INTEGER:
                    case INT:
                        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                    case FLOAT:
                    case MONETARY:
                        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                }
                return text;
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> contextOf(Intent intent) {
        Object context = intent.getSerializableExtra(EXTRA_CONTEXT);
        return context instanceof HashMap ? (HashMap<String, Object>) context : new HashMap<>();
    }

    private void save(HashMap<String, Object> context) {
        final ErpRecord record = new ErpRecord();
        for (Map.Entry<String, Object> entry : context.entrySet()) {
            if (entry.getKey().startsWith(DEFAULT_PREFIX)) {
                record.put(entry.getKey().substring(DEFAULT_PREFIX.length()), entry.getValue());
            }
        }
        for (Map.Entry<String, View> input : mInputs.entrySet()) {
            View view = input.getValue();
            if (view instanceof CheckBox) {
                record.put(input.getKey(), ((CheckBox) view).isChecked());
            } else {
                String text = ((EditText) view).getText().toString();
                record.put(input.getKey(), text.isEmpty() ? false : text);
            }
        }
        if (getIntent().getBooleanExtra(EXTRA_RETURN_RECORD, false)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RECORD, record));
            finish();
            return;
        }
        ErpService.getInstance().getDataService().createModel(record, getIntent().getStringExtra(EXTRA_MODEL), context,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RECORD_ID, response.getResult()));
                        finish();
                    }
                });
    }
}
