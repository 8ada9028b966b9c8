/*
 * Declares a static helper that takes a list of StockQuantity records and, as written, returns
 * null for every input.
 */
package com.bririzo.merp.util;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;

import java.util.List;

public class StockQuantityUtil {

    public static ErpIdPair getRecordIfSingle(List<StockQuantity> quantities) {
        return null;
    }
}
