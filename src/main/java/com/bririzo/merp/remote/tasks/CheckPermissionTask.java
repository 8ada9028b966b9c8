/*
 * Decides whether the session user holds a given access permission on a model by making three
 * server reads in order. The model's ir.model record gives its access rule ids; the rules with the
 * permission field set give their groups; and the groups' member lists are then checked for the
 * user. A rule with no group grants the permission to everyone and ends the search early. Each
 * step fills a local list from its handler, and the code right after each call reads that list, so
 * an empty list at any step yields false.
 */
package com.bririzo.merp.remote.tasks;

import android.os.AsyncTask;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CheckPermissionTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Access-rule field name that callers can pass as the permission; doInBackground matches that
     * field against "true".
     */
    public static final String PERMISSION_UNLINK = "perm_unlink";

    private final String mModel;
    private final String mPermission;

    public CheckPermissionTask(String model, String permission) {
        this.mModel = model;
        this.mPermission = permission;
    }

    protected Boolean doInBackground(Void... params) {
        ErpSession session = ErpService.getInstance().getSession();
        // A missing session gives an empty id, so the check returns false without any request.
        ErpId uid = ErpId.erpIdWithData(session == null ? null : session.getUserId());
        if (ValueHelper.isEmpty(uid)) {
            return false;
        }

        ErpDataService dataService = ErpService.getInstance().getDataService();

        final List<ErpId> irModelIds = new ArrayList<>();
        dataService.loadSearchData("ir.model", new HashSet<String>() {{
            add("access_ids");
        }}, null, OEDomain.create(OEDomain.eq("model", mModel)),
                new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // Any count other than exactly one ir.model match leaves irModelIds empty,
                        // which yields false below.
                        if (response.getResult().getLength() != 1) {
                            return;
                        }
                        List<ErpId> ids = response.getResult().getRecords().get(0).getToManyData("access_ids");
                        if (!ValueHelper.isEmpty(ids)) {
                            irModelIds.addAll(ids);
                        }
                    }
                }, false);
        if (ValueHelper.isEmpty(irModelIds)) {
            return false;
        }

        final List<ErpId> groupIds = new ArrayList<>();
        // Single-item array so the anonymous handler can set the flag.
        final boolean[] globalRule = {false};
        // Reads only the group of the rules that are among the model's access ids and whose
        // permission field equals "true".
        dataService.loadData("ir.model.access", new HashSet<String>() {{
                    add("group_id");
                }}, null,
                OEDomain.and(
                        OEDomain.eq(mPermission, "true"),
                        OEDomain.in("id", irModelIds.toArray())
                ),
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        for (ErpRecord record : response.getResult().getRecords()) {
                            ErpIdPair group = record.getErpIdPair("group_id");
                            // Rules with no group apply to every user.
                            if (group == null) {
                                globalRule[0] = true;
                                continue;
                            }
                            groupIds.add(group.getKey());
                        }
                    }
                }, false);
        // Checked before the group list, so a global rule gives true even when no groups were
        // found.
        if (globalRule[0]) {
            return true;
        }
        if (ValueHelper.isEmpty(groupIds)) {
            return false;
        }

        final List<Object> uids = new ArrayList<>();
        dataService.loadData("res.groups", new HashSet<String>() {{
                    add("users");
                }}, null,
                OEDomain.create(OEDomain.in("id", groupIds.toArray())),
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        for (ErpRecord record : response.getResult().getRecords()) {
                            // A group counts when its users list contains the session user's id.
                            // uids collects those group ids, so any match makes the result true.
                            List<ErpId> groupUIds = record.getToManyData("users");
                            if (groupUIds.contains(uid)) {
                                uids.add(record.getId());
                            }
                        }
                    }
                }, false);

        return !uids.isEmpty();
    }
}
