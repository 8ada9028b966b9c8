/*
 * Gson deserializer that reads the "type" field of a JSON object, maps it to a ClientActionType
 * and deserializes the same JSON into the matching action subclass. After that it stores the raw
 * JSON text on the result with setJsonData. Input that is null or not a JSON object produces null.
 */
package com.bririzo.merp.model.action;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bririzo.merp.model.action.client.ClientAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.server.ServerAction;
import com.bririzo.merp.model.action.url.UrlAction;
import com.bririzo.merp.model.action.window.CloseWindowAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.response.model.ErpAction;

import java.lang.reflect.Type;

/**
 * Type adapter that will use polymorphism to return proper action type for action
 */
public class BaseActionTypeAdapter implements JsonDeserializer<BaseAction> {

    @Override
    public BaseAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        BaseAction result = null;

        if (json != null && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // Without a "type" key there is nothing to choose a subclass by, so null is returned
            // instead of a BaseAction.
            if (object.get("type") == null) {
                return null;
            }

            // Unrecognised type strings map to UNKNOWN and fall through to the default branch.
            ClientActionType type = ClientActionType.getAction(object.get("type").getAsString());

            // Both report type strings give a PrintAction; CUSTOM_REPORT, WIZARD, URL,
            // GENERIC_MERP_ACTION and UNKNOWN all fall to the default branch and become ErpAction.
            switch (type) {
                case XML_REPORT:
                case REPORT_ODOO_11:
                    result = context.deserialize(json, PrintAction.class);
                    break;
                case CLIENT:
                    result = context.deserialize(json, ClientAction.class);
                    break;
                case WINDOW:
                    result = context.deserialize(json, WindowAction.class);
                    break;
                case CLOSE_WINDOW:
                    result = context.deserialize(json, CloseWindowAction.class);
                    break;
                case ACT_URL:
                    result = context.deserialize(json, UrlAction.class);
                    break;
                case SERVER:
                    result = context.deserialize(json, ServerAction.class);
                    break;
                default:
                    result = context.deserialize(json, ErpAction.class);
                    break;
            }
            // Keeps the full JSON so fields that the chosen subclass does not map are still
            // available.
            result.setJsonData( json.toString() );
        }
        return result;
    }
}
