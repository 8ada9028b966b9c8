/*
 * Gives one shape for the login answer. Gson fills it directly from a v7 or later server, and the
 * second constructor rebuilds a v6 answer into the same fields.
 */
package com.bririzo.merp.remote.dto.response.v7;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.v6.V6AuthResponse;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Answer of /web/session/authenticate (and of get_session_info after login).
 */
public class V7AuthResponse extends ErpGenericResponse<V7AuthResponse.ErpAuthResult> {

    public V7AuthResponse() {
    }

    /**
     * Converts a v6 answer, so callers see one shape. A v6 user is never reported as admin.
     */
    public V7AuthResponse(V6AuthResponse v6Response) {
        // The generic base is built from the v6 answer first; result is then rebuilt field by
        // field below.
        super(v6Response);
        // Without a v6 result, no ErpAuthResult is built.
        if (v6Response.result != null) {
            result = new ErpAuthResult();
            // Only uid, session id, context and username have v6 counterparts; name, companyId,
            // admin and userCompanies stay null.
            result.uid = v6Response.result.getUid();
            result.sessionId = v6Response.result.getSessionId();
            result.userContext = v6Response.result.getContext();
            result.username = v6Response.result.getUsername();
        }
    }

    public static class ErpAuthResult implements Serializable {
        /**
         * Boxed, so a field missing from the answer reads as null.
         */
        private Long uid;
        @SerializedName("session_id")
        private String sessionId;
        @SerializedName("user_context")
        private HashMap<String, Object> userContext;
        private String name;
        private String username;
        @SerializedName("company_id")
        private Long companyId;
        @SerializedName("is_admin")
        private Boolean admin;
        /**
         * Up to 14: {current_company: [id, name], allowed_companies: [[id, name], ...]}; from 15:
         * {current_company: id, allowed_companies: {"id": {id, name, ...}}}; false when the user
         * has a single company on some versions.
         */
        @SerializedName("user_companies")
        private Object userCompanies;

        public Long getUid() {
            return uid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public HashMap<String, Object> getUserContext() {
            return userContext;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }

        public Long getCompanyId() {
            return companyId;
        }

        /**
         * A missing or null is_admin reads as false.
         */
        public boolean isAdmin() {
            return Boolean.TRUE.equals(admin);
        }

        /**
         * Returns the raw Gson value, so callers must test its type: a Map for either object
         * shape, Boolean false, or null. Ids arrive as Double, e.g. 3 as 3.0.
         */
        public Object getUserCompanies() {
            return userCompanies;
        }
    }
}
