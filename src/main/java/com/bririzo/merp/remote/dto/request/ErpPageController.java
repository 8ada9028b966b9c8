/*
 * Holds paging values fixed at construction, with only the sort replaceable later, and turns them
 * into a request params map.
 */
package com.bririzo.merp.remote.dto.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Paging of a search_read request: offset, limit (0 = no limit) and sort order ("" = unsorted).
 */
public class ErpPageController implements Serializable {

    private final int mOffset;
    private final int mLimit;
    /**
     * Not final, as setSort may replace it after construction.
     */
    private String mSort;

    /**
     * From the first record, with no limit and no sort order.
     */
    public ErpPageController() {
        this(0, 0, "");
    }

    public ErpPageController(int offset, int limit, String sort) {
        mOffset = offset;
        mLimit = limit;
        mSort = sort;
    }

    /**
     * Gives offset 0, limit 0 and sort "", so getData returns {offset: 0, limit: 0, sort: ""}.
     */
    public static ErpPageController unlimitedUnsorted() {
        return new ErpPageController();
    }

    public void setSort(String sort) {
        mSort = sort;
    }

    /**
     * The request params: offset, limit and sort, e.g. {offset: 20, limit: 20, sort: "name ASC"}.
     */
    public Map<String, Object> getData() {
        // Builds a new map on each call, so changing it leaves this object untouched.
        Map<String, Object> data = new HashMap<>();
        data.put("offset", mOffset);
        data.put("limit", mLimit);
        data.put("sort", mSort == null ? "" : mSort);
        return data;
    }
}
