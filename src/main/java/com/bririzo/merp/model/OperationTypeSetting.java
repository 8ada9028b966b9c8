/*
 * Holds a settings tree that Gson decodes from JSON, with @SerializedName mapping each snake_case
 * key onto a camelCase field. The root object holds one block of flags for each top-level key,
 * each block a static nested class, plus a list of operation types whose flags live in the
 * non-static Settings class. Only getSettingById computes anything: it scans that list and returns
 * the Settings of the first entry whose integer id equals the long value of the given ErpId.
 * Everything else is a plain get or set, so values stay exactly as decoded until a caller replaces
 * them through a setter, with null wherever a key was absent.
 */
package com.bririzo.merp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class OperationTypeSetting {
    @SerializedName("batch_picking")
    @Expose
    private BatchPicking batchPicking;
    /**
     * Typed as ClusterPicking, so Gson decodes the keys inherited from BatchPicking out of the
     * cluster_picking object as well as the three cluster-only ones.
     */
    @SerializedName("cluster_picking")
    @Expose
    private ClusterPicking clusterPicking;
    /**
     * Each block is its own type and is created only when its key is present; an absent key or a
     * JSON null leaves the field null rather than holding an instance with null flags.
     */
    @SerializedName("instant_inventory")
    @Expose
    private InstantInventory instantInventory;
    @SerializedName("internal_transfers")
    @Expose
    private InternalTransfers internalTransfers;
    @SerializedName("inventory_adjustments")
    @Expose
    private InventoryAdjustments inventoryAdjustments;
    @SerializedName("package_management")
    @Expose
    private PackageManagement packageManagement;
    @SerializedName("putaway")
    @Expose
    private Putaway putaway;
    @SerializedName("quick_info")
    @Expose
    private QuickInfo quickInfo;
    @SerializedName("scrap_management")
    @Expose
    private ScrapManagement scrapManagement;
    /**
     * The list that getSettingById searches. The explicit null means a root whose JSON lacks
     * operation_types has no list at all rather than an empty one; the lookup leaves that
     * distinction to ValueHelper.isEmpty.
     */
    @SerializedName("operation_types")
    @Expose
    private List<OperationType> operationTypes = null;

    /**
     * Returns the decoded block as it is. Nothing here fills in defaults, so callers must
     * null-check both the block and each Boolean inside it.
     */
    public BatchPicking getBatchPickingSettings() {
        return batchPicking;
    }

    /**
     * The returned ClusterPicking is also a BatchPicking, so code written against BatchPicking
     * accepts either block.
     */
    public ClusterPicking getClusterPickingSettings() {
        return clusterPicking;
    }

    public InstantInventory getInstantInventorySettings() {
        return instantInventory;
    }

    public InternalTransfers getInternalTransfersSettings() {
        return internalTransfers;
    }

    public InventoryAdjustments getInventoryAdjustmentsSettings() {
        return inventoryAdjustments;
    }

    public PackageManagement getPackageManagementSettings() {
        return packageManagement;
    }

    public Putaway getPutawaySettings() {
        return putaway;
    }

    public QuickInfo getQuickInfoSettings() {
        return quickInfo;
    }

    public ScrapManagement getScrapManagementSettings() {
        return scrapManagement;
    }

    /**
     * Returns the field itself, not a copy, so changes the caller makes to this list show up in
     * later getSettingById lookups.
     */
    public List<OperationType> getOperationTypes() {
        return operationTypes;
    }

    /**
     * Replaces the list that getSettingById scans; it is stored by reference, so later changes
     * made through the caller's list affect lookups too.
     */
    public void setOperationTypes(List<OperationType> operationTypes) {
        this.operationTypes = operationTypes;
    }

    /**
     * Finds the Settings of one operation type by a linear scan in list order. The Integer id is
     * unboxed and widened to long to compare with settingId.longValue(). For example, with ids [3,
     * 7, 7] and a settingId whose long value is 7, it returns the second entry's Settings, and the
     * third entry is never reached. A null result may mean no list, no settingId, no match, or a
     * match whose settings key was absent; callers cannot tell these apart.
     */
    public Settings getSettingById(ErpId settingId) {
        // Guard clause: without it a null list would throw on iteration and a null settingId would
        // throw on longValue().
        if (ValueHelper.isEmpty(getOperationTypes()) || settingId == null) return null;
        for (OperationType operationType : getOperationTypes()) {
            // Every entry the scan passes must be non-null and have a non-null id, since getId()
            // is unboxed here. Because the comparison is numeric, an id of 5 matches a long value
            // of 5 whatever the boxing.
            if (operationType.getId() == settingId.longValue()) {
                // Hands back the entry's own Settings object, so edits made through it change this
                // tree.
                return operationType.getSettings();
            }
        }

        // Also reached when the settingId's long value lies outside the int range, since no
        // widened Integer can equal it.
        return null;
    }

    /**
     * These setters replace whole blocks. Their names follow no single pattern
     * (setScrapManagementSettings keeps the suffix, the rest drop it), which concerns only Java
     * callers because Gson writes fields directly.
     */
    public void setInstantInventory(InstantInventory instantInventory) {
        this.instantInventory = instantInventory;
    }

    public void setInternalTransfers(InternalTransfers internalTransfers) {
        this.internalTransfers = internalTransfers;
    }

    public void setQuickInfo(QuickInfo quickInfo) {
        this.quickInfo = quickInfo;
    }

    public void setScrapManagementSettings(ScrapManagement scrapManagement) {
        this.scrapManagement = scrapManagement;
    }

    public void setPutaway(Putaway putaway) {
        this.putaway = putaway;
    }

    public void setPackageManagement(PackageManagement packageManagement) {
        this.packageManagement = packageManagement;
    }

    public void setInventoryAdjustments(InventoryAdjustments inventoryAdjustments) {
        this.inventoryAdjustments = inventoryAdjustments;
    }

    public void setBatchPicking(BatchPicking batchPicking) {
        this.batchPicking = batchPicking;
    }

    public void setClusterPicking(ClusterPicking clusterPicking) {
        this.clusterPicking = clusterPicking;
    }

    /**
     * One entry of operation_types: an id, a name, two flags and its own Settings block. As a
     * non-static inner class it holds a hidden reference to its root, and code that builds one
     * must supply an enclosing instance, as in root.new OperationType().
     */
    public class OperationType {
        /**
         * Compared by getSettingById after unboxing, so it must be non-null on every entry the
         * scan passes over.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * This is what getSettingById returns for a matching id; it is null when the entry's JSON
         * has no settings key.
         */
        @SerializedName("settings")
        @Expose
        private Settings settings;
        /**
         * wh_code and wh_name are decoded as Booleans, whatever their names suggest; like every
         * flag here, they stay null when the key is absent.
         */
        @SerializedName("wh_code")
        @Expose
        private Boolean whCode;
        @SerializedName("wh_name")
        @Expose
        private Boolean whName;

        /**
         * Returns the boxed id. Two ids compared with == are compared by reference, unlike the
         * mixed Integer-to-long comparison in getSettingById, which compares values.
         */
        public Integer getId() {
            return id;
        }

        /**
         * Changing an id changes which lookup finds this entry. Because the scan stops at the
         * first hit, giving two entries the same id leaves the later one unreachable through
         * getSettingById.
         */
        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Settings getSettings() {
            return settings;
        }

        /**
         * Setting null here makes getSettingById return null for this entry's id even though the
         * id still matches.
         */
        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        public Boolean getWhCode() {
            return whCode;
        }

        public void setWhCode(Boolean whCode) {
            this.whCode = whCode;
        }

        public Boolean getWhName() {
            return whName;
        }

        public void setWhName(Boolean whName) {
            this.whName = whName;
        }
    }

    /**
     * Flags of one operation type. Its keys are those of BatchPicking, minus
     * validate_picking_batch, plus check_shipping_information and hide_qty_to_receive. It does not
     * extend BatchPicking, so a key added to one class is not picked up by the other. Like
     * OperationType, it is a non-static inner class and needs an enclosing OperationTypeSetting to
     * be created in code.
     */
    public class Settings {

        /**
         * Every flag is a Boolean wrapper, so a key absent from the JSON leaves it null rather
         * than false, and unboxing it straight into a boolean throws NullPointerException.
         */
        @SerializedName("apply_default_lots")
        @Expose
        private Boolean applyDefaultLots;
        @SerializedName("apply_quantity_automatically")
        @Expose
        private Boolean applyQuantityAutomatically;
        @SerializedName("autocomplete_the_item_quantity_field")
        @Expose
        private Boolean autocompleteTheItemQuantityField;
        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        @SerializedName("scan_destination_package")
        @Expose
        private Boolean scanDestinationPackage;
        /**
         * The two behavior_on_* keys are free strings; nothing in this class checks their values,
         * so callers get them exactly as they arrived.
         */
        @SerializedName("behavior_on_backorder_creation")
        @Expose
        private String behaviorOnBackOrderCreation;
        @SerializedName("behavior_on_split_operation")
        @Expose
        private String behaviorOnSplitOperation;
        @SerializedName("change_destination_location")
        @Expose
        private Boolean changeDestinationLocation;
        @SerializedName("change_source_location")
        @Expose
        private Boolean changeSourceLocation;
        /**
         * Among the classes here, only Settings carries check_shipping_information.
         */
        @SerializedName("check_shipping_information")
        @Expose
        private Boolean checkShippingInformation;
        @SerializedName("confirm_destination_location")
        @Expose
        private Boolean confirmDestinationLocation;
        @SerializedName("confirm_product")
        @Expose
        private Boolean confirmProduct;
        @SerializedName("confirm_source_package")
        @Expose
        private Boolean confirmSourcePackage;
        @SerializedName("confirm_source_location")
        @Expose
        private Boolean confirmSourceLocation;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("show_next_product")
        @Expose
        private Boolean showNextProduct;
        @SerializedName("show_print_attachment_button")
        @Expose
        private Boolean showPrintAttachmentButton;
        @SerializedName("show_put_in_pack_button")
        @Expose
        private Boolean showPutInPackButton;
        @SerializedName("transfer_more_items")
        @Expose
        private Boolean transferMoreItems;
        /**
         * hide_qty_to_receive exists only in Settings, not in BatchPicking or ClusterPicking.
         */
        @SerializedName("hide_qty_to_receive")
        @Expose
        private Boolean hideQtyToReceive;

        public Boolean getApplyDefaultLots() {
            return applyDefaultLots;
        }

        public void setApplyDefaultLots(Boolean applyDefaultLots) {
            this.applyDefaultLots = applyDefaultLots;
        }

        public Boolean getApplyQuantityAutomatically() {
            return applyQuantityAutomatically;
        }

        public void setApplyQuantityAutomatically(Boolean applyQuantityAutomatically) {
            this.applyQuantityAutomatically = applyQuantityAutomatically;
        }

        public Boolean getAutocompleteTheItemQuantityField() {
            return autocompleteTheItemQuantityField;
        }

        public void setAutocompleteTheItemQuantityField(Boolean autocompleteTheItemQuantityField) {
            this.autocompleteTheItemQuantityField = autocompleteTheItemQuantityField;
        }

        public Boolean getChangeDestinationLocation() {
            return changeDestinationLocation;
        }

        public void setChangeDestinationLocation(Boolean changeDestinationLocation) {
            this.changeDestinationLocation = changeDestinationLocation;
        }

        public Boolean getChangeSourceLocation() {
            return changeSourceLocation;
        }

        public void setChangeSourceLocation(Boolean changeSourceLocation) {
            this.changeSourceLocation = changeSourceLocation;
        }

        public Boolean getCheckShippingInformation() {
            return checkShippingInformation;
        }

        public void setCheckShippingInformation(Boolean checkShippingInformation) {
            this.checkShippingInformation = checkShippingInformation;
        }

        public Boolean getConfirmDestinationLocation() {
            return confirmDestinationLocation;
        }

        public void setConfirmDestinationLocation(Boolean confirmDestinationLocation) {
            this.confirmDestinationLocation = confirmDestinationLocation;
        }

        public Boolean getConfirmProduct() {
            return confirmProduct;
        }

        public void setConfirmProduct(Boolean confirmProduct) {
            this.confirmProduct = confirmProduct;
        }

        public Boolean getConfirmSourcePackage() {
            return confirmSourcePackage;
        }

        public void setConfirmSourcePackage(Boolean confirmSourcePackage) {
            this.confirmSourcePackage = confirmSourcePackage;
        }

        public Boolean getConfirmSourceLocation() {
            return confirmSourceLocation;
        }

        public void setConfirmSourceLocation(Boolean confirmSourceLocation) {
            this.confirmSourceLocation = confirmSourceLocation;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public Boolean getShowNextProduct() {
            return showNextProduct;
        }

        public void setShowNextProduct(Boolean showNextProduct) {
            this.showNextProduct = showNextProduct;
        }

        public Boolean getShowPrintAttachmentButton() {
            return showPrintAttachmentButton;
        }

        public void setShowPrintAttachmentButton(Boolean showPrintAttachmentButton) {
            this.showPrintAttachmentButton = showPrintAttachmentButton;
        }

        public Boolean getShowPutInPackButton() {
            return showPutInPackButton;
        }

        public Boolean getHideQtyToReceive() {
            return hideQtyToReceive;
        }

        public void setHideQtyToReceive(Boolean hideQtyToReceive) {
            this.hideQtyToReceive = hideQtyToReceive;
        }

        public void setShowPutInPackButton(Boolean showPutInPackButton) {
            this.showPutInPackButton = showPutInPackButton;
        }

        public Boolean getTransferMoreItems() {
            return transferMoreItems;
        }

        public void setTransferMoreItems(Boolean transferMoreItems) {
            this.transferMoreItems = transferMoreItems;
        }

        public String getBehaviorOnBackOrderCreation() {
            return behaviorOnBackOrderCreation;
        }

        public void setBehaviorOnBackOrderCreation(String behaviorOnBackOrderCreation) {
            this.behaviorOnBackOrderCreation = behaviorOnBackOrderCreation;
        }

        public String getBehaviorOnSplitOperation() {
            return behaviorOnSplitOperation;
        }

        public void setBehaviorOnSplitOperation(String behaviorOnSplitOperation) {
            this.behaviorOnSplitOperation = behaviorOnSplitOperation;
        }

        public Boolean getScanDestinationPackage() {
            return scanDestinationPackage;
        }

        public void setScanDestinationPackage(Boolean scanDestinationPackage) {
            this.scanDestinationPackage = scanDestinationPackage;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }
    }

    /**
     * Flags for the batch_picking key, and the base class of ClusterPicking. Being static, it can
     * be created without a root instance. Gson also reads superclass fields, so every key declared
     * here is read for cluster_picking too.
     */
    public static class BatchPicking {

        @SerializedName("apply_default_lots")
        @Expose
        private Boolean applyDefaultLots;
        @SerializedName("apply_quantity_automatically")
        @Expose
        private Boolean applyQuantityAutomatically;
        @SerializedName("autocomplete_the_item_quantity_field")
        @Expose
        private Boolean autocompleteTheItemQuantityField;
        @SerializedName("scan_destination_package")
        @Expose
        private Boolean scanDestinationPackage;
        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        /**
         * The same two free-string behavior keys as in Settings, held in separate fields; setting
         * one class's value leaves the other untouched.
         */
        @SerializedName("behavior_on_backorder_creation")
        @Expose
        private String behaviorOnBackOrderCreation;
        @SerializedName("behavior_on_split_operation")
        @Expose
        private String behaviorOnSplitOperation;
        @SerializedName("change_destination_location")
        @Expose
        private Boolean changeDestinationLocation;
        @SerializedName("change_source_location")
        @Expose
        private Boolean changeSourceLocation;
        @SerializedName("confirm_destination_location")
        @Expose
        private Boolean confirmDestinationLocation;
        @SerializedName("confirm_product")
        @Expose
        private Boolean confirmProduct;
        @SerializedName("confirm_source_package")
        @Expose
        private Boolean confirmSourcePackage;
        @SerializedName("confirm_source_location")
        @Expose
        private Boolean confirmSourceLocation;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("show_next_product")
        @Expose
        private Boolean showNextProduct;
        @SerializedName("show_print_attachment_button")
        @Expose
        private Boolean showPrintAttachmentButton;
        @SerializedName("show_put_in_pack_button")
        @Expose
        private Boolean showPutInPackButton;
        @SerializedName("transfer_more_items")
        @Expose
        private Boolean transferMoreItems;
        /**
         * validate_picking_batch is the one key here that Settings lacks; through inheritance,
         * ClusterPicking carries it as well.
         */
        @SerializedName("validate_picking_batch")
        @Expose
        private Boolean validatePickingBatch;

        public Boolean getApplyDefaultLots() {
            return applyDefaultLots;
        }

        public Boolean getApplyQuantityAutomatically() {
            return applyQuantityAutomatically;
        }

        public Boolean getAutocompleteTheItemQuantityField() {
            return autocompleteTheItemQuantityField;
        }

        public String getBehaviorOnBackOrderCreation() {
            return behaviorOnBackOrderCreation;
        }

        public String getBehaviorOnSplitOperation() {
            return behaviorOnSplitOperation;
        }

        public Boolean getChangeDestinationLocation() {
            return changeDestinationLocation;
        }

        public Boolean getChangeSourceLocation() {
            return changeSourceLocation;
        }

        public Boolean getConfirmDestinationLocation() {
            return confirmDestinationLocation;
        }

        public Boolean getConfirmProduct() {
            return confirmProduct;
        }

        public Boolean getConfirmSourceLocation() {
            return confirmSourceLocation;
        }

        public Boolean getConfirmSourcePackage() {
            return confirmSourcePackage;
        }

        public Boolean getShowNextProduct() {
            return showNextProduct;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public Boolean getScanDestinationPackage() {
            return scanDestinationPackage;
        }

        public Boolean getShowPrintAttachmentButton() {
            return showPrintAttachmentButton;
        }

        public Boolean getShowPutInPackButton() {
            return showPutInPackButton;
        }

        public Boolean getTransferMoreItems() {
            return transferMoreItems;
        }

        public Boolean getValidatePickingBatch() {
            return validatePickingBatch;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public void setApplyDefaultLots(Boolean applyDefaultLots) {
            this.applyDefaultLots = applyDefaultLots;
        }

        public void setApplyQuantityAutomatically(Boolean applyQuantityAutomatically) {
            this.applyQuantityAutomatically = applyQuantityAutomatically;
        }

        public void setAutocompleteTheItemQuantityField(Boolean autocompleteTheItemQuantityField) {
            this.autocompleteTheItemQuantityField = autocompleteTheItemQuantityField;
        }

        public void setBehaviorOnBackOrderCreation(String behaviorOnBackOrderCreation) {
            this.behaviorOnBackOrderCreation = behaviorOnBackOrderCreation;
        }

        public void setBehaviorOnSplitOperation(String behaviorOnSplitOperation) {
            this.behaviorOnSplitOperation = behaviorOnSplitOperation;
        }

        public void setChangeDestinationLocation(Boolean changeDestinationLocation) {
            this.changeDestinationLocation = changeDestinationLocation;
        }

        public void setChangeSourceLocation(Boolean changeSourceLocation) {
            this.changeSourceLocation = changeSourceLocation;
        }

        public void setConfirmDestinationLocation(Boolean confirmDestinationLocation) {
            this.confirmDestinationLocation = confirmDestinationLocation;
        }

        public void setConfirmProduct(Boolean confirmProduct) {
            this.confirmProduct = confirmProduct;
        }

        public void setConfirmSourceLocation(Boolean confirmSourceLocation) {
            this.confirmSourceLocation = confirmSourceLocation;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public void setScanDestinationPackage(Boolean scanDestinationPackage) {
            this.scanDestinationPackage = scanDestinationPackage;
        }

        public void setShowPrintAttachmentButton(Boolean showPrintAttachmentButton) {
            this.showPrintAttachmentButton = showPrintAttachmentButton;
        }

        public void setShowPutInPackButton(Boolean showPutInPackButton) {
            this.showPutInPackButton = showPutInPackButton;
        }

        public void setTransferMoreItems(Boolean transferMoreItems) {
            this.transferMoreItems = transferMoreItems;
        }

        public void setValidatePickingBatch(Boolean validatePickingBatch) {
            this.validatePickingBatch = validatePickingBatch;
        }

        public void setConfirmSourcePackage(Boolean confirmSourcePackage) {
            this.confirmSourcePackage = confirmSourcePackage;
        }

        public void setShowNextProduct(Boolean showNextProduct) {
            this.showNextProduct = showNextProduct;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }
    }

    /**
     * cluster_picking flags: all of BatchPicking's plus three keys of its own. Gson rejects a
     * class whose hierarchy declares the same JSON name twice. So a key added here must not repeat
     * one from BatchPicking, and a key added to BatchPicking is read under both top-level keys.
     */
    public static class ClusterPicking extends BatchPicking {

        @SerializedName("add_boxes_before_cluster")
        @Expose
        private Boolean addBoxesBeforeCluster;
        @SerializedName("multiple_boxes_for_one_transfer")
        @Expose
        private Boolean multipleBoxesForOneTransfer;
        @SerializedName("suggest_next_product_cluster_picking")
        @Expose
        private Boolean suggestNextProductClusterPicking;

        public Boolean getAddBoxesBeforeCluster() {
            return addBoxesBeforeCluster;
        }

        public void setAddBoxesBeforeCluster(Boolean addBoxesBeforeCluster) {
            this.addBoxesBeforeCluster = addBoxesBeforeCluster;
        }

        public Boolean getMultipleBoxesForOneTransfer() {
            return multipleBoxesForOneTransfer;
        }

        public void setMultipleBoxesForOneTransfer(Boolean multipleBoxesForOneTransfer) {
            this.multipleBoxesForOneTransfer = multipleBoxesForOneTransfer;
        }

        public Boolean getSuggestNextProductClusterPicking() {
            return suggestNextProductClusterPicking;
        }

        public void setSuggestNextProductClusterPicking(Boolean suggestNextProductClusterPicking) {
            this.suggestNextProductClusterPicking = suggestNextProductClusterPicking;
        }
    }

    /**
     * Flags for instant_inventory. It shares manage_packages, manage_product_owner and
     * allow_creating_new_packages with BatchPicking by key name only, with no common type, so each
     * class's copy is read and set independently.
     */
    public static class InstantInventory {

        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        @SerializedName("auto_fill_inventory_location")
        @Expose
        private Boolean autoFillInventoryLocation;
        @SerializedName("hold_inventory_location")
        @Expose
        private Boolean holdInventoryLocation;
        /**
         * lot_for_location also appears in InternalTransfers; the two fields are independent and
         * may differ.
         */
        @SerializedName("lot_for_location")
        @Expose
        private Boolean lotForLocation;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("start_inventory_with_one")
        @Expose
        private Boolean startInventoryWithOne;

        public Boolean getAutoFillInventoryLocation() {
            return autoFillInventoryLocation;
        }

        public Boolean getHoldInventoryLocation() {
            return holdInventoryLocation;
        }

        public Boolean getLotForLocation() {
            return lotForLocation;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public Boolean getStartInventoryWithOne() {
            return startInventoryWithOne;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public void setAutoFillInventoryLocation(Boolean autoFillInventoryLocation) {
            this.autoFillInventoryLocation = autoFillInventoryLocation;
        }

        public void setHoldInventoryLocation(Boolean holdInventoryLocation) {
            this.holdInventoryLocation = holdInventoryLocation;
        }

        public void setLotForLocation(Boolean lotForLocation) {
            this.lotForLocation = lotForLocation;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public void setStartInventoryWithOne(Boolean startInventoryWithOne) {
            this.startInventoryWithOne = startInventoryWithOne;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }
    }

    /**
     * Flags for internal_transfers: nine Booleans and one String, again sharing some key names
     * with other blocks but no type.
     */
    public static class InternalTransfers {

        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        @SerializedName("allow_move_more")
        @Expose
        private Boolean allowMoveMore;
        @SerializedName("apply_source_location")
        @Expose
        private Boolean applySourceLocation;
        @SerializedName("hold_destination_location")
        @Expose
        private Boolean holdDestinationLocation;
        @SerializedName("hold_source_location")
        @Expose
        private Boolean holdSourceLocation;
        @SerializedName("lot_for_location")
        @Expose
        private Boolean lotForLocation;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("move_multiple_products")
        @Expose
        private Boolean moveMultipleProducts;
        /**
         * Unlike the Boolean keys around it, save_transfer_after_exit is held as a String and is
         * passed through unchecked.
         */
        @SerializedName("save_transfer_after_exit")
        @Expose
        private String saveTransferAfterExit;

        public Boolean getAllowMoveMore() {
            return allowMoveMore;
        }

        public Boolean getApplySourceLocation() {
            return applySourceLocation;
        }

        public Boolean getHoldDestinationLocation() {
            return holdDestinationLocation;
        }

        public Boolean getHoldSourceLocation() {
            return holdSourceLocation;
        }

        public Boolean getLotForLocation() {
            return lotForLocation;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public Boolean getMoveMultipleProducts() {
            return moveMultipleProducts;
        }

        public String getSaveTransferAfterExit() {
            return saveTransferAfterExit;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public void setAllowMoveMore(Boolean allowMoveMore) {
            this.allowMoveMore = allowMoveMore;
        }

        public void setApplySourceLocation(Boolean applySourceLocation) {
            this.applySourceLocation = applySourceLocation;
        }

        public void setHoldDestinationLocation(Boolean holdDestinationLocation) {
            this.holdDestinationLocation = holdDestinationLocation;
        }

        public void setHoldSourceLocation(Boolean holdSourceLocation) {
            this.holdSourceLocation = holdSourceLocation;
        }

        public void setLotForLocation(Boolean lotForLocation) {
            this.lotForLocation = lotForLocation;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public void setMoveMultipleProducts(Boolean moveMultipleProducts) {
            this.moveMultipleProducts = moveMultipleProducts;
        }

        public void setSaveTransferAfterExit(String saveTransferAfterExit) {
            this.saveTransferAfterExit = saveTransferAfterExit;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }
    }

    /**
     * Flags for inventory_adjustments; none of its four keys appears in any other class here.
     */
    public static class InventoryAdjustments {

        @SerializedName("blind_inventory")
        @Expose
        private Boolean blindInventory;
        @SerializedName("confirm_lot")
        @Expose
        private Boolean confirmLot;
        @SerializedName("set_qty_to_zero")
        @Expose
        private Boolean setQtyToZero;
        @SerializedName("show_all_line")
        @Expose
        private Boolean showAllLine;

        public Boolean getBlindInventory() {
            return blindInventory;
        }

        public Boolean getConfirmLot() {
            return confirmLot;
        }

        public Boolean getSetQtyToZero() {
            return setQtyToZero;
        }

        public Boolean getShowAllLine() {
            return showAllLine;
        }

        public void setBlindInventory(Boolean blindInventory) {
            this.blindInventory = blindInventory;
        }

        public void setConfirmLot(Boolean confirmLot) {
            this.confirmLot = confirmLot;
        }

        public void setSetQtyToZero(Boolean setQtyToZero) {
            this.setQtyToZero = setQtyToZero;
        }

        public void setShowAllLine(Boolean showAllLine) {
            this.showAllLine = showAllLine;
        }
    }

    /**
     * Flags for package_management; its four keys are also unique to this block.
     */
    public static class PackageManagement {

        @SerializedName("allow_manual_editing")
        @Expose
        private Boolean allowManualEditing;
        @SerializedName("allow_validate_less")
        @Expose
        private Boolean allowValidateLess;
        @SerializedName("enable_over_flow")
        @Expose
        private Boolean enableOverFlow;
        @SerializedName("use_default_package_name")
        @Expose
        private Boolean useDefaultPackageName;

        public Boolean getAllowManualEditing() {
            return allowManualEditing;
        }

        public Boolean getAllowValidateLess() {
            return allowValidateLess;
        }

        public Boolean getEnableOverFlow() {
            return enableOverFlow;
        }

        public Boolean getUseDefaultPackageName() {
            return useDefaultPackageName;
        }

        public void setAllowManualEditing(Boolean allowManualEditing) {
            this.allowManualEditing = allowManualEditing;
        }

        public void setAllowValidateLess(Boolean allowValidateLess) {
            this.allowValidateLess = allowValidateLess;
        }

        public void setEnableOverFlow(Boolean enableOverFlow) {
            this.enableOverFlow = enableOverFlow;
        }

        public void setUseDefaultPackageName(Boolean useDefaultPackageName) {
            this.useDefaultPackageName = useDefaultPackageName;
        }
    }

    /**
     * Flags for putaway; its manage_packages is separate from the fields of the same key in the
     * other blocks.
     */
    public static class Putaway {

        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("set_auto_validate")
        @Expose
        private Boolean setAutoValidate;

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getSetAutoValidate() {
            return setAutoValidate;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setSetAutoValidate(Boolean setAutoValidate) {
            this.setAutoValidate = setAutoValidate;
        }
    }

    /**
     * Flags for quick_info: a single Boolean. When the quick_info key is absent, the root holds
     * null instead of an instance of this class.
     */
    public static class QuickInfo {
        @SerializedName("grouping_quants")
        @Expose
        private Boolean groupingQuants;

        public Boolean getGroupingQuants() {
            return groupingQuants;
        }

        public void setGroupingQuants(Boolean groupingQuants) {
            this.groupingQuants = groupingQuants;
        }
    }

    /**
     * Flags for scrap_management. On the root it is the only block whose setter, like its getter,
     * ends in Settings.
     */
    public static class ScrapManagement {

        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;

        public Boolean getManagePackages() {
            return managePackages;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }
    }

}
