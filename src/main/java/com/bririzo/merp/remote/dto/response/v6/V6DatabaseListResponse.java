/*
 * Wraps a v6 database-list reply in ErpGenericResponse; the result object carries the database
 * names under the JSON key db_list.
 */
package com.bririzo.merp.remote.dto.response.v6;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class V6DatabaseListResponse extends ErpGenericResponse<V6DatabaseListResponse.DatabaseListResponse> {

    public static class DatabaseListResponse implements Serializable {

        /**
         * Gson maps the JSON key db_list here and leaves the list null if the key is absent.
         */
        @SerializedName("db_list")
        private ArrayList<String> dbList;

        public ArrayList<String> getDbList() {
            return dbList;
        }

        public void setDbList(ArrayList<String> dbList) {
            this.dbList = dbList;
        }
    }
}
