/*
 * Gson target for the newer views reply. result carries a views.form entry with the raw arch
 * string, id and model, plus a models map from model name to its field map. Unlike
 * FieldsViewsResponse, the form here has no field map of its own; fields live under result.models.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Map;

/**
 * Simple class for Fields Views JSON deserialization
 */
public class FieldsViewsResponseV16 extends ErpBaseResponse {

    public static class Result {

        @Expose
        @SerializedName("views")
        private Views views;

        private Map<String, Map<String, ErpRecord>> models;

        public Map<String, Map<String, ErpRecord>> getModels() {
            return models;
        }

        public Views getViews() {
            return views;
        }
    }

    public static class Views {

        @Expose
        @SerializedName("form")
        private Form form;

        public Form getForm() {
            return form;
        }
    }

    public static class Form {

        /**
         * The arch text is kept as an unparsed string.
         */
        @Expose
        @SerializedName("arch")
        private String arch;

        @Expose
        @SerializedName("id")
        private Long id;

        @Expose
        @SerializedName("model")
        private String model;

        public String getArch() {
            return arch;
        }

        public Long getId() {
            return id;
        }

        public String getModel() {
            return model;
        }
    }

    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }
}
