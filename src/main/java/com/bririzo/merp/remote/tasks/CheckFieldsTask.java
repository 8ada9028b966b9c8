/*
 * Finds out, in the background, which fields the connected server has on the models FieldsProvider
 * tracks, then reads user settings that depend on those fields. doInBackground first creates
 * FieldsProvider's records and then fills in its field data. It does this with one ir.model.fields
 * query, or, on v15+ servers where hasOdoo15Access denies that model, by reading a sample record
 * of each model and keeping the requested keys it has. The later checks for custom_package_name
 * and barcode on res.users read that field data, so they must run after it. The result is the
 * user's barcode or an empty string.
 */
package com.bririzo.merp.remote.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.warehouse.model.ModelFields;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckFieldsTask extends AsyncTask<Void, Void, String> {

    /**
     * Copied from the session at construction, so the background work uses that user and company.
     */
    private final Integer uid;
    private final long companyId;
    private final Context context;

    public CheckFieldsTask(ErpSession mErpSession, Context context) {
        this.uid = mErpSession.getUserId();
        this.companyId = mErpSession.getCompanyId();
        this.context = context;
    }

    protected String doInBackground(Void... params) {
        FieldsProvider.getInstance().createRecords();

        // Older servers, and v15+ servers where hasOdoo15Access allows ir.model.fields, are
        // queried for field metadata directly. Otherwise each model is probed one by one.
        if(!ErpService.getInstance().isV15AndHigher() || ErpPreference.hasOdoo15Access(context, "ir.model.fields")){
            loadFields();
        } else {
            for(Map.Entry<String, String[]> pair: FieldsProvider.getInstance().getRecords()){
                searchRead(pair.getKey(), pair.getValue());
            }
        }

        // custom_package_name is read only on v13 and higher, and only when the step above found
        // that field on res.users.
        if(ErpService.getInstance().isV13AndHigher() && FieldsProvider.getInstance().isContainsField("res.users", "custom_package_name")) {
            loadCustomPackageName();
        }
        // Without a barcode field on res.users, no user query is made and the result is the empty
        // string.
        if(FieldsProvider.getInstance().isContainsField("res.users", "barcode")) {
            return loadUserBadgeId();
        }

        return "";
    }

    /**
     * Requests only custom_package_name for the session's current user and applies the first
     * returned record, if any.
     */
    private void loadCustomPackageName() {
        Set<String> systemFields = new HashSet<>();
        systemFields.add("custom_package_name");

        ErpService.getInstance().getDataService().loadModelData("res.users", Collections.singleton(ErpService.getInstance().getSession().getUserId()),
                systemFields, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                List<ErpRecord> records = response.getResult();
                if (!ValueHelper.isEmpty(records)) {
                    applyCustomCode(records.get(0).getStringValue("custom_package_name"));
                }
            }
        }, false);
    }

    /**
     * Trims the code, resolves it through CustomBehavior.get and stores that behavior's name in
     * preferences unless it resolves to PRO. A code that is empty before trimming changes nothing.
     */
    private void applyCustomCode(String customCode) {
        if(!customCode.isEmpty()) {
            customCode = customCode.trim();
            CustomBehavior behavior = CustomBehavior.get(customCode);
            if(behavior != CustomBehavior.PRO) {
                ErpPreference.setCustomBehavior(CustomBehavior.get(customCode).getName(), context);
            }
        }
    }

    /**
     * Detects a model's fields from one sample record: a requested field counts as present when
     * the first record's mModel map has that key. A model with no records stores nothing, so its
     * fields stay unknown.
     */
    private void searchRead(String model, String[] fields) {
        ErpPageController controller = new ErpPageController(0, 1, "");
        Object[] domain = null;
        List<String> restrictionModels = new ArrayList<String>(){{
            add("stock.move.line");
            add("stock.move");
            add("sale.order.line");
            add("purchase.order.line");
            add(StockProductionLot.getModel());
            add("product.packaging");
            add("quality.check");
            add("stock.scrap");
            add("mrp.production");
            add("mrp.workorder");
        }};
        // On v15 and higher, these models are limited to records whose product belongs to the
        // session's company or has no company. res.users is limited the same way on its own
        // company_id, and other models are read without a domain.
        if(restrictionModels.contains(model) && ErpService.getInstance().isV15AndHigher()){
            String company = "product_id.company_id";
            domain = new Object[]{"|", OEDomain.eq(company, Long.valueOf(companyId)),
                    OEDomain.eq(company, Boolean.FALSE)};
        } else if(model.equals("res.users")){
            String company = "company_id";
            domain = new Object[]{"|", OEDomain.eq(company, Long.valueOf(companyId)),
                    OEDomain.eq(company, Boolean.FALSE)};
        }

        ErpService.getInstance().getDataService().loadData(model, new HashSet<>(), null, domain, controller, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                Set<String> fieldSet = new HashSet<>();
                if (response.getResult().getRecords().size() > 0) {
                    for (String f : fields) {
                        if (response.getResult().getRecords().get(0).mModel.containsKey(f)) {
                            fieldSet.add(f);
                        }
                    }
                    FieldsProvider.getInstance().storeFields(model, fieldSet);
                }
            }
        }, false);
    }

    private void loadFields() {
        Set<String> fields = new HashSet<>();
        fields.add("name");
        fields.add("model");

        // Asks for the name and model of every ir.model.fields entry whose model is one of
        // FieldsProvider's models, then passes the converted ModelFields to processFields.
        Object domain = OEDomain.eq("model", OEDomain.orList(FieldsProvider.getInstance().getModels().toArray()));
        ErpService.getInstance().getDataService().loadSearchData("ir.model.fields", fields, null, new Object[]{domain}, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<ModelFields> modelFields = ValueHelper.convertRecords(response.getResult().getRecords(), ModelFields::new);
                FieldsProvider.getInstance().processFields(modelFields);
            }
        }, false);
    }

    private String loadUserBadgeId() {
        final AtomicResult<String> result = new AtomicResult<>();
        // Preset to empty so that "" is returned if the handler sets nothing. The value is read
        // right after loadSearchData returns.
        result.setResult("");
        Object[] domain = OEDomain.create(OEDomain.eq("id", uid));

        ErpService.getInstance().getDataService().loadSearchData("res.users", Collections.singleton("barcode"), null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // A user whose badge id is null gives the empty string.
                        User user = new User(response.getResult().getRecords().get(0));
                        if(user.getBadgeId() != null) {
                            result.setResult(user.getBadgeId());
                        } else {
                            result.setResult("");
                        }
                    }
                }, false);

        return result.getResult();
    }
}
