/*
 * Builds a Toolbar from the view definition's toolbar object. Both arrays are optional: a missing
 * or non-array key leaves that list empty. Each entry is passed back to the Gson context as a
 * BaseAction, so the adapter registered for BaseAction chooses the concrete action class.
 */
package com.bririzo.merp.model.toolbar;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bririzo.merp.model.action.BaseAction;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads {"print": [...], "action": [...]} into a Toolbar, each entry as its own action kind. Any
 * other value (false, a list) gives null.
 */
public class ToolbarTypeAdapter implements JsonDeserializer<Toolbar> {

    @Override
    public Toolbar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        Toolbar toolbar = new Toolbar();
        // The lists are filled through the getters, which return the Toolbar's own final lists.
        addActions(object.get("print"), toolbar.getPrint(), context);
        addActions(object.get("action"), toolbar.getActions(), context);
        return toolbar;
    }

    private static void addActions(JsonElement array, List<BaseAction> target, JsonDeserializationContext context) {
        if (array == null || !array.isJsonArray()) {
            return;
        }
        for (JsonElement item : array.getAsJsonArray()) {
            // A null result, such as one from a JSON null entry, is skipped, so one empty entry
            // does not add a null to the menu.
            BaseAction action = context.deserialize(item, BaseAction.class);
            if (action != null) {
                target.add(action);
            }
        }
    }
}
