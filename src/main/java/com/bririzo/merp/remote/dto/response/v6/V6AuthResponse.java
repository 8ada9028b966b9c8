/*
 * Binds the v6 authenticate result through ErpGenericResponse's result field, typed as
 * V6AuthResult. The v7 answer copies these fields so callers see one shape.
 */
package com.bririzo.merp.remote.dto.response.v6;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Answer of a v6 /web/session/authenticate: session id, uid, the user's context and login.
 */
public class V6AuthResponse extends ErpGenericResponse<V6AuthResponse.V6AuthResult> {

    public static class V6AuthResult implements Serializable {
        @SerializedName("session_id")
        private String sessionId;
        /**
         * Boxed, so a missing uid reads as null rather than 0.
         */
        private Long uid;
        /**
         * Bound by field name, whereas the v7 answer names the same map user_context.
         */
        private HashMap<String, Object> context;
        private String username;

        public String getSessionId() {
            return sessionId;
        }

        public Long getUid() {
            return uid;
        }

        public HashMap<String, Object> getContext() {
            return context;
        }

        public String getUsername() {
            return username;
        }
    }
}
