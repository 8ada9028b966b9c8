/*
 * Maps a v6 response's "action" list to objects. Each entry arrives as a JSON array of id, type
 * and action payload. ActionInfoAdapter turns that positional array into a V6ActionInfo and hands
 * the payload to Gson's context to build a BaseAction.
 */
package com.bririzo.merp.remote.dto.response.v6;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.bririzo.merp.model.action.BaseAction;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class V6ActionHolder implements Serializable {

    /**
     * Holds one V6ActionInfo per inner array of the JSON "action" list.
     */
    private List<V6ActionInfo> action;

    public List<V6ActionInfo> getAction() {
        return action;
    }

    public void setAction(List<V6ActionInfo> action) {
        this.action = action;
    }


    public static class ActionInfoAdapter implements JsonDeserializer<V6ActionHolder.V6ActionInfo> {

        @Override
        public V6ActionHolder.V6ActionInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            V6ActionInfo info = null;

            // A null or non-array element yields null rather than an exception, so the list can
            // contain null entries.
            if (json == null || !json.isJsonArray()) {
                return null;
            }

            info = new V6ActionInfo();
            JsonArray ar = json.getAsJsonArray();
            // With fewer than three items the result is an empty V6ActionInfo whose id, type and
            // action are all null, and items past index 2 are ignored. For example, [1, "x",
            // {...}] gives id 1 and type "x", and the object becomes a BaseAction.
            if (ar.size() > 2) {
                info.setId(ar.get(0).getAsLong());
                info.setType(ar.get(1).getAsString());
                info.setAction(context.deserialize(ar.get(2), BaseAction.class));
            }
            return info;
        }
    }

    /**
     * V6 response have this action info format:
     * {
     * "action": [
     * [
     * 1, //id
     * "ir.values",    //type
     * {...}           //action info
     * ]
     * ]
     * }
     *
     */
    public static class V6ActionInfo implements Serializable {

        private Long id;
        private String type;
        private BaseAction action;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public BaseAction getAction() {
            return action;
        }

        public void setAction(BaseAction action) {
            this.action = action;
        }
    }
}
