/*
 * Holds one toolbar action entry as Gson reads it from JSON. Each field is bound to the JSON key
 * in its @SerializedName annotation and marked @Expose, and the class offers only getters, so
 * deserialization fills the object and callers only read it. FieldsViewsResponse.Toolbar keeps
 * these objects in its action list. A key missing from the JSON leaves its field null, so every
 * getter can return null, including the Boolean and Integer ones.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Action {

    /**
     * Boxed Integer rather than int, so an absent or null id stays null instead of becoming 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("usage")
    @Expose
    private String usage;
    @SerializedName("sequence")
    @Expose
    private Integer sequence;
    /**
     * Typed as a list of integers, so Gson accepts only a JSON array of numbers here; for example
     * [12, 34] gives a two-element list. The explicit null initializer means a missing key leaves
     * this null, not empty.
     */
    @SerializedName("model_id")
    @Expose
    private List<Integer> modelId = null;
    @SerializedName("model_name")
    @Expose
    private String modelName;
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * The element type is Object, so Gson fills the list with whatever the JSON array holds, such
     * as Double for numbers or a map for objects, and readers must check element types before
     * casting.
     */
    @SerializedName("child_ids")
    @Expose
    private List<Object> childIds = null;
    /**
     * Declared Boolean, so Gson can fill it from a JSON boolean, while a JSON array or object
     * under this key makes deserialization throw instead of being skipped.
     */
    @SerializedName("crud_model_id")
    @Expose
    private Boolean crudModelId;
    @SerializedName("crud_model_name")
    @Expose
    private Boolean crudModelName;
    @SerializedName("link_field_id")
    @Expose
    private Boolean linkFieldId;
    @SerializedName("fields_lines")
    @Expose
    private List<Object> fieldsLines = null;
    @SerializedName("groups_id")
    @Expose
    private List<Object> groupsId = null;
    @SerializedName("partner_ids")
    @Expose
    private List<Object> partnerIds = null;
    @SerializedName("channel_ids")
    @Expose
    private List<Object> channelIds = null;
    @SerializedName("template_id")
    @Expose
    private Boolean templateId;
    @SerializedName("activity_type_id")
    @Expose
    private Boolean activityTypeId;
    @SerializedName("activity_summary")
    @Expose
    private Boolean activitySummary;
    @SerializedName("activity_note")
    @Expose
    private Boolean activityNote;
    @SerializedName("activity_date_deadline_range")
    @Expose
    private Integer activityDateDeadlineRange;
    @SerializedName("activity_date_deadline_range_type")
    @Expose
    private String activityDateDeadlineRangeType;
    @SerializedName("activity_user_type")
    @Expose
    private String activityUserType;
    @SerializedName("activity_user_id")
    @Expose
    private Boolean activityUserId;
    @SerializedName("activity_user_field_name")
    @Expose
    private String activityUserFieldName;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("sms_template_id")
    @Expose
    private Boolean smsTemplateId;
    @SerializedName("sms_mass_keep_log")
    @Expose
    private Boolean smsMassKeepLog;
    @SerializedName("xml_id")
    @Expose
    private String xmlId;
    @SerializedName("help")
    @Expose
    private Boolean help;
    /**
     * Same typing rule as modelId: only a JSON array of numbers deserializes into this list.
     */
    @SerializedName("binding_model_id")
    @Expose
    private List<Integer> bindingModelId = null;
    @SerializedName("binding_type")
    @Expose
    private String bindingType;
    @SerializedName("binding_view_types")
    @Expose
    private String bindingViewTypes;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("create_uid")
    @Expose
    private List<Integer> createUid = null;
    /**
     * Dates are kept as the raw JSON strings and nothing here parses them, so callers needing a
     * date from createDate, writeDate or lastUpdate must parse it themselves.
     */
    @SerializedName("create_date")
    @Expose
    private String createDate;
    @SerializedName("write_uid")
    @Expose
    private List<Integer> writeUid = null;
    @SerializedName("write_date")
    @Expose
    private String writeDate;
    /**
     * Bound to a key with two leading underscores that differs from the Java name, so the field
     * can be renamed only while this annotation keeps the key.
     */
    @SerializedName("__last_update")
    @Expose
    private String lastUpdate;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUsage() {
        return usage;
    }

    public Integer getSequence() {
        return sequence;
    }

    /**
     * Returns the deserialized list itself rather than a copy, so changes a caller makes to it are
     * visible through this object.
     */
    public List<Integer> getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getCode() {
        return code;
    }

    /**
     * The elements are untyped Objects as described at the field, and the result is null when the
     * key was absent.
     */
    public List<Object> getChildIds() {
        return childIds;
    }

    public Boolean getCrudModelId() {
        return crudModelId;
    }

    public Boolean getCrudModelName() {
        return crudModelName;
    }

    public Boolean getLinkFieldId() {
        return linkFieldId;
    }

    public List<Object> getFieldsLines() {
        return fieldsLines;
    }

    public List<Object> getGroupsId() {
        return groupsId;
    }

    public List<Object> getPartnerIds() {
        return partnerIds;
    }

    public List<Object> getChannelIds() {
        return channelIds;
    }

    public Boolean getTemplateId() {
        return templateId;
    }

    public Boolean getActivityTypeId() {
        return activityTypeId;
    }

    public Boolean getActivitySummary() {
        return activitySummary;
    }

    public Boolean getActivityNote() {
        return activityNote;
    }

    public Integer getActivityDateDeadlineRange() {
        return activityDateDeadlineRange;
    }

    public String getActivityDateDeadlineRangeType() {
        return activityDateDeadlineRangeType;
    }

    public String getActivityUserType() {
        return activityUserType;
    }

    public Boolean getActivityUserId() {
        return activityUserId;
    }

    public String getActivityUserFieldName() {
        return activityUserFieldName;
    }

    public String getState() {
        return state;
    }

    public Boolean getSmsTemplateId() {
        return smsTemplateId;
    }

    public Boolean getSmsMassKeepLog() {
        return smsMassKeepLog;
    }

    public String getXmlId() {
        return xmlId;
    }

    public Boolean getHelp() {
        return help;
    }

    public List<Integer> getBindingModelId() {
        return bindingModelId;
    }

    public String getBindingType() {
        return bindingType;
    }

    public String getBindingViewTypes() {
        return bindingViewTypes;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Integer> getCreateUid() {
        return createUid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<Integer> getWriteUid() {
        return writeUid;
    }

    public String getWriteDate() {
        return writeDate;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
