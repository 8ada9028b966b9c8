/*
 * Looks up a scanned or typed code on a background thread against a list of search profiles, each
 * naming a server model, the fields to read and its barcode settings. In plain mode the profiles
 * are tried in order, and the first one that returns records is the result. In GS1 mode the scan
 * is parsed into element strings, and each profile searches with the element that fits its model.
 * Every hit is then collected under gs1Result. findItem builds a filter domain, either from
 * name-search ids or from barcode-field equality terms added to the profile's terms, then loads
 * the records through a response handler. Profile domains are changed in place during a run.
 */
package com.bririzo.merp.ui.scan.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpError;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemSearchTask extends AsyncTask<Void, Void, ItemSearchTask.SearchResult> {
    /**
     * Both flags stay false with the short constructor, so that constructor gives plain barcode
     * lookups.
     */
    private boolean isNameSearch;
    private boolean isGS1Barcode;

    protected final Context mContext;
    protected final SearchProfile[] mSearchProfiles;
    /**
     * Holds the error from the latest request that got a server error response; getError and
     * haveError report it.
     */
    protected ErpError mError;
    protected String mCode;
    /**
     * Aggregate for GS1 mode: code 0, empty model name and null records, with each profile's hit
     * kept in its gs1Results list.
     */
    private SearchResult gs1Result = new SearchResult(0, "", null);

    public ItemSearchTask(Context context, String code, boolean nameSearch, boolean isGS1,
                          SearchProfile... searchProfiles) {
        mContext = context;
        mCode = code;
        mSearchProfiles = searchProfiles;
        isNameSearch = nameSearch;
        isGS1Barcode = isGS1;
    }

    public ItemSearchTask(Context context, String code, SearchProfile... searchProfiles) {
        mContext = context;
        mCode = code;
        mSearchProfiles = searchProfiles;
    }

    @Override
    protected SearchResult doInBackground(Void... params) {
        // Array order matters: in plain mode it decides which model wins when several match, and
        // in GS1 mode it decides which lot profiles see the product filter added below.
        for(SearchProfile profile : mSearchProfiles) {
            String code = "";
            if (isGS1Barcode) {
                // The same scanned text is parsed again for each profile; only the element for
                // that profile's model is used.
                ElementStrings.ParseResult parsedCode = ElementStrings.parse(mCode);
                switch (profile.modelName) {
                    case "product.packaging":
                        String gtin = parsedCode.getString(ApplicationIdentifier.GTIN);
                        code = parsedCode.getString(ApplicationIdentifier.CONTAINED_GTIN);
                        // A non-empty GTIN takes priority over the contained GTIN.
                        code = ValueHelper.isEmpty(gtin) ? code : gtin;
                        break;
                    case "stock.production.lot":
                    case "stock.lot":
                        // The batch or lot number is used first, then the serial number, and
                        // otherwise an empty string.
                        code = parsedCode.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER) != null
                                ? parsedCode.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER)
                                : parsedCode.getString(ApplicationIdentifier.SERIAL_NUMBER) != null
                                ? parsedCode.getString(ApplicationIdentifier.SERIAL_NUMBER) : "";
                        break;
                    case "stock.quant.package":
                        code = parsedCode.getString(ApplicationIdentifier.SSCC);
                        break;
                    case "res.partner":
                        code = parsedCode.getString(ApplicationIdentifier.CONSIGNMENT_NUMBER);
                        break;
                    case "product.product":
                        code = parsedCode.getString(ApplicationIdentifier.GTIN) != null
                                ? parsedCode.getString(ApplicationIdentifier.GTIN)
                                : parsedCode.getString(ApplicationIdentifier.CONTAINED_GTIN) != null
                                ? parsedCode.getString(ApplicationIdentifier.CONTAINED_GTIN) : "";
                        break;
                    default:
                        // Models without a GS1 mapping are skipped
                        continue;
                }
            } else {
                // In plain mode the whole scanned text is used unchanged for every profile.
                code = mCode;
            }

            SearchResult searchResult = findItem(profile, code);

            // After a packaging hit, the product id of its first record is added to each lot
            // profile's shared domain. Because domains use prefix notation, putting "|" in front
            // of a single existing term T gives "T or product_id = id". Only lot profiles that
            // come later in the array use the new term, and it stays on their settings for later
            // runs.
            if (isGS1Barcode && profile.modelName.equals("product.packaging")
                    && searchResult != null) {
                for (SearchProfile searchProfile : mSearchProfiles) {
                    if (searchProfile.modelName.equals(StockProductionLot.getModel())) {
                        if (!ValueHelper.isEmpty(searchResult.records)) {
                            if (!ValueHelper.isEmpty(searchResult.records.get(0).getErpIdPair("product_id"))) {
                                searchProfile.scannerSettings.getDomain().add(0, "|");
                                searchProfile.scannerSettings.getDomain()
                                        .add(OEDomain.eq("product_id", searchResult.records.get(0)
                                                .getErpIdPair("product_id").getKey()));
                            }
                        }
                    }
                }
            }

            // Plain mode stops at the first non-null result, while GS1 mode keeps going and
            // collects every hit.
            if (searchResult != null && !isGS1Barcode) {
                return searchResult;
            } else if (isGS1Barcode && searchResult != null) {
                gs1Result.addGS1Entry(searchResult);
            }
        }

        if(isGS1Barcode) {
            return gs1Result;
        }

        // Plain mode with no match in any profile returns null.
        return null;
    }

    /**
     * Returns null when the domain is empty, when no records come back, or on failure. Otherwise
     * it returns the records tagged with the profile's code and model.
     */
    protected SearchResult findItem(final SearchProfile profile, String barcode){
        // Get model fields
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Set<String> modelFields = new HashSet<>();
        // A profile without its own field list reads id, name and display_name.
        if(ValueHelper.isEmpty(profile.mFields)) {
            modelFields.add("id");
            modelFields.add("name");
            modelFields.add("display_name");
        } else {
            modelFields.addAll(Arrays.asList(profile.mFields));
        }
        List<Object> domain = new ArrayList<>();
        // Name search applies only to these two models; other models fall through to the
        // barcode-field search even when isNameSearch is set.
        if (isNameSearch && (profile.modelName.equals("product.product") || profile.modelName.equals("account.invoice"))) {
            if (profile.modelName.equals("product.product")){
                // Replaces the profile's stored domain with the product filter built for this
                // code, overwriting whatever terms were there.
                profile.scannerSettings.updateDomain(getDomainForProductSearch(barcode));
            }
            dataService.nameSearch(barcode, profile.modelName, profile.scannerSettings.getDomain(), null,
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            try{
                                // With n ids, n-1 prefix "|" operators are needed: ids 4, 7 and 9
                                // give ["|", "|", id=4, id=7, id=9]. With no ids, neither loop
                                // adds anything, so the domain stays empty.
                                for (int i = 0; i < response.result.size() - 1; i++) {
                                    domain.add("|");
                                }
                                for (ErpIdPair idPair : response.result) {
                                    domain.add(OEDomain.eq("id", idPair.getKey()));
                                }
                            }
                            catch (IllegalStateException e){
                                // The toast is posted to the main looper so it shows on the UI
                                // thread whichever thread runs this callback.
                                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, R.string.toast_invalid_barcode_field, Toast.LENGTH_SHORT).show());
                            }
                        }
                    }, false
            );
        } else {
            // Get domain from profile
            domain.addAll(profile.scannerSettings.getDomain());
            // Add barcode at domain
            String[] fields = profile.scannerSettings.getBarcodeFields();
            List<Object> barcodeSearch = new ArrayList<>();
            for(String field : fields) {
                barcodeSearch.add(OEDomain.eq(field, barcode));
            }
            // Add search at domain
            Collections.addAll(domain, OEDomain.or(barcodeSearch));
        }

        // Holds whatever the response handler decides, and that value is returned at the end.
        final AtomicResult<SearchResult> result = new AtomicResult<>();
        // Send search request to odoo server
        JsonResponseHandler<ErpDataResponse> handler = new JsonResponseHandler<ErpDataResponse>(true){

            @Override
            public void onSuccess(ErpDataResponse response) {
                // Zero records count as no match, so plain mode moves on to the next profile.
                if(response.getResult().getLength() < 1) {
                    result.setResult(null);
                    return;
                }
                // Generate searching result object
                result.setResult(new SearchResult(
                        profile.code,
                        profile.modelName,
                        response.getResult().getRecords()));
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                result.setResult(null);
                // A server error response is recorded for haveError; a transport failure in
                // onFailure leaves mError unchanged.
                mError = response.getError();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                result.setResult(null);
            }
        };

        ErpPageController pageController = new ErpPageController(0, 0, "");

        // Nothing to search for
        if (domain.isEmpty()) return null;

        Map<String, Object> companyContext = null;
        // Product loads are limited to the session's company through the allowed_company_ids
        // context; other models send no context.
        if (profile.modelName.equals("product.product")) {
            companyContext = Collections.singletonMap("allowed_company_ids", Collections.singletonList(ErpService.getInstance().getSession().getCompanyId()));
        }

        dataService.loadData(
                profile.modelName,
                modelFields,
                companyContext,
                domain,
                pageController,
                handler,
                false);

        return result.getResult();
    }

    /**
     * Builds a prefix-notation OR over name and default_code. It adds barcode_ids when the
     * multi-barcode model has a name field, and barcode on v9 and higher. With both extras the
     * list becomes ["|", "|", "|", barcode_ids, name, default_code, barcode], which is 3 operators
     * for 4 terms. With neither it is ["|", name, default_code].
     */
    private Object [] getDomainForProductSearch(String code){
        ArrayList<Object>  results = new ArrayList<>(Arrays.asList("|"));

        if (FieldsProvider.getInstance().isContainsField(ProductBarcodeMulti.getModel(), "name")){
            results.add("|");
            results.add(OEDomain.eq("barcode_ids", code));
        }

        results.add(OEDomain.eq("name", code));
        results.add(OEDomain.eq("default_code", code));

        // The barcode field is searched on v9 and higher
        if (ErpService.getInstance().isV9AndHigher()){
            results.add(0, "|");
            results.add(OEDomain.eq("barcode", code));
        }

        return results.toArray();
    }


    public ErpError getError() {
        return mError;
    }

    public boolean haveError() {
        return mError != null;
    }

    /**
     * The code field carries the profile's code. gs1Results is filled only on the aggregate
     * returned by a GS1 scan.
     */
    public static class SearchResult {
        public int code;
        public String modelName;
        public List<ErpRecord> records;
        public List<SearchResult> gs1Results = new ArrayList<>();

        public SearchResult(int trackingType, String modelName, List<ErpRecord> records) {
            this.code = trackingType;
            this.modelName = modelName;
            this.records = records;
        }

        public void addGS1Entry(SearchResult gs1Result) {
            gs1Results.add(gs1Result);
        }
    }

    /**
     * A null or empty mFields means findItem reads its default fields.
     */
    public static class SearchProfile implements Serializable {
        public int code;
        public String modelName;
        public BarcodeSettings scannerSettings;
        public String[] mFields;

        public SearchProfile(int code, String modelName, BarcodeSettings scannerSettings) {
            this.code = code;
            this.modelName = modelName;
            this.scannerSettings = scannerSettings;
        }

        public SearchProfile(int code, String modelName, String[] fields, BarcodeSettings scannerSettings) {
            this.code = code;
            this.modelName = modelName;
            this.mFields = fields;
            this.scannerSettings = scannerSettings;
        }
    }
}
