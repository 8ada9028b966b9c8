/*
 * Wraps a stock location record and exposes its names, barcode, warehouse and company links, and
 * removal priority. It reads the location hierarchy, with the parent as an id/name pair and the
 * children as bare ids. The usage string is mapped through LocationType. getFields prefers a
 * FieldsProvider entry over FIELDS, and converter() turns generic records into StockLocation
 * objects. Constructors accept nothing, an id pair, a raw field map or another record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.Map;

public class StockLocation extends ErpRecord {
	
	public static final String MODEL = "stock.location";
	
	public static final String FIELD_COMPANY_ID = "company_id";
	/**
	 * The location type is stored under usage; getLocationType passes that string to
	 * LocationType.get.
	 */
	public static final String FIELD_LOCATION_TYPE = "usage";
	/**
	 * location_id holds this location's parent, not the location itself.
	 */
	public static final String FIELD_PARENT = "location_id";
	public static final String FIELD_BARCODE = "barcode";
	public static final String FIELD_COMPLETE_NAME = "complete_name";
	public static final String FIELD_LOC_BARCODE = "loc_barcode";
	public static final String FIELD_CONTAINS = "child_ids";
	public static final String FIELD_WAREHOUSE_ID = "warehouse_id";
    public static final String FIELD_REMOVAL_PRIO = "removal_prio";
    public static final String FIELD_INTERNAL_HANDLING_UNIT = "internal_handling_unit";
    public static final String FIELD_SCRAP_LOCATION = "scrap_location";

    public static String[] FIELDS = {
            "id", "name", "display_name", FIELD_REMOVAL_PRIO,
            FIELD_WAREHOUSE_ID, FIELD_BARCODE, FIELD_COMPLETE_NAME,
            FIELD_LOCATION_TYPE, FIELD_PARENT, FIELD_LOC_BARCODE,
            FIELD_CONTAINS, FIELD_INTERNAL_HANDLING_UNIT, FIELD_COMPANY_ID
    };

	public StockLocation() {super();}
	public StockLocation(ErpIdPair record) {
		super(record);
	}
	public StockLocation(final Map<String, Object> record) {
		super(record);
	}
	public StockLocation(ErpRecord record) {super(record);}
	
	public String getCompleteName() {
		return getStringValue(FIELD_COMPLETE_NAME);
	}

	/**
	 * Reads the barcode field, not loc_barcode, although FIELDS lists both.
	 */
	public String getLocationBarcode() {
		return getStringValue(FIELD_BARCODE);
	}

	private void supportLegacyBarcode() {
		ErpService.getInstance().isV9Warehouse();
	}
	
	/**
	 * A provider entry for stock.location takes priority; FIELDS is returned only when the
	 * provider has no entry for it.
	 */
	public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(MODEL)){
            return FieldsProvider.getInstance().getFields(MODEL);
        }
        else{
            return FIELDS;
        }
	}
	
	public ErpIdPair getWarehouse() {
		return getErpIdPair(FIELD_WAREHOUSE_ID);
	}

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

	/**
	 * removal_prio is read as a float.
	 */
	public float getRemovalPriority() {
		return getFloatValue(FIELD_REMOVAL_PRIO);
	}

	public boolean isHandlingUnit(){
		return getBooleanValue(FIELD_INTERNAL_HANDLING_UNIT);
	}

	public ErpIdPair getParentLocation() {
		return getErpIdPair(FIELD_PARENT);
	}

	public LocationType getLocationType() {
        return LocationType.get(getStringValue(FIELD_LOCATION_TYPE));
	}

	/**
	 * child_ids holds the locations directly under this one, as bare ErpId values without names.
	 */
	public List<ErpId> getContainLocation() {
		return getToManyData(FIELD_CONTAINS);
	}

	/**
	 * Each call returns a new, stateless converter that wraps every record it receives in a new
	 * StockLocation.
	 */
	public static ValueHelper.ErpRecordConverter<StockLocation> converter() {
		return new ValueHelper.ErpRecordConverter<StockLocation>() {

			@Override
			public StockLocation convert(ErpRecord record) {
				return new StockLocation(record);
			}
		};
	}
}
