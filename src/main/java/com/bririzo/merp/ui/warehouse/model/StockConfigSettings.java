/*
 * Wraps the warehouse settings record and chooses model and field names by server version. When
 * ErpService reports version 11 or higher, it uses res.config.settings and the batch picking
 * field; otherwise it uses the older stock model and the picking-wave field. Each call asks
 * ErpService again, so the names follow the service's current state. converter() turns generic
 * records into this type.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

public class StockConfigSettings extends ErpRecord {
	
	private static final String MODEL = "stock.config.settings";
	public static final String MODEL_V11 = "res.config.settings";

	/**
	 * The older model name is private, so callers get the versioned name only through this method;
	 * for a server reported as v11, this returns res.config.settings.
	 */
	public static String getModel() {
		return ErpService.getInstance().isV11AndHigher() ? MODEL_V11 : MODEL;
	}

	public final static String FIELD_STOCK_PRODUCTION_LOT = "group_stock_production_lot";
	public final static String FIELD_STOCK_TRACKING_OWNER = "group_stock_tracking_owner";
	public final static String FIELD_STOCK_SIGN_DELIVERY = "group_stock_sign_delivery";
	private final static String FIELD_MANAGE_PICKING_WAVE = "module_stock_picking_wave";
	private final static String FIELD_MANAGE_BATCH_PICKING = "module_stock_picking_batch";
	public final static String FIELD_BASE_MODULE_VERSION = "base_version";
	public static final String FIELD_MERP_MODULE_VERSION = "merp_version";
	
	public static String[] FIELDS = {
			"id", "name", "display_name", FIELD_MANAGE_PICKING_WAVE,
			FIELD_STOCK_TRACKING_OWNER, FIELD_STOCK_PRODUCTION_LOT
		};

	/**
	 * Returns a field name, not a value; isManagePickingWave reads the boolean stored under this
	 * name.
	 */
	public static String getPickingWaveModule() {
		return ErpService.getInstance().isV11AndHigher() ? FIELD_MANAGE_BATCH_PICKING : FIELD_MANAGE_PICKING_WAVE;
	}

	public static final String[] FIELDS_COPY = FIELDS;
	
	public StockConfigSettings() {
		super();
	}

	public StockConfigSettings(ErpRecord record) {
		super(record);
	}

	public StockConfigSettings(ErpIdPair record) {
		super(record);
	}
	
	public StockConfigSettings(final Map<String, Object> record) {
		super(record);
	}
	
	/**
	 * Reads the picking-wave or batch picking field, depending on the server version.
	 */
	public boolean isManagePickingWave() {
		return getBooleanValue(getPickingWaveModule());
	}
	
	public String getVentorBaseModuleVersion() {
		return getStringValue(FIELD_BASE_MODULE_VERSION);
	}
	
	/**
	 * Each call returns a new, stateless converter that wraps every record it receives in a new
	 * StockConfigSettings.
	 */
	public static ValueHelper.ErpRecordConverter<StockConfigSettings> converter() {
		return new ValueHelper.ErpRecordConverter<StockConfigSettings>() {

			@Override
			public StockConfigSettings convert(ErpRecord record) {
				return new StockConfigSettings(record);
			}
		};
	}
}
