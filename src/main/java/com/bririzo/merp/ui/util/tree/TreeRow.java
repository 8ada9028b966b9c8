/*
 * Renders one record of a list as a row made of an optional headline, multi-line content and a
 * context menu button. After inflation, onFinishInflate binds the child views;
 * TreeViewBuilder.createView then supplies the builder and the headline field name, and setData
 * fills the row. setData copies the record, adds computed entries under the reserved names
 * (partner ids, partner captions, partner count, relative date), then walks the tree fields in
 * order, formats each value by field type and puts it either in the headline or in the content
 * text. The toolbar, when set, opens a menu for the record last passed to setData.
 */
package com.bririzo.merp.ui.util.tree;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.model.toolbar.Toolbar;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.StringPair;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.FormWidget;
import com.bririzo.merp.ui.util.components.m2m.M2DataLoader;
import com.bririzo.merp.util.ModifierHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ocpsoft.pretty.time.PrettyTime;

public class TreeRow extends RelativeLayout {
    /**
     * Keys that mailThreadBuilder keeps even when the dataset has a null definition for them.
     */
    public static final String RESERVED_NAMES[] = {
            ReservedName.EXTRA_PARTNERS.mValue,
            ReservedName.EXTRA_PARTNERS_STR.mValue,
            ReservedName.TIME_RELATIVE.mValue
    };

    private TreeViewBuilder mBuilder;
    private ViewGroup mRoot;
    private TextView mHeadlineView;
    private String mHeadlineName;
    private TextView mContentView;
    /**
     * When true, setData shows at most two formatted values, the headline included.
     */
    private boolean mLimitVisibleRows = false;
    private Toolbar mToolbar;
    private View mBtnToolbarContextMenu;
    /**
     * Extended copy built by setData; the context menu passes its id and content to the toolbar.
     */
    private ErpRecord mRecord;

    public void setHeadLine(String name) {
        mHeadlineName = name;
    }

    /**
     * Builds a new modifiable list on each call, so callers can change it without touching
     * RESERVED_NAMES.
     */
    public static List<String> getReservedNames(){
        List<String> reservedNames = new ArrayList<>();
        Collections.addAll(reservedNames, RESERVED_NAMES);
        return reservedNames;
    }

    /**
     * Keys of computed entries that addExtraValues adds to each record; mValue is the key used in
     * the record map and matched against tree field names.
     */
    public enum ReservedName {
        // Contain partners list of records
        EXTRA_PARTNERS ("extra_partners"),

        // Contain partners names
        EXTRA_PARTNERS_STR ("extra_partners_str"),

        // Contain partners hidden number > 3
        EXTRA_PARTNERS_NBR ("extra_partners_nbr"),

        // Immediate nearest time to now, denominated in words
        TIME_RELATIVE("timerelative");

        private final String mValue;
        ReservedName(String name) {
            mValue = name;
        }
    }

    public TreeRow(Context context) {
        super(context);
    }

    public TreeRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only after inflation, so setData must not run before this point.
        mRoot = findViewById(R.id.tree_row_root);
        mHeadlineView = findViewById(R.id.headline);
        mContentView = findViewById(R.id.content);

        mBtnToolbarContextMenu = findViewById(R.id.btn_tree_item_menu);
        // Layouts without the menu button are accepted; the row then has no context menu and
        // setToolbar changes nothing visible.
        if (mBtnToolbarContextMenu != null) {
            mBtnToolbarContextMenu.setOnClickListener(createToolbarListener());
        } else {
            Log.w("mERP", "Not implemented context menu button!");
        }
    }

    public ViewGroup getRoot() {
        return mRoot;
    }

    /**
     * Works on a copy so the caller's record keeps only its own keys. Each reserved entry is
     * computed independently from partner_ids or date, where partner_ids may hold id/caption pairs
     * such as [7, "x"] or bare ids.
     */
    private ErpRecord addExtraValues(ErpRecord record) {
        ErpRecord extendedData = new ErpRecord(record);

        // add reserved extra fields
        ReservedName[] reserved = ReservedName.values();
        for (ReservedName extraField : reserved) {
            switch (extraField) {
                case EXTRA_PARTNERS: {
                    List<Long> value = new ArrayList<>();
                    Object partnerIds = record.get("partner_ids");
                    if (partnerIds instanceof List) {
                        // Put only [0] item as number
                        for (Object item : ((List) partnerIds)) {
                            // A two-item list is read as id plus caption, so [7, "x"] gives 7;
                            // anything else is converted as a bare id.
                            if (item instanceof List && ((List) item).size() == 2) {
                                value.add(ValueHelper.dataToLong(((List) item).get(0)));
                            } else {
                                value.add(ValueHelper.dataToLong(item));
                            }
                        }
                    }
                    extendedData.put(extraField.mValue, value);
                    break;
                }
                case EXTRA_PARTNERS_STR: {
                    String value = "";
                    Object partnerIds = record.get("partner_ids");
                    if (partnerIds instanceof List){
                        // Put [1] item as caption to it
                        for (Object item : ((List) partnerIds)) {
                            // Bare ids carry no caption and are left out, so [[7, "A"], 9, [8,
                            // "B"]] gives "A, B".
                            if (item instanceof List && ((List) item).size() == 2) {
                                // Glue by comma
                                if (value.length() > 0) {
                                    value += ", ";
                                }
                                value += ((List) item).get(1);
                            }
                        }
                    }
                    extendedData.put(extraField.mValue, value);
                    break;
                }
                case EXTRA_PARTNERS_NBR: {
                    // Stays 0 when partner_ids is not a list; a list of 5 gives 2 and a list of 2
                    // gives -1.
                    int partnerNbr = 0;
                    Object partnerIds = record.get("partner_ids");
                    if (partnerIds instanceof List){
                        // Subtract first 3 and count remaining
                        partnerNbr = ((List) partnerIds).size() - 3;
                    }
                    extendedData.put(extraField.mValue, partnerNbr);
                    break;
                }
                case TIME_RELATIVE: {
                    PrettyTime timeDispatcher = new PrettyTime();
                    Date date = ValueHelper.dataToDate(record.get("date"));
                    // No entry is added when the date cannot be read, so setData then treats the
                    // field as missing.
                    if (date != null) {
                        extendedData.put(extraField.mValue, timeDispatcher.format(date));
                    }
                    break;
                }
                default: Log.w("mERP", "Not implemented reserved name (" + extraField + ") handler!");
            }
        }

        return extendedData;
    }

    /**
     * Requires setBuilder first, since field order and definitions come from the builder.
     * submodelRecordCache is only consulted for to-one values not stored as id/name pairs.
     */
    public void setData(ErpRecord data, HashMap<String, HashMap<ErpId, String>> submodelRecordCache) {
        final Context context = getContext();

        // Add extra fields
        mRecord = addExtraValues(data);

        // init with no headline
        mHeadlineView.setVisibility(GONE);

        // Stays null until the first non-headline value is formatted, so a row with no shown
        // values gets empty content.
        CharSequence contentBuilder = null;
        int maxVisibleRows = 0;
        for (TreeViewBuilder.TreeField field : mBuilder.getTree().getFields()) {
            boolean rowLimitReached = false;
            // Checked before each field: once two values have produced text, every later field is
            // skipped. With fields a, b, c all filled and the limit on, a and b are shown and c is
            // not.
            if (isLimitVisibleRows() && maxVisibleRows > 1) {
                rowLimitReached = true;
            }

            Object dataValue = mRecord.get(field.getName());
            ErpField defField = mBuilder.getFieldDefinitions().get(field.getName());

            ErpFieldType fieldType ;
            // Names with no definition, such as the reserved names, are shown as plain text via
            // toString.
            if(defField == null ){
                fieldType = ErpFieldType.EXTRA_FIELD;
            } else {
                fieldType = defField.getFieldType();
            }

            CharSequence displayValue = null;

            // The caption uses the definition's name when one exists, otherwise the tree field
            // name.
            String fieldName = defField==null? field.getName():defField.getName();

            FormWidget widget = FormWidget.get(field.getWidgetName());
            // The tree_invisible modifier is evaluated against the caller's record, not the
            // extended copy, so it cannot see reserved entries.
            if (dataValue != null && !ValueHelper.isEmptyField(dataValue, fieldType)
                    && !field.isInvisible()
                    && FormWidget.get(field.getWidgetName()) != FormWidget.HANDLE
                    && !"".equals(dataValue)
                    && !ModifierHelper.checkBooleanModifier("tree_invisible", field.getModifiers(), data)
                    && !rowLimitReached) {

                // Types not listed here, such as BOOLEAN, leave displayValue null, so the field is
                // only logged.
                switch (fieldType) {
                    case EXTRA_FIELD:
                        displayValue = dataValue.toString();
                        break;
                    case HTML:
                    case CHAR:
                    case TEXT:
                        displayValue = Html.fromHtml(dataValue.toString());
                        break;
                    case MONETARY:
                    case FLOAT:
                        // The float_time widget shows the number as a time value instead of
                        // applying decimal formatting.
                        if (FormWidget.TXT_FLOAT_TIME == widget) {
                            displayValue = ValueHelper.floatTimeValue(ValueHelper.dataToFloat(dataValue));
                        } else {
                            // defField is non-null here, because a null definition always yields
                            // EXTRA_FIELD.
                            displayValue = ValueHelper.applyDecimalTranslation(getContext(), dataValue, defField.getDigits()).toString();
                        }
                        break;
                    case DATE:
                    case DATE_TIME:
                        displayValue = ValueHelper.dataToString(
                                ValueHelper.applyDateTimeTranslation(context, dataValue, fieldType)
                        );
                        break;
                    case INTEGER:
                    case INT:
                        displayValue = ValueHelper.intDataToString(dataValue);
                        break;
                    case REFERENCE:
                    case SELECTION:
                        if(defField==null) break;
                        // The first option whose key equals the value wins. No match leaves displayValue
                        // null, and the field is skipped.
                        for (StringPair pair : defField.getStringSelection())
                            if (dataValue.equals(pair.getKey())) {
                                displayValue = pair.getValue();
                                break;
                            }
                        break;
                    case ONE_2_ONE:
                    case MANY_2_ONE:
                        if(defField==null) break;

                        // is it stores as an array (if loaded from server)
                        displayValue = ValueHelper.getToOneValue(dataValue);
                        // otherwise look it up in the cache
                        if (displayValue == null) {
                            displayValue = M2DataLoader.getName(defField, dataValue, submodelRecordCache);
                        }
                        break;
                }

                if (displayValue == null) {
                    Log.d("mERP", "Visible TreeView field : " + field.getName() + " not processed: " + dataValue);
                } else {
                    // Only values that produced text count toward the row limit.
                    maxVisibleRows++;
                }

                // Set headline caption separately
                if (field.getName().equals(mHeadlineName)) {
                    // The headline is set even when displayValue is null and is then hidden.
                    mHeadlineView.setText(displayValue);
                    // Adjust visibility
                    mHeadlineView.setVisibility(ValueHelper.isEmpty(displayValue)? GONE : VISIBLE);
                } else {
                    if (displayValue != null) {
                        // Formatted field name and value as a row
                        Spanned formattedCaption = Html.fromHtml(getContext().getString(R.string.format_bold_html_label, fieldName));
                        if (contentBuilder == null) {
                            // First row
                            contentBuilder = TextUtils.concat(formattedCaption, " ", displayValue);
                        } else {
                            // Append new row
                            contentBuilder = TextUtils.concat(contentBuilder, "\n", formattedCaption, " ", displayValue);
                        }
                    }
                }
            }
            // Runs on every pass, so after the loop the view holds the content built from all
            // fields.
            mContentView.setText(contentBuilder);
        }
    }

    public void setBuilder(TreeViewBuilder builder) {
        mBuilder = builder;
    }

    public boolean isLimitVisibleRows() {
        return mLimitVisibleRows;
    }

    public void setLimitVisibleRows(boolean limitVisibleRows) {
        mLimitVisibleRows = limitVisibleRows;
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;

        if (mBtnToolbarContextMenu != null) {
            // The menu button is only shown while a toolbar is set.
            mBtnToolbarContextMenu.setVisibility(toolbar == null ? GONE : VISIBLE);
        }
    }

    /**
     * The listener reads mToolbar at click time, so setToolbar may be called after inflation;
     * clicks with no toolbar are ignored.
     */
    private OnClickListener createToolbarListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolbar == null) {
                    return;
                }

                mToolbar.showToolbarMenu(getContext(), v, mRecord.getId(), mRecord);
            }
        };
    }
}
