/*
 * Adds cluster-picking flags to the batch-picking settings, reading each through the inherited
 * getOrDefault, so any flag whose key is missing or whose value is null reads as false.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import java.util.Map;

public class ClusterPickingSettings extends BatchPickingSettings {

    public ClusterPickingSettings(Context context, Map<String, Object> settings) {

        super(context, settings);
    }

    public boolean isSuggestNextProductForCluster() {
        return getOrDefault("suggest_next_product_cluster_picking_key");
    }

    public boolean isMultipleBoxesForOneTransfer() {
        return getOrDefault("multiple_boxes_for_one_transfer");
    }

    public boolean isAddBoxesBeforeCluster() {
        return getOrDefault("add_boxes_before_cluster");
    }

}
