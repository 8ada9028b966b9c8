/*
 * Maps each requested group name to whether the session user belongs to it, plus a
 * successful_response entry when the server replied. Servers below v15, and v15+ servers where
 * hasOdoo15Access allows ir.model.data, are asked directly. There, ir.model.data rows of the given
 * modules name the res.groups records, and those groups' user lists are then checked. Other v15+
 * servers first use groups stored in preferences when modules were given. Otherwise they ask
 * WarehouseService once per group name and collect the answers in the shared resultV15 map.
 */
package com.bririzo.merp.remote.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.odoo.ModelData;
import com.bririzo.merp.model.odoo.UserGroup;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckUserGroupTask extends AsyncTask<Void, Void, Map<String, Boolean>> {

    /**
     * Group names that callers can pass as permissions; MODULE_STOCK is a matching module name.
     */
    public static final String OOB_PERMISSION_GROUP_WH_USER = "group_stock_user";
    public static final String OOB_PERMISSION_GROUP_WH_MANAGER = "group_stock_manager";
    public static final String MODULE_STOCK = "stock";

    public static final String OOB_PERMISSION_GROUP_HR_MANAGER = "group_hr_manager";
    public static final String OOB_PERMISSION_GROUP_HR_USER = "group_hr_user";
    private String[] mPermissions;
    private String[] mModule;
    private Context context;
    /**
     * Filled by the hasGroup callbacks and returned by the v15 path.
     */
    private final Map<String, Boolean> resultV15 = new HashMap<>();

    public CheckUserGroupTask(Context context, String... permissions) {
        this.mPermissions = permissions;
        this.context = context;
    }

    /**
     * The modules restrict which ir.model.data rows match, and on the v15 path they allow stored
     * preferences to be used.
     */
    public CheckUserGroupTask(Context context, String[] module, String... permissions) {
        this.mModule = module;
        this.mPermissions = permissions;
        this.context = context;
    }

    protected Map<String, Boolean> doInBackground(Void... params) {
        if (!ErpService.getInstance().isV15AndHigher() || ErpPreference.hasOdoo15Access(context, "ir.model.data")) {
            Map<String, Boolean> result = new HashMap<>();
            ErpSession session = ErpService.getInstance().getSession();
            ErpId uid = ErpId.erpIdWithData(session == null ? null : session.getUserId());
            // Without a session user the map is returned empty and no request is made.
            if (ValueHelper.isEmpty(uid)) {
                return result;
            }

            ErpDataService dataService = ErpService.getInstance().getDataService();
            final Map<Object, ModelData> groupsModelData = new HashMap<>();
            List<Object> domain = new ArrayList<>();
            // The domain holds three conditions: module in the given modules, model equal to
            // res.groups, and the OR of one name match per permission. OEDomain.or returns that OR
            // as an array, whose items are appended to the list.
            domain.add(OEDomain.in("module", OEDomain.or(mModule)));
            domain.add(OEDomain.eq("model", "res.groups"));
            List<Object> nameDomain = new ArrayList<>();
            for(String permission: mPermissions) {
                nameDomain.add(OEDomain.eq("name", permission));
            }
            domain.addAll(Arrays.asList(OEDomain.or(nameDomain.toArray())));
            dataService.loadData("ir.model.data", ModelData.fields(ModelData.FIELDS), null,
                    domain,
                    ErpPageController.unlimitedUnsorted(),
                    new JsonResponseHandler<ErpDataResponse>(true) {

                        @Override
                        public void onSuccess(ErpDataResponse response) {
                            List<ModelData> modelData = ValueHelper.convertRecords(response.getResult().getRecords(), ModelData.converter());
                            for (ModelData modelGroup : modelData) {
                                // Keyed by res_id, the res.groups id, so each group read next can
                                // be traced back to its name.
                                groupsModelData.put(modelGroup.getResId(), modelGroup);
                            }
                            // Set on any successful reply, even one with no rows.
                            result.put("successful_response", true);
                        }
                    }, false);
            // With no matching rows, the map may hold only successful_response.
            if(groupsModelData.isEmpty()){
                return result;
            }
            Set<String> userFields = UserGroup.fields(UserGroup.FIELDS);
            Object[] groupsDomain = OEDomain.create(OEDomain.in("id", groupsModelData.keySet().toArray()));
            dataService.loadData("res.groups",
                    userFields, null,
                    groupsDomain,
                    ErpPageController.unlimitedUnsorted(),
                    new JsonResponseHandler<ErpDataResponse>(true) {

                        @Override
                        public void onSuccess(ErpDataResponse response) {
                            List<UserGroup> groups = ValueHelper.convertRecords(response.getResult().getRecords(), UserGroup.converter());
                            for(UserGroup group: groups){
                                ModelData modelData = groupsModelData.get(group.getId());
                                String groupExternalId = modelData.getName();
                                // Each returned group is first set to false, then to true when its
                                // users include the session user. The key is the ir.model.data
                                // name, such as group_stock_user.
                                result.put(groupExternalId, false);
                                if (group.getUsers().contains(uid)) {
                                    //true if user is in group
                                    result.put(groupExternalId, true);
                                }
                            }
                            result.put("successful_response", true);
                        }
                    }, false);
            return result;
        } else {
            if (mModule != null) {
                // When modules were given, group flags stored in preferences for these permissions
                // are returned with no request made. An empty map falls through to the server
                // checks.
                final Map<String, Boolean> groupsIdData = ErpPreference.getOdoo15Preferences(context, mPermissions);
                if (!groupsIdData.isEmpty()) {
                    return groupsIdData;
                }
            }
            for (String permission : mPermissions) {
                hasGroup(permission);
            }

            return resultV15;
        }

    }

    private void hasGroup(String group) {
        WarehouseService.shared().checkPermissionGroup(group, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                // The answer is stored under the name that ValueHelper.removeModuleName returns
                // for the requested group.
                resultV15.put(ValueHelper.removeModuleName(group), response.isResult());
            }
        });
    }
}
