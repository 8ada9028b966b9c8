/*
 * Switch that the shared order screens read to choose sales or purchase handling.
 */
package com.bririzo.merp.ui.warehouse.model;

/**
 * Whether the order screens work on sales or purchase orders.
 */
public enum OrderType {
    SALES,
    PURCHASE
}
