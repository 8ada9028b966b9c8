/*
 * Gson target for a fields-views reply. result holds fields_views, which holds form, and the form
 * carries model metadata, a map from field name to ErpRecord, and a toolbar of print and action
 * entries. Each level is null when its key is missing, so a reader walking
 * getResult().getFieldsViews().getForm() must check every step.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;
import java.util.Map;

/**
 * Simple class for Fields Views JSON deserialization
 */
public class FieldsViewsResponse extends ErpBaseResponse {
    public class Form {

        @SerializedName("model")
        @Expose
        private String model;
        @Expose
        @SerializedName("field_parent")
        private Boolean fieldParent;
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("base_model")
        private String baseModel;

        /**
         * Keyed by field name, with each value an ErpRecord of that field's attributes. Gson
         * builds an insertion-ordered map here, so iteration follows the JSON key order.
         */
        @SerializedName("fields")
        @Expose
        private Map<String, ErpRecord> fields;

        @Expose
        @SerializedName("toolbar")
        private Toolbar toolbar;

        public String getModel() {
            return model;
        }

        public Boolean getFieldParent() {
            return fieldParent;
        }

        public String getType() {
            return type;
        }

        public String getBaseModel() {
            return baseModel;
        }

        public Toolbar getToolbar() {
            return toolbar;
        }

        /**
         * The only setter in this response; it lets a caller swap in another Toolbar after
         * deserialization.
         */
        public void setToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        public Map<String, ErpRecord> getFields() {
            return fields;
        }
    }

    public class FieldsViews {

        @SerializedName("form")
        @Expose
        private Form form;

        public Form getForm() {
            return form;
        }

    }

    public class Result {

        @SerializedName("fields_views")
        @Expose
        private FieldsViews fieldsViews;

        public FieldsViews getFieldsViews() {
            return fieldsViews;
        }

    }

    public class Toolbar {

        /**
         * Both lists start null and stay null when their key is missing. A JSON empty array gives
         * an empty list instead, so the two cases differ.
         */
        @Expose
        @SerializedName("print")
        private List<Print> print = null;

        @Expose
        @SerializedName("action")
        private List<Action> action = null;

        public List<Print> getPrint() {
            return print;
        }

        public List<Action> getAction() {
            return action;
        }
    }

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

}
