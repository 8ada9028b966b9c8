/*
 * Resolves warehouse-transfer feature switches, each either from server-supplied operation
 * settings (stored in the app preferences) or from local shared preferences. Local keys are
 * namespaced by a prefix built from the session user id, the server URL, the database name and a
 * picking-zone value, so one device keeps separate settings per account, server and zone. The
 * factories build an instance for a zone, or derive the zone from a warehouse and picking type,
 * and the latter also loads the server settings for that type. The boolean getters answer single
 * switches: a server value wins when present, otherwise a local preference with a fixed default.
 * The get...Settings methods gather groups of switches into key-to-value maps for each screen's
 * settings object, again preferring the server section when one is stored.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances hold no cached switch values: every getter reads shared preferences at call time, so a
 * changed preference is seen on the next call. Only the server settings for the operation type are
 * captured once, in the constructor.
 */
public class WHTransferSettings {

    /**
     * Key suffixes for local preferences; each is appended to mPrefixKey before lookup. The same
     * constants are also used as map keys in the settings maps handed to the per-screen settings
     * objects, so renaming one changes both the stored key and the map entry.
     */
    public static final String USE_DEFAULT_PACKAGE_NAME = "use_default_package_name";

    public static final String AVAILABLE_COUNT_KEY = "available_count_key";

    public static final String START_INVENTORY_WITH_ONE = "start_inventory_with_one";
    public static final String LOT_FOR_LOCATION = "lot_for_location";
    public static final String CONFIRM_LOT = "confirm_lot";
    public static final String SET_AUTO_VALIDATE = "set_auto_validate";
    public static final String SET_QTY_TO_ZERO = "set_qty_to_zero";
    public static final String HIDE_QTY_TO_RECEIVE = "hide_qty_to_receive";
    public static final String APPLY_SOURCE_LOCATION_KEY = "apply_source_location_key";
    public static final String SHOW_PRINT_ATTACHMENTS = "show_print_attachments_button";
    public static final String SHOW_INVENTORY_LINE = "show_all_line";
    public static final String GROUPING_QUANTS = "grouping_quants";
    public static final String ALLOW_CHANGE_DESTINATION = "allow_change_destination_key";
    public static final String CHECK_SHIPPING_INFORMATION = "check_shipping_information";
    public static final String ASK_BACKORDER = "asr_backorder";
    public static final String ASK_SPLIT_OPERATION = "ask_split_operation";
    public static final String ASK_SAVE_INTERNAL_TRANSFER = "ask_save_internal_transfer";
    public static final String CONFIRM_DESTINATION_LOCATION_KEY = "confirm_destination_location_key";
    public static final String CONFIRM_SOURCE_LOCATION_KEY = "confirm_source_location_key";
    public static final String CHANGE_SOURCE_LOCATION_KEY = "change_source_location_key";
    public static final String CONFIRM_SOURCE_PACKAGE_KEY = "confirm_source_package_key";
    public static final String CONFIRM_PRODUCT_KEY = "confirm_product_key";
    public static final String REQUIRE_SCAN_DEST_PACKAGE = "require_scan_dest_package";

    public static final String OWNER_BUTTON_KEY = "owner_button_key";
    public static final String PACKAGE_BUTTON_KEY = "package_button_key";
    public static final String CREATE_PACKAGE_BUTTON_KEY = "create_package_button_key";
    public static final String HOLD_INVENTORY_LOCATION_KEY = "hold_inventory_location";
    public static final String AUTO_FILL_LOCATION_KEY = "auto_fill_inventory_location";
    public static final String ALLOW_MOVE_MORE = "allow_move_more";
    public static final String ALLOW_MANUAL_EDITING = "allow_manual_editing";
    public static final String ALLOW_VALIDATE_LESS = "allow_validate_less";

    public static final String AUTOCOMPLETE_QTY = "autocomplete_qty";

    public static final String MOVE_MULTIPLE_PRODUCTS_KEY = "move_multiple_products_key";
    public static final String HOLD_SOURCE_LOCATION_KEY = "hold_source_location_key";
    public static final String HOLD_DESTINATION_LOCATION_KEY = "hold_destination_location_key";

    public static final String ENABLE_OVER_FLOW_KEY = "enable_over_flow_key";
    public static final String SUGGEST_NEXT_PRODUCT_KEY = "suggest_next_product_key";
    public static final String SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY = "suggest_next_product_cluster_picking_key";

    public static final String RECEIVE_LINE_AUTOMATICALLY = "receive_line_automatically";

    public static final String APPLY_DEFAULT_LOTS = "apply_default_lots";

    public static final String VALIDATE_PICKING_BATCH = "validate_picking_batch";

    public static final String SHOW_PUT_IN_PACK = "show_put_in_pack_button";

    public static final String BLIND_INVENTORY = "blind_inventory";

    public static final String MULTIPLE_BOXES_FOR_ONE_TRANSFER = "multiple_boxes_for_one_transfer";

    public static final String ADD_BOXES_BEFORE_CLUSTER = "add_boxes_before_cluster";


    private ErpId typeId;
    /**
     * Server-provided settings for this instance's operation type; null unless built through the
     * type-aware constructor with a non-null type id and stored server settings, and while null
     * every getter falls back to local preferences.
     */
    private OperationTypeSetting.Settings globalSettings;

    private SharedPreferences mSharedPreferences;
    /**
     * User, server and database identity plus the zone value; null when the context-only
     * constructor is used.
     */
    private String mPrefixKey;
    /**
     * Holds the same zone as stockPickingZone; isSuggestNextProduct reads this one,
     * isAllowChangeOfDestination the other.
     */
    private StockPickingZone mZone;

    private StockPickingZone stockPickingZone;

    /**
     * Sets only the preference store, leaving prefix, zones and server settings null; Java string
     * concatenation then turns the null prefix into the text "null" at the start of every key, and
     * isSuggestNextProduct needs a zone.
     */
    public WHTransferSettings(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Zone-scoped instance without server settings, so every getter answers from local preferences
     * alone.
     */
    private WHTransferSettings(Context context, StockPickingZone type) {
        stockPickingZone = type;
        // The prefix needs an active session from ErpService, because the user id and database are
        // read from it.
        mPrefixKey = getUniquePrefixKeyForUser(context) + type.getValue();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mZone = type;
    }

    /**
     * Zone-scoped instance that can also use server settings; the type id selects which per-type
     * server settings apply.
     */
    private WHTransferSettings(Context context, StockPickingZone type, ErpId typeId) {
        stockPickingZone = type;
        mPrefixKey = getUniquePrefixKeyForUser(context) + type.getValue();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mZone = type;
        this.typeId = typeId;

        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);
        // Both the type id and the stored server settings must be present; otherwise
        // globalSettings stays null and local preferences decide.
        if(typeId != null && operationTypeSetting != null){
            globalSettings = operationTypeSetting.getSettingById(typeId);
        }
    }


    /**
     * Derives the zone from the warehouse's picking types; pickingType must be non-null here
     * because its id is read directly for the delegated constructor.
     */
    private WHTransferSettings(Context context, Warehouse warehouse, StockPickingType pickingType){
        this(context, getTypeOfWarehouseZone(warehouse, pickingType), pickingType.getId());
    }

    /**
     * Concatenates user id, server URL and database name with no separator; for example user 7,
     * server S and database D give "7SD", to which constructors append the zone value.
     */
    public static String getUniquePrefixKeyForUser(Context context){
        return ErpService.getInstance().getSession().getUserId()
                + ErpPreference.getServerUrl(context)
                + ErpService.getInstance().getSession().getDb();
    }

    /**
     * Maps a picking type to the warehouse zone whose configured type id equals it, compared
     * through ValueHelper.eq.
     */
    public static StockPickingZone getTypeOfWarehouseZone(Warehouse warehouse, StockPickingType pickingType) {
        // With no warehouse or no picking type there is nothing to match, so the catch-all zone is
        // used.
        if (warehouse == null || pickingType == null) return StockPickingZone.ALL;

        @SuppressWarnings("ConstantConditions") ErpId pickingTypeId = pickingType.getId();
        // Checks run pick, output, internal, input, pack, and the first match wins; if one type id
        // were configured for two roles, the earlier role in this order decides.
        if (ValueHelper.eq(warehouse.getPickType(), pickingTypeId)) return StockPickingZone.PICK;
        else if (ValueHelper.eq(warehouse.getOutputType(), pickingTypeId))
            return StockPickingZone.OUTPUT;
        else if (ValueHelper.eq(warehouse.getInternalType(), pickingTypeId))
            return StockPickingZone.INTERNAL;
        else if (ValueHelper.eq(warehouse.getInputType(), pickingTypeId))
            return StockPickingZone.INPUT;
        else if (ValueHelper.eq(warehouse.getPackType(), pickingTypeId))
            return StockPickingZone.PACK;
        // A picking type matching none of the warehouse's five types falls back to the catch-all
        // zone.
        return StockPickingZone.ALL;
    }

    /**
     * Each call builds a fresh instance; no server settings are loaded, so local preferences
     * answer every getter.
     */
    public static WHTransferSettings getInstance(Context context, StockPickingZone type) {
        return new WHTransferSettings(context, type);
    }

    public static WHTransferSettings getInstance(Context context) {
        // The catch-all zone gives settings shared by screens that are not tied to one zone.
        return new WHTransferSettings(context, StockPickingZone.ALL);
    }

    public static WHTransferSettings getInstance(Context context, Warehouse warehouse, StockPickingType pickingType) {
        // The only factory that loads server settings, scoped to this picking type's id.
        return new WHTransferSettings(context, warehouse, pickingType);
    }

    /**
     * Reads the zone- and user-prefixed key; a key never written yields defValue.
     */
    private boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(mPrefixKey + key, defValue);
    }

    public boolean isShowAvailableCount() {
        return getBoolean(AVAILABLE_COUNT_KEY, true);
    }

    public boolean isAutoValidate() {
        return getBoolean(SET_AUTO_VALIDATE, true);
    }

    /**
     * Server value overrides the local preference only when it is non-null; for example a server
     * false beats a locally stored true, while a missing server value lets the local key (default
     * false) decide.
     */
    public boolean isApplyDefaultLots() {
        if(globalSettings != null && globalSettings.getApplyDefaultLots() != null){
            return globalSettings.getApplyDefaultLots();
        }
        return getBoolean(APPLY_DEFAULT_LOTS, false);
    }

    public boolean isAllowChangeOfDestination() {

        // Cluster picking always allows changing the destination, ahead of any server or local
        // value.
        if(stockPickingZone != null && stockPickingZone.equals(StockPickingZone.CLUSTER_PICKING)){
            return true;
        }

        if(globalSettings != null && globalSettings.getChangeDestinationLocation() != null){
            return globalSettings.getChangeDestinationLocation();
        }

        // Outside cluster picking and with no server value, the local default here is true.
        return getBoolean(ALLOW_CHANGE_DESTINATION, true);
    }

    public boolean isCheckShippingInformation() {
        return getBoolean(CHECK_SHIPPING_INFORMATION, false);
    }

    public boolean isAutocompleteQty() {
        if(globalSettings != null && globalSettings.getAutocompleteTheItemQuantityField() != null){
            return globalSettings.getAutocompleteTheItemQuantityField();
        }

        return getBoolean(AUTOCOMPLETE_QTY, false);
    }

    public boolean isAutomaticallyReceiveLine() {
        if(globalSettings != null && globalSettings.getApplyQuantityAutomatically() != null){
            return globalSettings.getApplyQuantityAutomatically();
        }

        return getBoolean(RECEIVE_LINE_AUTOMATICALLY, false);
    }

    public boolean isConfirmSourcePackage() {
        if(globalSettings != null && globalSettings.getConfirmSourcePackage() != null){
            return globalSettings.getConfirmSourcePackage();
        }

        return getBoolean(CONFIRM_SOURCE_PACKAGE_KEY, false);
    }

    public boolean isConfirmSourceLocation() {
        if(globalSettings != null && globalSettings.getConfirmSourceLocation() != null){
            return globalSettings.getConfirmSourceLocation();
        }

        return getBoolean(CONFIRM_SOURCE_LOCATION_KEY, false);
    }

    public boolean isChangeSourceLocation() {
        if(globalSettings != null && globalSettings.getChangeSourceLocation() != null){
            return globalSettings.getChangeSourceLocation();
        }

        return getBoolean(CHANGE_SOURCE_LOCATION_KEY, false);
    }

    public boolean isConfirmDestinationLocation() {
        if(globalSettings != null && globalSettings.getConfirmDestinationLocation() != null){
            return globalSettings.getConfirmDestinationLocation();
        }

        return getBoolean(CONFIRM_DESTINATION_LOCATION_KEY, false);
    }

    public boolean isConfirmProduct() {
        if(globalSettings != null && globalSettings.getConfirmProduct() != null){
            return globalSettings.getConfirmProduct();
        }

        return getBoolean(CONFIRM_PRODUCT_KEY, false);
    }

    public boolean isValidateInBatch() {
        return getBoolean(VALIDATE_PICKING_BATCH, true);
    }

    public boolean isEnableOverFlow() {

        if(globalSettings != null && globalSettings.getTransferMoreItems() != null){
            return globalSettings.getTransferMoreItems();
        }

        return getBoolean(ENABLE_OVER_FLOW_KEY, false);
    }

    public boolean isSuggestNextProduct() {
        // Computed first so that, with no server value and no stored preference, reception zones
        // (INPUT) default to not suggesting and all other zones to suggesting; mZone must be
        // non-null because equals is called on it.
        boolean defaultSuggest = !mZone.equals(StockPickingZone.INPUT);
        // A server value replaces this zone-based default entirely, including for INPUT.
        if(globalSettings != null && globalSettings.getShowNextProduct() != null){
            return globalSettings.getShowNextProduct();
        }

        return getBoolean(SUGGEST_NEXT_PRODUCT_KEY, defaultSuggest);
    }

    public boolean isSuggestNextProductForCluster() {
        return getBoolean(SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY, false);
    }


    public boolean getMoveMultipleProducts() {
        return getBoolean(MOVE_MULTIPLE_PRODUCTS_KEY, false);
    }

    public boolean getUseDefaultPackageName() {
        return getBoolean(USE_DEFAULT_PACKAGE_NAME, true);
    }

    public boolean getHoldSourceLocation() {
        return getBoolean(HOLD_SOURCE_LOCATION_KEY, false);
    }

    public boolean getHoldDestinationLocation() {
        return getBoolean(HOLD_DESTINATION_LOCATION_KEY, false);
    }

    public boolean getApplySourceLocation() {
        return getBoolean(APPLY_SOURCE_LOCATION_KEY, false);
    }


    public boolean isAllowMoveMore() {
        return getBoolean(ALLOW_MOVE_MORE, false);
    }

    public boolean isAllowManualEditing() {
        return getBoolean(ALLOW_MANUAL_EDITING, true);
    }

    public boolean isAllowValidateLess() {
        return getBoolean(ALLOW_VALIDATE_LESS, true);
    }


    /**
     * Package handling needs package tracking turned on in app preferences in both branches.
     */
    public boolean isPackageEnable(Context context) {

        if(globalSettings != null && globalSettings.getManagePackages() != null){
            // With a server value, it is ANDed with package tracking; for example a server true
            // with tracking off gives false.
            return globalSettings.getManagePackages() && ErpPreference.isTrackingPackage(context);
        }

        // Local fallback defaults to enabled once tracking is on.
        return ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true);
    }

    public boolean isAllowCreatingPackages(Context context) {
        if(globalSettings != null && globalSettings.getAllowCreatingNewPackages() != null){
            // Server permission still requires package tracking; false tracking wins over a true
            // server value.
            return globalSettings.getAllowCreatingNewPackages() && ErpPreference.isTrackingPackage(context);
        }

        // Creating packages is off by default locally, unlike the package button itself.
        return ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false);
    }

    public boolean isShowProductLine() {
        return getBoolean(SHOW_INVENTORY_LINE, true);
    }

    public boolean isSetQtyToZero() {
        return getBoolean(SET_QTY_TO_ZERO, true);
    }

    public boolean isConfirmInventoryLot() {
        return getBoolean(CONFIRM_LOT, false);
    }

    public boolean isBlindInventory() {
        return getBoolean(BLIND_INVENTORY, false);
    }

    public boolean isAddBoxesBeforeCluster() {
        return getBoolean(ADD_BOXES_BEFORE_CLUSTER, true);
    }

    public boolean isMultipleBoxesForOneTransfer() {
        return getBoolean(MULTIPLE_BOXES_FOR_ONE_TRANSFER, false);
    }

    /**
     * Owner tracking gates both branches: with tracking off the server branch is skipped and the
     * final expression also yields false, whatever the preferences say.
     */
    public boolean isOwnerEnable(Context context) {

        if (ErpPreference.isTrackingOwner(context)) {
            if(globalSettings != null && globalSettings.getManageProductOwner() != null){
                // Reached only with owner tracking on, so the result equals the server value.
                return globalSettings.getManageProductOwner() && ErpPreference.isTrackingOwner(context);
            }
        }

        // With tracking on and no server value, the local key decides, defaulting to true.
        return ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true);
    }

    public boolean isShowPutInPackInToolbar() {
        if(globalSettings != null && globalSettings.getShowPutInPackButton() != null){
            return globalSettings.getShowPutInPackButton();
        }

        return getBoolean(SHOW_PUT_IN_PACK, true);
    }

    public boolean isBlindReception() {
        if(globalSettings != null && globalSettings.getHideQtyToReceive() != null){
            return globalSettings.getHideQtyToReceive();
        }

        return getBoolean(HIDE_QTY_TO_RECEIVE, false);
    }

    public boolean isShowPrintAttachmentsInToolbar() {
        if(globalSettings != null && globalSettings.getShowPrintAttachmentButton() != null){
            return globalSettings.getShowPrintAttachmentButton();
        }

        return getBoolean(SHOW_PRINT_ATTACHMENTS, true);
    }

    /**
     * Returns the stored behaviour choice as text; "ask" is the default when nothing is stored,
     * and the same value is the final fallback for batch and cluster maps.
     */
    public String askBackorder() {
        return mSharedPreferences.getString(mPrefixKey + ASK_BACKORDER, "ask");
    }

    public String askSplitOperation() {
        return mSharedPreferences.getString(mPrefixKey + ASK_SPLIT_OPERATION, "ask");
    }

    /**
     * Default differs in form from the other two choices: a full phrase rather than "ask".
     */
    public String askSaveInternalTransfer() {
        return mSharedPreferences.getString(mPrefixKey + ASK_SAVE_INTERNAL_TRANSFER, "Ask me every time");
    }

    /**
     * Reads the same prefixed key getBoolean would; there is no server override for this switch
     * outside the batch and cluster maps.
     */
    public boolean isConfirmDestinationPackage() {
        return mSharedPreferences.getBoolean(mPrefixKey + REQUIRE_SCAN_DEST_PACKAGE, false);
    }

    public boolean isGroupingQuants() {
        return getBoolean(GROUPING_QUANTS, true);
    }


    /**
     * Builds the instant-inventory switches; the stored server settings are read here rather than
     * through globalSettings, so they apply even to instances built without a type id.
     */
    public InventorySettings getInventorySettings(Context context) {

        Map<String, Boolean> settings = new HashMap<>();

        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);

        // The server branch is taken as a whole when its inventory section exists; no key then
        // falls back to local preferences individually.
        if(operationTypeSetting != null && operationTypeSetting.getInstantInventorySettings() != null){

            OperationTypeSetting.InstantInventory instantInventory = operationTypeSetting.getInstantInventorySettings();

            // Server values are stored as given, without the package or owner tracking checks the
            // local branch applies.
            settings.put(HOLD_INVENTORY_LOCATION_KEY, instantInventory.getHoldInventoryLocation());
            settings.put(AUTO_FILL_LOCATION_KEY, instantInventory.getAutoFillInventoryLocation());
            settings.put(PACKAGE_BUTTON_KEY, instantInventory.getManagePackages());
            settings.put(CREATE_PACKAGE_BUTTON_KEY, instantInventory.getAllowCreatingNewPackages());
            settings.put(OWNER_BUTTON_KEY, instantInventory.getManageProductOwner());
            settings.put(LOT_FOR_LOCATION, instantInventory.getLotForLocation());
            settings.put(START_INVENTORY_WITH_ONE, instantInventory.getStartInventoryWithOne());

        } else {
            settings.put(HOLD_INVENTORY_LOCATION_KEY, getBoolean(HOLD_INVENTORY_LOCATION_KEY, false));
            settings.put(AUTO_FILL_LOCATION_KEY, getBoolean(AUTO_FILL_LOCATION_KEY, false));
            // Local package and owner switches are ANDed with app tracking flags, matching
            // isPackageEnable, isAllowCreatingPackages and isOwnerEnable.
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
            settings.put(CREATE_PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
            settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
            settings.put(LOT_FOR_LOCATION, getBoolean(LOT_FOR_LOCATION, false));
            settings.put(START_INVENTORY_WITH_ONE, getBoolean(START_INVENTORY_WITH_ONE, false));
        }

        return new InventorySettings(settings, context);
    }


    /**
     * Builds internal-transfer switches plus the save-on-exit choice; section presence alone
     * selects server or local values.
     */
    public InternalTransferSettings getInternalTransferSettings(Context context) {

        // Values are Object because the save-on-exit entry is text while the rest are booleans.
        Map<String, Object> settings = new HashMap<>();
        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);

        if(operationTypeSetting != null && operationTypeSetting.getInternalTransfersSettings() != null){

            OperationTypeSetting.InternalTransfers transfers = operationTypeSetting.getInternalTransfersSettings();

            settings.put(MOVE_MULTIPLE_PRODUCTS_KEY, transfers.getMoveMultipleProducts());
            settings.put(HOLD_SOURCE_LOCATION_KEY, transfers.getHoldSourceLocation());
            settings.put(HOLD_DESTINATION_LOCATION_KEY, transfers.getHoldDestinationLocation());
            settings.put(APPLY_SOURCE_LOCATION_KEY, transfers.getApplySourceLocation());
            settings.put(ALLOW_MOVE_MORE, transfers.getAllowMoveMore());
            settings.put(LOT_FOR_LOCATION, transfers.getLotForLocation());
            settings.put(OWNER_BUTTON_KEY, transfers.getManageProductOwner());
            settings.put(PACKAGE_BUTTON_KEY, transfers.getManagePackages());
            // The save-on-exit behaviour is stored under the same key the local fallback uses, so
            // the settings object reads one entry either way.
            settings.put(ASK_SAVE_INTERNAL_TRANSFER, transfers.getSaveTransferAfterExit());
            settings.put(CREATE_PACKAGE_BUTTON_KEY, transfers.getAllowCreatingNewPackages());

        }else{

            settings.put(MOVE_MULTIPLE_PRODUCTS_KEY, getBoolean(MOVE_MULTIPLE_PRODUCTS_KEY, false));
            settings.put(HOLD_SOURCE_LOCATION_KEY, getBoolean(HOLD_SOURCE_LOCATION_KEY, false));
            settings.put(HOLD_DESTINATION_LOCATION_KEY, getBoolean(HOLD_DESTINATION_LOCATION_KEY, false));
            settings.put(APPLY_SOURCE_LOCATION_KEY, getBoolean(APPLY_SOURCE_LOCATION_KEY, false));
            settings.put(ALLOW_MOVE_MORE, getBoolean(ALLOW_MOVE_MORE, false));
            // Locally, lot-for-location defaults to true for internal transfers, whereas
            // getInventorySettings defaults it to false.
            settings.put(LOT_FOR_LOCATION, getBoolean(LOT_FOR_LOCATION, true));
            settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
            settings.put(CREATE_PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
            // Goes through askSaveInternalTransfer so the local default is "Ask me every time".
            settings.put(ASK_SAVE_INTERNAL_TRANSFER, askSaveInternalTransfer());
        }

        return new InternalTransferSettings(settings, context);
    }

    /**
     * Builds inventory-adjustment switches from the server section when present.
     */
    public InventoryAdjustmnetsSettings getInventoryAdjustmnetsSettings(Context context) {

        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);
        if(operationTypeSetting != null && operationTypeSetting.getInventoryAdjustmentsSettings() != null){

            OperationTypeSetting.InventoryAdjustments inventoryAdjustments = operationTypeSetting.getInventoryAdjustmentsSettings();

            settings.put(BLIND_INVENTORY, inventoryAdjustments.getBlindInventory());
            settings.put(CONFIRM_LOT, inventoryAdjustments.getConfirmLot());
            settings.put(SET_QTY_TO_ZERO, inventoryAdjustments.getSetQtyToZero());
            settings.put(SHOW_INVENTORY_LINE, inventoryAdjustments.getShowAllLine());

        } else {

            // Local fallback reuses the single-switch getters, so defaults stay in one place:
            // blind off, confirm lot off, zero quantities on, show lines on.
            settings.put(BLIND_INVENTORY, isBlindInventory());
            settings.put(CONFIRM_LOT, isConfirmInventoryLot());
            settings.put(SET_QTY_TO_ZERO, isSetQtyToZero());
            settings.put(SHOW_INVENTORY_LINE, isShowProductLine());
        }

        return new InventoryAdjustmnetsSettings(settings);
    }

    /**
     * Only the quant-grouping switch; locally it defaults to true through isGroupingQuants.
     */
    public InfoSettings getInfoSettings(Context context) {

        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);

        if(operationTypeSetting != null && operationTypeSetting.getQuickInfoSettings() != null){

            settings.put(GROUPING_QUANTS, operationTypeSetting.getQuickInfoSettings().getGroupingQuants());

        } else {

            settings.put(GROUPING_QUANTS, isGroupingQuants());
        }

        return new InfoSettings(settings);
    }

    /**
     * Putaway uses two switches; the server branch supplies both at once.
     */
    public PutawaySettings getPutawaySettings(Context context) {

        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);
        if(operationTypeSetting != null && operationTypeSetting.getPutawaySettings() != null){

            OperationTypeSetting.Putaway putaway = operationTypeSetting.getPutawaySettings();

            settings.put(PACKAGE_BUTTON_KEY, putaway.getManagePackages());
            settings.put(SET_AUTO_VALIDATE, putaway.getSetAutoValidate());

        } else {

            // Local package switch again requires package tracking; auto-validate defaults to true
            // through isAutoValidate.
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
            settings.put(SET_AUTO_VALIDATE, isAutoValidate());
        }

        return new PutawaySettings(settings);
    }

    /**
     * Package-management switches; the local defaults match the single getters: overflow off,
     * validate-less, manual editing and default package name on.
     */
    public PackageManagementSettings getPackageManagementSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);
        if(operationTypeSetting != null && operationTypeSetting.getPackageManagementSettings() != null){
            OperationTypeSetting.PackageManagement packageManagement = operationTypeSetting.getPackageManagementSettings();

            settings.put(ENABLE_OVER_FLOW_KEY, packageManagement.getEnableOverFlow());
            settings.put(ALLOW_VALIDATE_LESS, packageManagement.getAllowValidateLess());
            settings.put(ALLOW_MANUAL_EDITING, packageManagement.getAllowManualEditing());
            settings.put(USE_DEFAULT_PACKAGE_NAME, packageManagement.getUseDefaultPackageName());

        } else {

            settings.put(ENABLE_OVER_FLOW_KEY, getBoolean(ENABLE_OVER_FLOW_KEY, false));
            settings.put(ALLOW_VALIDATE_LESS, getBoolean(ALLOW_VALIDATE_LESS, true));
            settings.put(ALLOW_MANUAL_EDITING, getBoolean(ALLOW_MANUAL_EDITING, true));
            settings.put(USE_DEFAULT_PACKAGE_NAME, getBoolean(USE_DEFAULT_PACKAGE_NAME, true));
        }

        return new PackageManagementSettings(settings);
    }


    /**
     * Batch mode: the server batch section is tried first, then the cluster section, then local
     * preferences.
     */
    public BatchPickingSettings getBatchPickingSettings(Context context) {
        Boolean isCluster = false;
        // Copies the shared map into a HashMap as the settings constructor's parameter type
        // requires.
        HashMap<String, Object> settings = new HashMap<>(getBathOrClusterSettings(context, isCluster));

        return new BatchPickingSettings(context, settings);

    }

    /**
     * Cluster mode: the batch section is skipped and three cluster-only keys are added.
     */
    public ClusterPickingSettings getClusterPickingSettings(Context context) {
        Boolean isCluster = true;
        HashMap<String, Object> settings = new HashMap<>(getBathOrClusterSettings(context, isCluster));

        return new ClusterPickingSettings(context, settings);

    }

    // Batch settings apply only outside cluster mode; otherwise cluster settings, then local preferences.
    private Map<String, Object> getBathOrClusterSettings(Context context, Boolean isCluster) {
        // The result map mixes booleans with behaviour choices, hence Object values.
        Map<String, Object> settings = new HashMap<>();
        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);
        OperationTypeSetting.BatchPicking batchPickingSetting =  null;
        OperationTypeSetting.ClusterPicking clusterPickingSetting = null;

        // With no stored server settings both sections stay null and every entry below comes from
        // local preferences.
        if(operationTypeSetting != null) {
            batchPickingSetting =  operationTypeSetting.getBatchPickingSettings();
            clusterPickingSetting =  operationTypeSetting.getClusterPickingSettings();
        }

        // Because && binds tighter than ?:, each condition reads "not cluster and batch value
        // present"; for example in batch mode with the batch value null and the cluster value
        // true, the result is true, taken from the cluster section.
        settings.put(APPLY_DEFAULT_LOTS,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getApplyDefaultLots() != null) ? batchPickingSetting.getApplyDefaultLots() :
                (clusterPickingSetting != null && clusterPickingSetting.getApplyDefaultLots() != null) ? clusterPickingSetting.getApplyDefaultLots() :
                getBoolean(APPLY_DEFAULT_LOTS, false));

        settings.put(RECEIVE_LINE_AUTOMATICALLY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getApplyQuantityAutomatically() != null) ? batchPickingSetting.getApplyQuantityAutomatically() :
                        (clusterPickingSetting != null && clusterPickingSetting.getApplyQuantityAutomatically() != null) ? clusterPickingSetting.getApplyQuantityAutomatically() :
                                getBoolean(RECEIVE_LINE_AUTOMATICALLY, false));

        settings.put(AUTOCOMPLETE_QTY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getAutocompleteTheItemQuantityField() != null) ? batchPickingSetting.getAutocompleteTheItemQuantityField() :
                        (clusterPickingSetting != null && clusterPickingSetting.getAutocompleteTheItemQuantityField() != null) ? clusterPickingSetting.getAutocompleteTheItemQuantityField() :
                                getBoolean(AUTOCOMPLETE_QTY, false));

        // The two behaviour entries fall back to askBackorder and askSplitOperation, which default
        // to "ask".
        settings.put(ASK_BACKORDER,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getBehaviorOnBackOrderCreation() != null) ? batchPickingSetting.getBehaviorOnBackOrderCreation() :
                        (clusterPickingSetting != null && clusterPickingSetting.getBehaviorOnBackOrderCreation() != null) ? clusterPickingSetting.getBehaviorOnBackOrderCreation() :
                                askBackorder());

        settings.put(ASK_SPLIT_OPERATION,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getBehaviorOnSplitOperation() != null) ? batchPickingSetting.getBehaviorOnSplitOperation() :
                        (clusterPickingSetting != null && clusterPickingSetting.getBehaviorOnSplitOperation() != null) ? clusterPickingSetting.getBehaviorOnSplitOperation() :
                                askSplitOperation());

        // Local default for changing destination here is false, unlike isAllowChangeOfDestination,
        // which defaults to true.
        settings.put(ALLOW_CHANGE_DESTINATION,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getChangeDestinationLocation() != null) ? batchPickingSetting.getChangeDestinationLocation() :
                        (clusterPickingSetting != null && clusterPickingSetting.getChangeDestinationLocation() != null) ? clusterPickingSetting.getChangeDestinationLocation() :
                                getBoolean(ALLOW_CHANGE_DESTINATION, false));

        settings.put(CHANGE_SOURCE_LOCATION_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getChangeSourceLocation() != null) ? batchPickingSetting.getChangeSourceLocation() :
                        (clusterPickingSetting != null && clusterPickingSetting.getChangeSourceLocation() != null) ? clusterPickingSetting.getChangeSourceLocation() :
                                getBoolean(CHANGE_SOURCE_LOCATION_KEY, false));

        settings.put(CONFIRM_DESTINATION_LOCATION_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getConfirmDestinationLocation() != null) ? batchPickingSetting.getConfirmDestinationLocation() :
                        (clusterPickingSetting != null && clusterPickingSetting.getConfirmDestinationLocation() != null) ? clusterPickingSetting.getConfirmDestinationLocation() :
                                getBoolean(CONFIRM_DESTINATION_LOCATION_KEY, false));

        settings.put(CONFIRM_PRODUCT_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getConfirmProduct() != null) ? batchPickingSetting.getConfirmProduct() :
                        (clusterPickingSetting != null && clusterPickingSetting.getConfirmProduct() != null) ? clusterPickingSetting.getConfirmProduct() :
                                getBoolean(CONFIRM_PRODUCT_KEY, false));

        settings.put(CONFIRM_SOURCE_LOCATION_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getConfirmSourceLocation() != null) ? batchPickingSetting.getConfirmSourceLocation() :
                        (clusterPickingSetting != null && clusterPickingSetting.getConfirmSourceLocation() != null) ? clusterPickingSetting.getConfirmSourceLocation() :
                                getBoolean(CONFIRM_SOURCE_LOCATION_KEY, false));

        settings.put(CONFIRM_SOURCE_PACKAGE_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getConfirmSourcePackage() != null) ? batchPickingSetting.getConfirmSourcePackage() :
                        (clusterPickingSetting != null && clusterPickingSetting.getConfirmSourcePackage() != null) ? clusterPickingSetting.getConfirmSourcePackage() :
                                getBoolean(CONFIRM_SOURCE_PACKAGE_KEY, false));

        // Only the local fallback checks package tracking; a server batch or cluster value is used
        // as is.
        settings.put(PACKAGE_BUTTON_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getManagePackages() != null) ? batchPickingSetting.getManagePackages() :
                        (clusterPickingSetting != null && clusterPickingSetting.getManagePackages() != null) ? clusterPickingSetting.getManagePackages() :
                                ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));

        settings.put(CREATE_PACKAGE_BUTTON_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getAllowCreatingNewPackages() != null) ? batchPickingSetting.getAllowCreatingNewPackages() :
                        (clusterPickingSetting != null && clusterPickingSetting.getAllowCreatingNewPackages() != null) ? clusterPickingSetting.getAllowCreatingNewPackages() :
                                ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));

        // Same pattern for owner: tracking is applied only when neither server section gives a
        // value.
        settings.put(OWNER_BUTTON_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getManageProductOwner() != null) ? batchPickingSetting.getManageProductOwner() :
                        (clusterPickingSetting != null && clusterPickingSetting.getManageProductOwner() != null) ? clusterPickingSetting.getManageProductOwner() :
                                ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));

        settings.put(REQUIRE_SCAN_DEST_PACKAGE,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getScanDestinationPackage() != null) ? batchPickingSetting.getScanDestinationPackage() :
                        (clusterPickingSetting != null && clusterPickingSetting.getScanDestinationPackage() != null) ? clusterPickingSetting.getScanDestinationPackage() :
                                getBoolean(REQUIRE_SCAN_DEST_PACKAGE, false));

        // The local default for suggesting the next product is true, with no zone check here,
        // unlike isSuggestNextProduct.
        settings.put(SUGGEST_NEXT_PRODUCT_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getShowNextProduct() != null) ? batchPickingSetting.getShowNextProduct() :
                        (clusterPickingSetting != null && clusterPickingSetting.getShowNextProduct() != null) ? clusterPickingSetting.getShowNextProduct() :
                                getBoolean(SUGGEST_NEXT_PRODUCT_KEY, true));

        settings.put(SHOW_PRINT_ATTACHMENTS,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getShowPrintAttachmentButton() != null) ? batchPickingSetting.getShowPrintAttachmentButton() :
                        (clusterPickingSetting != null && clusterPickingSetting.getShowPrintAttachmentButton() != null) ? clusterPickingSetting.getShowPrintAttachmentButton() :
                                getBoolean(SHOW_PRINT_ATTACHMENTS, true));

        settings.put(SHOW_PUT_IN_PACK,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getShowPutInPackButton() != null) ? batchPickingSetting.getShowPutInPackButton() :
                        (clusterPickingSetting != null && clusterPickingSetting.getShowPutInPackButton() != null) ? clusterPickingSetting.getShowPutInPackButton() :
                                getBoolean(SHOW_PUT_IN_PACK, true));

        settings.put(ENABLE_OVER_FLOW_KEY,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getTransferMoreItems() != null) ? batchPickingSetting.getTransferMoreItems() :
                        (clusterPickingSetting != null && clusterPickingSetting.getTransferMoreItems() != null) ? clusterPickingSetting.getTransferMoreItems() :
                                getBoolean(ENABLE_OVER_FLOW_KEY, false));

        settings.put(VALIDATE_PICKING_BATCH,
                !isCluster && (batchPickingSetting != null && batchPickingSetting.getValidatePickingBatch() != null) ? batchPickingSetting.getValidatePickingBatch() :
                        (clusterPickingSetting != null && clusterPickingSetting.getValidatePickingBatch() != null) ? clusterPickingSetting.getValidatePickingBatch() :
                                getBoolean(VALIDATE_PICKING_BATCH, true));


        // These keys exist only in the cluster map; the batch map has no entry for them.
        if(isCluster){

            // Cluster-only keys consult only the cluster section before local preferences.
            settings.put(SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY,
                    clusterPickingSetting != null && clusterPickingSetting.getSuggestNextProductClusterPicking() != null ? clusterPickingSetting.getSuggestNextProductClusterPicking() :
                            getBoolean(SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY, false));

            settings.put(MULTIPLE_BOXES_FOR_ONE_TRANSFER,
                    clusterPickingSetting != null && clusterPickingSetting.getMultipleBoxesForOneTransfer() != null ? clusterPickingSetting.getMultipleBoxesForOneTransfer() :
                            getBoolean(MULTIPLE_BOXES_FOR_ONE_TRANSFER, false));

            // Adding boxes before the cluster defaults to true locally.
            settings.put(ADD_BOXES_BEFORE_CLUSTER,
                    clusterPickingSetting != null && clusterPickingSetting.getAddBoxesBeforeCluster() != null ? clusterPickingSetting.getAddBoxesBeforeCluster() :
                            getBoolean(ADD_BOXES_BEFORE_CLUSTER, true));

        }

        return settings;
    }

    /**
     * Scrap screens need only owner and package switches.
     */
    public ScrapManagementSettings getScrapManagementSettings(Context context) {

        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting operationTypeSetting = ErpPreference.getVentorSetting(context);
        if(operationTypeSetting != null && operationTypeSetting.getScrapManagementSettings() != null){

            OperationTypeSetting.ScrapManagement scrapManagement = operationTypeSetting.getScrapManagementSettings();

            settings.put(OWNER_BUTTON_KEY, scrapManagement.getManageProductOwner());
            settings.put(PACKAGE_BUTTON_KEY, scrapManagement.getManagePackages());

        } else {

            // Local fallback requires the matching tracking flag, defaulting each switch to on
            // when tracking is enabled.
            settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
        }

        return new ScrapManagementSettings(settings, context);
    }
}
