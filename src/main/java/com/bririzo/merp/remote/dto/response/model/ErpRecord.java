/*
 * Wraps one server record as a map from field name to raw value, plus a local id held outside the
 * map. Typed getters read a value with get and hand it to ValueHelper or ErpId for conversion, so
 * the map keeps whatever shape the server or caller stored. convertToRaw and the static rawValue
 * helpers turn a record back into the shape used for writing, guided by a map of ErpField types.
 * Copy constructors and putAll(ErpRecord) carry over both the map entries and the local id. equals
 * and hashCode use both the map and the local id.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpRecord implements Serializable {

    public static final String FEILD_PARENT = "field_parent";
    public static final String FIELD_ID = "id";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_NAME = "name";

    /**
     * Builds a mutable set from the given names, so duplicates collapse and no arguments give an
     * empty set.
     */
    public static HashSet<String> fields(final String... fields) {
        return new HashSet<>(Arrays.asList(fields));
    }

    /**
     * Shared, mutable state: put, remove and both putAll overloads change this map in place, while
     * toMap and keys hand out copies.
     */
    public HashMap<String, Object> mModel;
    /**
     * Local id is separate from the "id" entry, so keys(), size() and contains() never see it; it
     * starts at 0.
     */
    private long mLocalId;

    public ErpRecord() {
        mModel = new HashMap<>();
    }

    /**
     * A null pair gives an empty record; otherwise the pair's value fills both name and
     * display_name.
     */
    public ErpRecord(ErpIdPair pair) {
        mModel = new HashMap<>();
        if(pair != null) {
            put(FIELD_ID, pair.getKey());
            put(FIELD_NAME, pair.getValue());
            put(FIELD_DISPLAY_NAME, pair.getValue());
        }
    }

    /**
     * The other record must be non-null; entries are copied through toMap, so the two maps are
     * separate but their values are shared.
     */
    public ErpRecord(ErpRecord other) {
        mModel = new HashMap<>();
        mModel.putAll(other.toMap());
        setLocalId(other.getLocalId());
    }

    public ErpRecord(String key, Object value) {
        mModel = new HashMap<>();
        put(key, value);
    }

    /**
     * Unlike the record copy, this leaves the local id at 0.
     */
    public ErpRecord(Map<String, Object> map) {
        mModel = new HashMap<>();
        mModel.putAll(map);
    }

    /**
     * The new HashMap lets callers change the returned map without touching this record; the
     * values inside are not copied.
     */
    public HashMap<String, Object> toMap() {
        return new HashMap<>(mModel);
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long localId) {
        mLocalId = localId;
    }

    public Object get(String key) {
        return mModel.get(key);
    }

    public String getName() {
        return getStringValue(FIELD_NAME);
    }

    public String getDisplayName() {
        return getStringValue(FIELD_DISPLAY_NAME);
    }

    public int getIntValue(String key) {
        return ValueHelper.dataToInt(get(key));
    }

    public Integer getIntegerValue(String key) {
        return ValueHelper.dataToInteger(get(key));
    }
    public String getStringValue(String key) {
        return getStringValue(key, null);
    }
    /**
     * The single-argument overload passes null as the default, so conversion of a missing key is
     * left to ValueHelper with that default.
     */
    public String getStringValue(String key, String withDefault) {
        return ValueHelper.dataToString(get(key), withDefault);
    }

    public float getFloatValue(String key) {
        return ValueHelper.dataToFloat(get(key));
    }

    public double getDoubleValue(String key) {
        return ValueHelper.dataToDouble(get(key));
    }

    public Float getFloatValue(String key, Float current) {
        return ValueHelper.dataToFloat(get(key), current);
    }

    public long getLongValue(String key) {
        return ValueHelper.dataToLong(get(key));
    }

    public boolean getBooleanValue(String key) {
        return ValueHelper.dataToBoolean(get(key));
    }

    public ErpId getErpIdValue(String key) {
        return ErpId.erpIdWithData(get(key));
    }

    /**
     * Reads an ID from a number, a string, an ErpId or an [id, name] pair.
     * @param key of ErpId object
     * @return ID, or null if the value holds none
     */
     public ErpId getIdFromIdPair(String key) {
         // Cases are tried in order: a number or string becomes a new ErpId, an ErpId is returned
         // as is, and a list counts only with exactly two items and a Number first. For example,
         // [7, "Admin"] gives an id built from 7, while ["7", "Admin"] and a three-item list fall
         // through to null.
         if(get(key) instanceof Number ||  get(key) instanceof String) {
             ErpId id = new ErpId();
             id.setData(get(key));
             return id;
         } else if(get(key) instanceof ErpId){
             return (ErpId) get(key);
         } else if (get(key) instanceof List) {
             List data = (List) get(key);
             if(data.size() == 2 && data.get(0) instanceof Number) {
                 ErpId id = new ErpId();
                 id.setData(data.get(0));
                 return id;
             }
         }
        return null;

    }

    public Date getDateValue(String key){ return ValueHelper.dataToDate(get(key)); }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ErpRecord)) return false;

        final ErpRecord erpRecord = (ErpRecord) o;

        // Two records with the same fields but different local ids are not equal.
        if (mLocalId != erpRecord.mLocalId) return false;
        return !(mModel != null ? !mModel.equals(erpRecord.mModel) : erpRecord.mModel != null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit local id into an int by XOR of its high and low halves, then mixes in
        // the map hash, so equal records hash alike.
        int result = (int) (mLocalId ^ (mLocalId >>> 32));
        result = 31 * result + (mModel != null ? mModel.hashCode() : 0);
        return result;
    }

    /**
     * Keys present in the other record overwrite this one, keys only here are kept, and the local
     * id is replaced.
     */
    public void putAll(ErpRecord other) {
        mModel.putAll(other.toMap());
        setLocalId(other.getLocalId());
    }

    /**
     * This overload leaves the local id unchanged.
     */
    public void putAll(HashMap<String, Object> map) {
        mModel.putAll(map);
    }

    public void remove(String key) {
        mModel.remove(key);
    }

    public int size() {
        return mModel.size();
    }

    public void put(String key, Object value) {
        mModel.put(key, value);
    }

    /**
     * Stores the ErpId object itself; getId converts whatever is stored under "id" through
     * erpIdWithData, so a number or pair stored by put is also read back as an ErpId.
     */
    public void setId(ErpId id) {
        mModel.put(FIELD_ID, id);
    }

    public ErpId getId() {
        return ErpId.erpIdWithData(mModel.get(FIELD_ID));
    }

    public ErpIdPair getErpIdPair(String key) {
        return ValueHelper.dataToErpIdPair(get(key));
    }

    /**
     * Each list item is converted to an ErpId and items that ValueHelper judges empty are dropped;
     * any value that is not a list, a missing key included, gives a new empty list.
     */
    public List<ErpId> getToManyData(String key) {
        Object data = get(key);
        if(data instanceof List) {
            List<ErpId> res = new ArrayList<>();
            for(Object row : (List) data) {
                ErpId erpId = ErpId.erpIdWithData(row);
                if(!ValueHelper.isEmpty(erpId)) {
                    res.add(erpId);
                }
            }
            return res;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The result starts from the default constructor, so its local id is 0; a key with no entry in
     * fields is copied unchanged.
     */
    public ErpRecord convertToRaw(final Map<String, ErpField> fields) {
        ErpRecord result = new ErpRecord();

        for (String key : keys()) {
            Object value = this.get(key);
            ErpField field = fields.get(key);
            if (field == null) {
                // Without a field type the value is kept as it is.
                result.put(key, value);
            } else {
                switch (field.getFieldType()) {
                    case ONE_2_ONE:
                    case MANY_2_ONE:
                    case SELECTION:
                    case RELATED:
                        // Single-valued relational and selection fields go through rawValue, so a
                        // pair such as [12, "Main"] is written as 12 and null becomes false.
                        result.put(key, rawValue(key, fields, value));
                        break;
                    case ONE_2_MANY:
                    case MANY_2_MANY:
                        // A to-many list such as [3, 5] becomes {{6, false, [3, 5]}}; a value that
                        // is not a list adds nothing for that key.
                        if (value instanceof List) {
                            Object[] v = new Object[]{new Object[]{
                                    6, false, value
                            }};
                            result.put(key, v);
                        }
                        break;
                    default:
                        result.put(key, value);
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Any two-item List or array is reduced to its first item, whatever the field type; null
     * becomes an empty array for one2many and many2many fields and false for others; all other
     * values are returned unchanged.
     */
    public static Object rawValue(String key, final Map<String, ErpField> fields, Object value) {
        if (value instanceof List && ((List) value).size() == 2) {
            value = ((List) value).get(0);
        } else if (value instanceof Object[] && ((Object[]) value).length == 2) {
            value = ((Object[])value)[0];
        } else if (value == null){
            // If only value not defined - we try to figure out if it is many2many or not
            ErpField field = fields.get(key);
            if (field != null && (field.getFieldType() == ErpFieldType.ONE_2_MANY
                    || field.getFieldType() == ErpFieldType.MANY_2_MANY)) {
                value = new Object[0];
            } else {
                value = false;
            }
        }

        return value;
    }

    /**
     * Applies the same two-item reduction as rawValue but leaves null as null, since it has no
     * field map to consult.
     */
    public static Object rawValue2(Object value) {
        if (value instanceof List && ((List) value).size() == 2) {
            value = ((List) value).get(0);
        } else if (value instanceof Object[] && ((Object[]) value).length == 2) {
            value = ((Object[])value)[0];
        }

        return value;
    }

    /**
     * Keeps the order of fields1 and any duplicates it has, keeping a name only if fields2
     * contains it.
     */
    public static String[] getIntersectionFields(String[] fields1, String[] fields2) {
        return Arrays.stream(fields1)
                .filter(Arrays.asList(fields2)::contains)
                .toArray(String[]::new);
    }

    public Set<String> keys() {
        return new HashSet<>(mModel.keySet());
    }

    /**
     * Returns the stored list only when its first item is a list whose own first item is a String,
     * as in [["draft", "Draft"], ...]. Later items are not checked, and every other shape gives
     * null.
     */
    public List<List<String>> getSelection(String selection){
        if(mModel.get(selection) instanceof List) {
            List option = (List) mModel.get(selection);
            if (option != null && option.size() > 0 && option.get(0) instanceof List) {
                List item = (List) option.get(0);
                if (item != null && item.size() > 0 && item.get(0) instanceof String) {
                    return (List<List<String>>)mModel.get(selection);
                }
            }

        }

        return null;
    }

    @Override
    public String toString() {
        // Shows the number of fields, not their values.
        return "ErpRecord(" +
                "name=" + getName() +
                ", id=" + getId() +
                ", localId=" + getLocalId() +
                ", mData=" + mModel.size() +
                " fields)";
    }

    public boolean contains(String fieldName) {
        return mModel.containsKey(fieldName);
    }
}
