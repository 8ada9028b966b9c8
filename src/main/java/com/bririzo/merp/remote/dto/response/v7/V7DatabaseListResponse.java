/*
 * Presents the database list as a plain string list. It can be built from a v6 response, so
 * callers of either version read the names through getDatabases.
 */
package com.bririzo.merp.remote.dto.response.v7;

import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.v6.V6DatabaseListResponse;

import java.util.ArrayList;

public class V7DatabaseListResponse extends ErpGenericResponse<ArrayList<String>> {

    public V7DatabaseListResponse() {
    }

    public V7DatabaseListResponse(V6DatabaseListResponse v6Response) {
        super(v6Response);
        // Replaces result with the inner list from the v6 object, so getDatabases returns that
        // same list.
        result = v6Response.result.getDbList();
    }

    public ArrayList<String> getDatabases() {
        return result;
    }
}
