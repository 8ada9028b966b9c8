/*
 * Wraps one mail.message record from the ERP backend as an ErpRecord key/value map and gives typed
 * access to its fields. The FIELD_ constants name the record keys, and FIELDS lists the ones to
 * request. Each getter reads one key through a base class helper and returns it as an id, id pair,
 * string, boolean, list or message type. A separately attached ExpandModel supplies the reply
 * count, which stays zero until callers set one.
 */
package com.bririzo.merp.ui.mail.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.mail.util.OEMessageType;

import java.util.List;
import java.util.Map;

public class OEMessage extends ErpRecord {

    /**
     * Backend model name used to address records of this type.
     */
    public static final String MODEL_NAME = "mail.message";

    public static final String FIELD_RESOURCE_ID = "res_id";
    public static final String FIELD_RESOURCE_MODEL = "model";
    public static final String FIELD_PARENT = "parent_id";
    public static final String FIELD_AUTHOR = "author_id";
    public static final String FIELD_AUTHOR_AVATAR = "author_avatar";
    public static final String FIELD_SUBJECT = "subject";
    public static final String FIELD_BODY = "body";
    public static final String FIELD_BODY_SHORT = "body_short";
    public static final String FIELD_RECORD_NAME = "record_name";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_IS_FAVORITE = "is_favorite";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_ATTACHMENTS = "attachment_ids";
    public static final String FIELD_TRACKING_VALUE_IDS = "tracking_value_ids";

    /**
     * Column list to fetch: the generic id and name keys followed by thirteen message-specific
     * keys, fifteen names in all.
     */
    public static final String[] FIELDS = {
            "id",
            "name",
            FIELD_RESOURCE_ID,
            FIELD_RESOURCE_MODEL,
            FIELD_PARENT,
            FIELD_AUTHOR,
            FIELD_AUTHOR_AVATAR,
            FIELD_SUBJECT,
            FIELD_BODY,
            FIELD_BODY_SHORT,
            FIELD_RECORD_NAME,
            FIELD_DATE,
            FIELD_IS_FAVORITE,
            FIELD_TYPE,
            FIELD_ATTACHMENTS
    };

    /**
     * Not part of the record's field data; callers attach it after loading to carry reply
     * information.
     */
    private ExpandModel mExpandModel;

    /**
     * Each constructor passes straight to ErpRecord, so a message can be built from an id pair,
     * copied from another record, left empty or filled from a raw field map.
     */
    public OEMessage(ErpIdPair record) {
        super(record);
    }

    public OEMessage(ErpRecord record) {
        super(record);
    }

    public OEMessage() {
        super();
    }

    public OEMessage(Map<String, Object> data) {
        super(data);
    }

    /**
     * Id of the record this message belongs to; getModel names that record's model, and the two
     * are read together.
     */
    public ErpId getResourceId() {
        return getErpIdValue(FIELD_RESOURCE_ID);
    }

    public ErpId getParent() {
        return getErpIdValue(FIELD_PARENT);
    }

    public ErpIdPair getAuthor() {
        return getErpIdPair(FIELD_AUTHOR);
    }

    public String getAuthorAvatar() {
        return getStringValue(FIELD_AUTHOR_AVATAR);
    }

    public String getBody() {
        return getStringValue(FIELD_BODY);
    }

    public String getShortBody() {
        return getStringValue(FIELD_BODY_SHORT);
    }

    public String getRecordName() {
        return getStringValue(FIELD_RECORD_NAME);
    }

    public String getModel() {
        return getStringValue(FIELD_RESOURCE_MODEL);
    }

    public String getDate() {
        return getStringValue(FIELD_DATE);
    }

    public String getSubject() {
        return getStringValue(FIELD_SUBJECT);
    }

    public boolean isFavorite() {
        return getBooleanValue(FIELD_IS_FAVORITE);
    }

    /**
     * Returns null rather than an empty list when the key is absent or holds a non-list value, so
     * callers must null-check; the raw List leaves the element type unfixed.
     */
    public List getAttachments() {
        Object attachments = get(FIELD_ATTACHMENTS);
        return (attachments instanceof List) ? (List)attachments : null;
    }

    public List getTrackingValue() {
        Object value = get(FIELD_TRACKING_VALUE_IDS);
        return (value instanceof List) ? (List)value : null;
    }

    /**
     * Maps the stored type string through OEMessageType.get, so a missing or unknown type yields
     * whatever that method returns for it.
     */
    public OEMessageType getType() {
        return OEMessageType.get(getStringValue(FIELD_TYPE));
    }

    public void setExpandModel(ExpandModel expandModel) {
        this.mExpandModel = expandModel;
    }

    public ExpandModel getExpandModel() {
        return mExpandModel;
    }

    /**
     * Falls back to 0 when no ExpandModel has been set, so an unexpanded message and one with no
     * replies look the same here.
     */
    public long getReplyCount() {
        return mExpandModel != null ? mExpandModel.getRecordCount() : 0;
    }
}
