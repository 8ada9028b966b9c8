/*
 * Gson fills ErpResult from the answer's result: session_id and user_context are bound through
 * SerializedName, while db matches its field name.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Answer of /web/session/get_session_info.
 */
public class ErpSessionInfoResponse extends ErpBaseResponse {

    private ErpResult result;

    /**
     * Null when the answer has no result.
     */
    public ErpResult getResult() {
        return result;
    }

    public static class ErpResult implements Serializable {
        @SerializedName("session_id")
        private String sessionId;
        private String db;
        @SerializedName("user_context")
        private HashMap<String, Object> userContext;

        public String getSessionId() {
            return sessionId;
        }

        public String getDB() {
            return db;
        }

        public HashMap<String, Object> getUserContext() {
            return userContext;
        }
    }
}
