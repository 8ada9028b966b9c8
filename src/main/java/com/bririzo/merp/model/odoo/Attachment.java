/*
 * Typed view over an ir.attachment record. The constructors hand their data to ErpRecord, and each
 * getter reads one field by its constant key through the base class's typed accessors. FIELDS
 * gathers id, name, display_name and this model's field constants into one array. converter()
 * supplies a factory that turns generic records into Attachment instances. The raw type string is
 * also exposed as an AttachmentType, which falls back to UNKNOWN.
 */
package com.bririzo.merp.model.odoo;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

/**
 * Model for ir.attachment
 */
public class Attachment extends ErpRecord {
  public static final String MODEL = "ir.attachment";
  public static final String FIELD_RES_MODEL = "res_model";
  public static final String FIELD_RES_ID = "res_id";
  public static final String FIELD_TYPE = "type";
  public static final String FIELD_URL = "url";
  public static final String FIELD_MIMETYPE = "mimetype";

  public static final String[] FIELDS = {
    "id",
    "name",
    "display_name",
    FIELD_URL,
    FIELD_TYPE,
    FIELD_RES_MODEL,
    FIELD_MIMETYPE,
    FIELD_RES_ID
  };

  public Attachment() {}

  public Attachment(ErpIdPair idPair) {
    super(idPair);
  }

  public Attachment(Map<String, Object> data) {
    super(data);
  }

  public Attachment(ErpRecord record) {
    super(record);
  }

  public String getUrl() {
    return getStringValue(FIELD_URL);
  }

  public String getType() {
    return getStringValue(FIELD_TYPE);
  }

  /**
   * Any type string other than binary or url, including null, yields UNKNOWN.
   */
  public AttachmentType getAttachmentType() {
    return AttachmentType.get(getType());
  }

  public String getResModel() {
    return getStringValue(FIELD_RES_MODEL);
  }

  public String getFileType() {
    return getStringValue(FIELD_MIMETYPE);
  }

  public ErpId getResId() {
    return getErpIdValue(FIELD_RES_ID);
  }

  /**
   * Each call returns a new anonymous converter that wraps the given ErpRecord through the
   * Attachment(ErpRecord) constructor.
   */
  public static ValueHelper.ErpRecordConverter<Attachment> converter() {
    return new ValueHelper.ErpRecordConverter<Attachment>() {
      @Override
      public Attachment convert(final ErpRecord value) {
        return new Attachment(value);
      }
    };
  }

  public enum AttachmentType {
    BINARY("binary"),
    URL("url"),
    UNKNOWN("");

    private final String mValue;

    AttachmentType(String value) {
      mValue = value;
    }

    public String getValue() {
      return mValue;
    }

    public static AttachmentType get(String value) {
      for (AttachmentType type : values()) {
        // Calling equals on the constant's value rather than on the argument means a null argument
        // returns false here instead of throwing.
        if (type.mValue.equals(value)) {
          return type;
        }
      }
      return UNKNOWN;
    }
  }
}
