/*
 * Looks up the display name of a to-one value in a cache that maps each related model to its ids
 * and names, using the field's relation as the first key.
 */
package com.bririzo.merp.ui.util.components.m2m;

import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.ValueHelper;

import java.util.HashMap;

/**
 * Names of related records that a list has already loaded, kept per related model.
 */
public class M2DataLoader {

    /**
     * The name of the record that a to-one value (a bare id, [id, name] or a record) points to, from
     * the cache of the field's related model; null when it is not there.
     */
    public static String getName(ErpField field, Object value, HashMap<String, HashMap<ErpId, String>> cache) {
        if (field == null || cache == null) {
            return null;
        }
        ErpId id = ValueHelper.getToOneKey(value);
        // When ValueHelper finds no to-one key, the value is tried as a record through
        // ErpId.erpIdWithData.
        if (id == null) {
            id = ErpId.erpIdWithData(value);
        }
        HashMap<ErpId, String> names = cache.get(field.getRelation());
        return id != null && names != null ? names.get(id) : null;
    }
}
