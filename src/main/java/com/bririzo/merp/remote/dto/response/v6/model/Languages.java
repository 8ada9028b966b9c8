/*
 * Gives the shape of a v6 language entry and a Gson deserializer that builds it from a two-element
 * array. The adapter takes effect only once it is registered for Language on the Gson instance. It
 * can set the private fields because both classes are nested in Languages.
 */
package com.bririzo.merp.remote.dto.response.v6.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Languages of a v6 server, each sent as a [code, name] array.
 */
public class Languages implements Serializable {

    public static class Language implements Serializable {
        private String code;
        private String name;
    }

    /**
     * Reads ["en_US", "English"] into code "en_US" and name "English"; anything else gives null.
     */
    public static class LanguageAdapter implements JsonDeserializer<Language> {

        @Override
        public Language deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A non-array or a one-element array gives null rather than an exception.
            if (json == null || !json.isJsonArray() || json.getAsJsonArray().size() < 2) {
                return null;
            }
            JsonArray array = json.getAsJsonArray();
            Language language = new Language();
            language.code = array.get(0).getAsString();
            language.name = array.get(1).getAsString();
            return language;
        }
    }
}
