/*
 * Single-method interface; an implementor builds the config from the Context it is given.
 */
package com.bririzo.merp.ui.warehouse.config;

import android.content.Context;

/**
 * Makes the IWarehouseConfig that the scan screens read their BarcodeSettings from.
 */
public interface IWarehouseConfigFactory {

    IWarehouseConfig config(Context context);
}
