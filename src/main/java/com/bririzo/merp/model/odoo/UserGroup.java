/*
 * Typed view over a res.groups record that exposes its member users as a list of ids read from the
 * users to-many field. The constructors pass their data to ErpRecord, and converter() builds
 * UserGroup instances from generic records.
 */
package com.bririzo.merp.model.odoo;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.Map;

public class UserGroup extends ErpRecord {

    public static final String MODEL = "res.groups";
    public static final String FIELD_USERS = "users";

    public static final String[] FIELDS = {
            "id",
            "name",
            "display_name",
            FIELD_USERS
    };

    public UserGroup() {
    }

    public UserGroup(ErpIdPair record) {
        super(record);
    }

    public UserGroup(Map<String, Object> data) {
        super(data);
    }

    public UserGroup(ErpRecord record) {
        super(record);
    }

    /**
     * The users field is read through the base class's to-many reader, which yields ids rather
     * than full user records.
     */
    public List<ErpId> getUsers() {
        return getToManyData(FIELD_USERS);
    }

    /**
     * Each call returns a new anonymous converter that wraps the given record through the
     * UserGroup(ErpRecord) constructor.
     */
    public static ValueHelper.ErpRecordConverter<UserGroup> converter() {
        return new ValueHelper.ErpRecordConverter<UserGroup>() {
            @Override
            public UserGroup convert(final ErpRecord value) {
                return new UserGroup(value);
            }
        };
    }

}
