/*
 * Describes which record fields a list row shows and creates rows from that description. A builder
 * comes either from builderFromTemplate, which parses the dataset's XML arch with TreeXmlParser,
 * or from mailThreadBuilder, which takes the dataset's field keys directly. createView inflates a
 * TreeRow, hands it this builder and picks its headline field; TreeRow.setData later reads getTree
 * and getFieldDefinitions from the same builder. Tree and TreeField hold the layout and per-field
 * attributes and are serializable along with the builder.
 */
package com.bririzo.merp.ui.util.tree;

import android.content.Context;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.util.FormWidget;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TreeViewBuilder implements Serializable {
    private final ErpDataset mDataSet;
    private final Tree mTree;

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    public static TreeViewBuilder builderFromTemplate(ErpDataset dataset){
        // generated tree from TreeXmlParser
        try {
            // The declaration is prepended so the parser reads the arch as a complete XML
            // document.
            final String xmlParser = XML_HEADER + dataset.getArch();
            XmlPullParser parser = Xml.newPullParser();
            ByteArrayInputStream input = new ByteArrayInputStream(xmlParser.getBytes());
            // With namespace processing off, prefixed element and attribute names reach
            // TreeXmlParser unchanged.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);
            // Skips the declaration and any leading whitespace to reach the root start tag before
            // parsing.
            parser.nextTag();
            Tree tree = TreeXmlParser.parse(parser);
            return new TreeViewBuilder(tree, dataset);
        } catch (Exception e) {
            // Any parse or I/O failure becomes an unchecked exception, so callers never get a
            // partial builder.
            throw new RuntimeException(e);
        }
    }

    /**
     * Every key with a non-null definition is kept, and a reserved name is kept even when its
     * definition is null; fields follow the map's iteration order. Returns null when no key
     * qualifies, so callers must check.
     */
    public static TreeViewBuilder mailThreadBuilder(ErpDataset dataset){
        final List<String> reserved = TreeRow.getReservedNames();

        Tree tree = new Tree();

        for(Map.Entry<String, ErpField> item: dataset.getFields().entrySet()) {
            String key = item.getKey();
            ErpField value = item.getValue();
            // Hard-code filtering
            if (value != null || reserved.contains(key))
            {
                TreeField field = new TreeField();
                field.setName(key);
                // An empty map rather than null, so the modifier check in TreeRow.setData has a
                // map to read.
                field.setModifiers(new HashMap<String, Object>());
                tree.getFields().add(field);
            }
        }

        return tree.getFields().size() > 0 ? new TreeViewBuilder(tree, dataset) : null;
    }

    private TreeViewBuilder(Tree tree, ErpDataset dataSet){
        mTree = tree;
        mDataSet = dataSet;
    }

    public Tree getTree() {
        return mTree;
    }

    public View createView(Context context, final ViewGroup parentView)
    {
        return createView(context, parentView, R.layout.list_item_tree);
    }

    /**
     * The headline is the first field in tree order that has a definition, a type outside the list
     * below, a widget other than HANDLE and is not invisible. For fields amount (FLOAT) then name
     * (CHAR), name becomes the headline. If none qualifies, the row gets no headline name and
     * setData keeps the headline hidden.
     */
    public View createView(Context context, final ViewGroup parentView, int layoutId) {
        TreeRow row = (TreeRow) LayoutInflater.from(context).inflate(layoutId, parentView, false);
        row.setBuilder(this);

        // Set brief
        for (TreeField field : getTree().getFields()) {
            ErpField erpField = getFieldDefinitions().get(field.getName());
            if (erpField == null) continue; // some virtual field
            switch (erpField.getFieldType()) {
                case MONETARY:
                case FLOAT:
                case INTEGER:
                case INT:
                case BINARY:
                case BOOLEAN:
                case ONE_2_MANY:
                case MANY_2_MANY:
                case RELATED:
                case FUNCTIONAL:
                case PROPERTY:
                case UNKNOWN:
                    // not usable as a headline
                    continue;
                default:
                    if (FormWidget.get(field.getWidgetName()) == FormWidget.HANDLE || field.isInvisible()) {
                        continue;
                    }
                    row.setHeadLine(field.getName());
                    // Return if acceptable field found
                    return row;
            }
        }

        return row;
    }

    /**
     * The dataset's own map keyed by field name; TreeRow uses it to pick how each value is
     * formatted.
     */
    public HashMap<String, ErpField> getFieldDefinitions() {
        return mDataSet.getFields();
    }

    public ErpDataset getDataSet() {
        return mDataSet;
    }

    /**
     * Ordered list of fields that drives both headline choice in createView and the order of rows
     * in TreeRow content.
     */
    public static class Tree  implements Serializable {
        private List<TreeField> mFields;
        private HashMap<String, Boolean> mArchAttrs;
        private String mName;
        private TreeEditMode mEditMode;

        public Tree() {
            // Collections start empty so mailThreadBuilder can add fields to them directly.
            mFields = new ArrayList<>();
            mArchAttrs = new HashMap<>();
        }

        public String getName() {
            return mName;
        }

        public void setName(String treeName){
            mName = treeName;
        }

        public List<TreeField> getFields() {
            return mFields;
        }

        public void setFields(List<TreeField> fields) {
            mFields = fields;
        }

        public HashMap<String, Boolean> getArchAttrs() {
            return mArchAttrs;
        }

        public TreeEditMode getEditMode() {
            return mEditMode;
        }

        public void setEditMode(TreeEditMode editMode) {
            mEditMode = editMode;
        }
    }

    /**
     * Per-field attributes; TreeRow reads the name, widget name, invisible flag and modifiers.
     */
    public static class TreeField  implements Serializable {
        private String mName;
        private String mWidgetName;
        /**
         * Keyed by modifier name; TreeRow evaluates the tree_invisible entry against the record
         * being shown.
         */
        private HashMap<String, Object> mModifiers;
        private boolean invisible;
        private String mContext;
        private String mOnChangeFunction;
        private String mDomain;
        private BarcodeSettings mBarcodeSettings;

        public void setName(String name) {
            this.mName = name;
        }

        public String getName() {
            return mName;
        }

        @Override
        public String toString() {
            return getName();
        }

        public void setModifiers(HashMap<String, Object> modifiers){
            mModifiers = modifiers;
        }

        public HashMap<String, Object> getModifiers(){
            return mModifiers;
        }

        public boolean isInvisible() {
            return invisible;
        }

        public void setInvisible(boolean invisible){
            this.invisible = invisible;
        }

        public String getWidgetName() {
            return mWidgetName;
        }

        public void setWidgetName(String widgetName) {
            mWidgetName = widgetName;
        }

        public void setContext(String context) {
            mContext = context;
        }

        public String getContext() {
            return mContext;
        }

        public void setOnChangeFunction(String onChangeFunction) {
            mOnChangeFunction = onChangeFunction;
        }

        public String getOnChangeFunction() {
            return mOnChangeFunction;
        }

        public void setDomain(String domain) {
            mDomain = domain;
        }

        public String getDomain() {
            return mDomain;
        }

        public void setBarcodeSettings(BarcodeSettings barcodeSettings) {
            mBarcodeSettings = barcodeSettings;
        }

        public BarcodeSettings getBarcodeSettings() {
            return mBarcodeSettings;
        }
    }
}
