/*
 * getResult returns the map Gson built, not a copy, or null when the answer has no result.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.MenuBadge;

import java.util.HashMap;

/**
 * Answer of /web/menu/load_needaction: a badge per menu id.
 */
public class ErpMenuBadgesResponse extends ErpBaseResponse {

    private HashMap<String, MenuBadge> result;

    public HashMap<String, MenuBadge> getResult() {
        return result;
    }
}
