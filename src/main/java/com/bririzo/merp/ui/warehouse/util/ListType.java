/*
 * Names the kinds of warehouse lists the app shows; the constants carry no values or behavior.
 */
package com.bririzo.merp.ui.warehouse.util;

public enum ListType {
    STOCK_PICKING,
    BATCH_TRANSFERS,
    BATCH_PICKING,
    CLUSTER_PICKING,
    SALES_ORDER,
    PURCHASE_ORDER,
    MANUFACTURING,
    INVENTORY_ODOO_15,
    RETURNS,
    PACKAGE_MANAGEMENT,
    CHECKING_MODE
}
