/*
 * Builds one shared Gson instance that reads loosely typed ERP JSON replies into the app's model
 * types and writes ids, records and to-many operations back in the server's shape. getGson creates
 * the instance on its first call, registers the nested adapters below and caches it in a static
 * field for every later call. Most readers follow one convention: a JSON false where an object,
 * string or id was expected becomes null, and unreadable numbers fall back to 0. Record-like types
 * all pass through the HashMap<String, Object> deserializer, whose untyped numbers come back as
 * Long or Double under the policy set in getGson.
 */
package com.bririzo.merp.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.BaseActionTypeAdapter;
import com.bririzo.merp.model.action.ErpActionWrapper;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCutLinkOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.model.odoo.Attachment;
import com.bririzo.merp.model.toolbar.Toolbar;
import com.bririzo.merp.model.toolbar.ToolbarTypeAdapter;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpRecordResponse;
import com.bririzo.merp.remote.dto.response.model.BasePair;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpWarning;
import com.bririzo.merp.remote.dto.response.model.StringPair;
import com.bririzo.merp.remote.dto.response.v6.V6ActionHolder;
import com.bririzo.merp.remote.dto.response.v6.model.Languages;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.ui.warehouse.model.PickingPrintFile;
import com.bririzo.merp.ui.warehouse.model.ProductQuantityChange;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.TransferItem;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GsonHelper {

    /**
     * Null until the first getGson call, then reused by every caller.
     */
    private static Gson GSON_INSTANCE;

    /**
     * Every caller gets the same instance, so these registrations apply to all JSON handled
     * through this helper.
     */
    public static Gson getGson() {
        if (GSON_INSTANCE == null) {
            GsonBuilder builder = new GsonBuilder();

            // These four override Gson's built-in handling for fields declared as boxed Boolean,
            // Long, Integer or String in every model; primitive boolean, long and int fields are
            // not affected.
            builder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
            builder.registerTypeAdapter(Long.class, new LongTypeAdapter());
            builder.registerTypeAdapter(Integer.class, new IntTypeAdapter());
            builder.registerTypeAdapter(String.class, new StringTypeAdapter());
            builder.registerTypeAdapter(StringPair.class, new ErpSelectionAdapter());
            builder.registerTypeAdapter(ErpIdPair.class, new Erp2OneSelectionAdapter());
            builder.registerTypeAdapter(Languages.Language.class, new Languages.LanguageAdapter());
            builder.registerTypeAdapter(V6ActionHolder.V6ActionInfo.class, new V6ActionHolder.ActionInfoAdapter());

            // The TypeToken keeps the generic arguments, so this deserializer matches only targets
            // declared exactly as HashMap<String, Object>; the record adapters rebuild the same
            // token to route through it.
            Type mapStringObject = new TypeToken<HashMap<String, Object>>() { }.getType();
            builder.registerTypeAdapter(mapStringObject, new HashMapStringObjectDeserializer());

            // Matches only fields declared exactly as ArrayList<BasePair<Object,Object>>, i.e.
            // lists of [key, label] arrays.
            Type basePairList = new TypeToken<ArrayList<BasePair<Object,Object>>>() { }.getType();
            builder.registerTypeAdapter(basePairList, new BasePairListDeserializer());

            // All of these types share one serializer/deserializer: reading goes through the map
            // deserializer into an ErpRecord, and writing goes through toMap.
            builder.registerTypeAdapter(ErpRecord.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(Inventory.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(InventoryLine.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(PackOperation.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(ProductQuantityChange.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(StockProductionLot.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(StockPackOperationLot.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(SaleOrder.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(SaleOrderLine.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(ProductVariant.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(StockLocation.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(StockMove.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(StockPicking.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(StockPickingWave.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(PickingPrintFile.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(StockPickingType.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(TransferItem.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(Warehouse.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(Attachment.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(PackagingDetails.class, new ErpRecordTypeAdapter());
            builder.registerTypeAdapter(ErpAction.class, new ErpActionTypeAdapter());
            builder.registerTypeAdapter(ErpId.class, new ErpIdTypeAdapter());
            builder.registerTypeAdapter(Toolbar.class, new ToolbarTypeAdapter());
            builder.registerTypeAdapter(BaseAction.class, new BaseActionTypeAdapter());

            // registerTypeAdapter matches the exact class, not subclasses, so each concrete
            // operation class needs its own registration for the shared serializer to apply.
            builder.registerTypeAdapter(OE2ManyCreateOperation.class, new OE2ManyOperationTypeAdapter());
            builder.registerTypeAdapter(OE2ManyCutLinkOperation.class, new OE2ManyOperationTypeAdapter());
            builder.registerTypeAdapter(OE2ManyLinkOperation.class, new OE2ManyOperationTypeAdapter());
            builder.registerTypeAdapter(OE2ManyReplaceLinksOperation.class, new OE2ManyOperationTypeAdapter());
            builder.registerTypeAdapter(OE2ManyUpdateOperation.class, new OE2ManyOperationTypeAdapter());
            builder.registerTypeAdapter(OE2ManyDeleteOperation.class, new OE2ManyOperationTypeAdapter());
            builder.registerTypeAdapter(OE2ManyOperation.class, new OE2ManyOperationTypeAdapter());
            builder.registerTypeAdapter(ErpWarning.class, new ErpWarningTypeAdapter());
            // Response envelopes get dedicated readers that handle the result field apart from the
            // rest of the envelope.
            builder.registerTypeAdapter(ErpGenericResponse.class, new GenericTypeAdapter());
            builder.registerTypeAdapter(ErpRecordResponse.class, new RecordTypeAdapter());

            builder.disableHtmlEscaping();

            // LONG_OR_DOUBLE makes numbers read into Object or map values come back as Long when
            // they parse as integers, e.g. 42 -> 42L, and as Double otherwise, e.g. 1.5 -> 1.5,
            // instead of Gson's default of always Double.
            GSON_INSTANCE = builder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        }

        return GSON_INSTANCE;
    }

    /**
     * Accepts both JSON booleans and numeric flags: any non-zero number is true, e.g. 1 -> true, 0
     * -> false.
     */
    private static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Numbers must be checked first: getAsBoolean on a number parses its text, so 1
                // would otherwise read as false.
                if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
                    return json.getAsInt() != 0;
                }
                // A string primitive goes through Boolean.parseBoolean, so "true" in any letter
                // case is true and any other text is false.
                return json.getAsBoolean();
            } catch (Exception e) {
                // booleans may also come as numbers 1/0
                return json.getAsInt() != 0;
            }
        }
    }

    /**
     * Reads a two-item array [id, label] into an ErpIdPair; any non-array value, such as false,
     * gives null.
     */
    private static class Erp2OneSelectionAdapter implements JsonDeserializer<ErpIdPair> {

        @Override
        public ErpIdPair deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (element == null || !element.isJsonArray()) {
                return null;
            }

            ErpIdPair erpPair = new ErpIdPair();

            JsonArray array = element.getAsJsonArray();
            // An empty or one-item array yields an ErpIdPair with neither key nor value set here,
            // rather than null.
            if (array.size() <= 1) {
                return erpPair;
            }

            ErpId key = null;
            String value = null;
            try {
                // Numeric ids become long-backed ErpIds, e.g. [7, "Main"] -> key 7, and string ids
                // keep their text. A boolean first item matches neither branch, and an object,
                // array or null first item makes getAsJsonPrimitive throw into the catch; either
                // way the key stays null.
                JsonPrimitive primeKey = array.get(0).getAsJsonPrimitive();

                if (primeKey.isNumber()) {
                    key = ErpId.erpIdWithData(primeKey.getAsLong());
                } else if (primeKey.isString()) {
                    key = ErpId.erpIdWithData(primeKey.getAsString());
                }
            } catch (Exception e) {
                // expected... FALSE instead of null for empty key
            }

            // The label is read outside the try, so it is set even when the key could not be read.
            value = array.get(1).getAsString();

            erpPair.setKey(key);
            erpPair.setValue(value);

            return erpPair;
        }
    }

    /**
     * Same [key, label] shape as the reader above, but only a string key is kept, e.g. ["draft",
     * "Draft"] -> key "draft", while [3, "x"] -> key null with value "x".
     */
    private static class ErpSelectionAdapter implements JsonDeserializer<StringPair> {

        @Override
        public StringPair deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (element == null || !element.isJsonArray()) {
                return null;
            }

            StringPair erpPair = new StringPair();

            JsonArray array = element.getAsJsonArray();
            if (array.size() <= 1) {
                return erpPair;
            }

            String key = null;
            String value = null;

            try {
                JsonPrimitive primeKey = array.get(0).getAsJsonPrimitive();

                if (primeKey.isString()) {
                    key = primeKey.getAsString();
                }
            } catch (Exception e) {
                // expected... FALSE instead of null for empty key
            }

            value = array.get(1).getAsString();

            erpPair.setKey(key);
            erpPair.setValue(value);

            return erpPair;
        }
    }

    /**
     * Turns a JSON object into a HashMap, reading each value as Object so nested objects, arrays
     * and numbers get Gson's untyped handling (generic maps and lists, numbers as Long or Double).
     */
    private static class HashMapStringObjectDeserializer implements JsonDeserializer<HashMap<String, Object>> {

        @Override
        public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }

            // a boolean (false) instead of an object deserializes to null
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
                return null;
            }

            JsonObject jsonObject = json.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
            HashMap<String, Object> map = new HashMap<>();

            for (Map.Entry<String, JsonElement> entry : entrySet) {
                try {
                    // A value that fails to deserialize is logged and left out of the map, so one
                    // bad field does not drop the whole record.
                    Object value = context.deserialize(entry.getValue(), Object.class);
                    map.put(entry.getKey(), value);
                } catch (Exception e) {
                    Log.e("mERP", "Could not deserialize map.", e);
                }
            }
            return map;
        }
    }

    /**
     * Reads an array of [key, label] arrays into BasePair entries; a non-array input yields an
     * empty list and non-array items are skipped, so the result is never null.
     */
    private static class BasePairListDeserializer implements JsonDeserializer<ArrayList<BasePair<Object, Object>>> {

        @Override
        public ArrayList<BasePair<Object, Object>> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<BasePair<Object, Object>> result = new ArrayList<>();
            if (element != null && element.isJsonArray()) {
                for (JsonElement childElement : element.getAsJsonArray()) {
                    if (!childElement.isJsonArray()) {
                        continue;
                    }

                    JsonArray jsonArray = childElement.getAsJsonArray();
                    JsonPrimitive primeKey = jsonArray.get(0).getAsJsonPrimitive();
                    JsonPrimitive primeValue = jsonArray.get(1).getAsJsonPrimitive();

                    BasePair<Object, Object> basePair = new BasePair<>();

                    // The key keeps its JSON kind as Boolean, Long or String, e.g. [[1, "One"],
                    // [false, "None"]] -> keys 1L and false.
                    if (primeKey.isJsonNull()) {
                        basePair.mFirst = null;
                    } else if (primeKey.isBoolean()) {
                        basePair.mFirst = primeKey.getAsBoolean();
                    } else if (primeKey.isNumber()) {
                        basePair.mFirst = primeKey.getAsLong();
                    } else if (primeKey.isString()) {
                        basePair.mFirst = primeKey.getAsString();
                    }
                    // The label is always converted to text, so a numeric label 5 becomes "5".
                    basePair.mSecond = primeValue.getAsString();

                    result.add(basePair);
                }
            }
            return result;
        }
    }


    /**
     * Lenient String reader: false becomes null, an array is joined into lines, and other
     * primitives are taken as their text, e.g. 12 -> "12".
     */
    private static class StringTypeAdapter implements JsonDeserializer<String> {

        @Override
        public String deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

            if (element == null) {
                return null;
            }

            String value = null;

            try {
                // a boolean (false) instead of a string deserializes to null
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
                    return null;
                }

                // Only string items are kept and joined with newlines, e.g. ["a", 3, "b"] ->
                // "a\nb"; an array without strings gives the empty string, not null.
                if (element.isJsonArray()) {
                    StringBuilder builder = new StringBuilder();
                    JsonArray array = element.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement item = array.get(i);
                        if (!item.isJsonPrimitive() || !item.getAsJsonPrimitive().isString()) {
                            continue;
                        }

                        if (builder.length() > 0) {
                            builder.append("\n");
                        }

                        builder.append(item.getAsString());
                    }

                    value = builder.toString();
                } else {
                    // For a JSON object getAsString throws; the catch below leaves value null.
                    value = element.getAsString();
                }
            } catch (Throwable throwable) {
                // Parsing error
            }

            return value;
        }
    }

    /**
     * Anything that cannot be read as an int, such as the text "abc" or false, yields 0 rather
     * than null, so callers cannot tell a real 0 from a bad value.
     */
    private static class IntTypeAdapter implements JsonDeserializer<Integer> {

        @Override
        public Integer deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

            if (element == null) {
                return null;
            }

            int number = 0;
            try {
                number = element.getAsInt();

            } catch (Throwable ignored) {
                // error parsing
            }

            return number;
        }
    }

    /**
     * Same fallback as the int reader: unreadable input yields 0L instead of null.
     */
    private static class LongTypeAdapter implements JsonDeserializer<Long> {

        @Override
        public Long deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

            if (element == null) {
                return null;
            }

            long number = 0;
            try {
                number = element.getAsLong();
            } catch (Throwable ignored) {
                // error parsing
            }

            return number;
        }
    }

    /**
     * Reads ids sent as a number or a string into ErpId and writes them back, sending false for a
     * null or empty id.
     */
    private static class ErpIdTypeAdapter implements JsonDeserializer<ErpId>, JsonSerializer<ErpId> {

        @Override
        public ErpId deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (element == null) {
                return null;
            }

            try {
                // getAsJsonPrimitive throws for objects and arrays; the catch logs the error and
                // returns null.
                JsonPrimitive primeKey = element.getAsJsonPrimitive();

                // a boolean (false) instead of an id deserializes to null
                if (primeKey.isBoolean()) {
                    return null;
                }

                Object data = null;
                // Numbers become Long and strings keep their text, e.g. 15 -> 15L, "15" -> "15".
                if (primeKey.isNumber()) {
                    data = primeKey.getAsLong();
                }

                if (primeKey.isString()) {
                    data = primeKey.getAsString();
                }

                return ErpId.erpIdWithData(data);
            } catch (Throwable parseError) {
                Log.e("mERP", "Failed to parse ErpId", parseError);
                return null;
            }

        }

        @Override
        public JsonElement serialize(ErpId erpId, Type type, JsonSerializationContext context) {
            // missing or empty ids are sent as false
            final Boolean FALSE = false;

            if (erpId != null) {
                if (erpId.isEmptyId()) {
                    return context.serialize(FALSE);
                }

                Object data = erpId.getData();
                // String ids that parse as a long are sent as JSON numbers, e.g. "42" -> 42; other
                // text such as "abc" is logged and sent unchanged as a string.
                if (data instanceof String) {
                    try {
                        long numericValue = Long.parseLong((String) data);
                        data = numericValue;
                    } catch (NumberFormatException numberFormatException) {
                        Log.w("mERP", "was not converted to number :( " + data);
                    }
                }
                return context.serialize(data);
            } else {
                return context.serialize(FALSE);
            }
        }
    }

    /**
     * Record types are read through the map deserializer and written as the map returned by toMap.
     */
    private static class ErpRecordTypeAdapter implements JsonSerializer<ErpRecord>, JsonDeserializer<ErpRecord> {

        @Override
        public ErpRecord deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            Type mapStringObject = new TypeToken<HashMap<String, Object>>() { }.getType();
            // Going through the context picks up the HashMap<String, Object> deserializer from
            // getGson, so a false element and unreadable fields are handled there.
            HashMap<String, Object> map = context.deserialize(element, mapStringObject);

            return new ErpRecord(map);
        }

        @Override
        public JsonElement serialize(ErpRecord src, Type typeOfSrc, JsonSerializationContext context) {
            // Map values are written by their runtime class, so any ErpId or to-many operation
            // values in the map use the adapters registered above.
            Map<String, Object> data = src.toMap();
            return context.serialize(data);
        }

    }

    /**
     * Any primitive, such as false, gives null; an object is read as ErpActionWrapper.
     */
    private static class ErpActionTypeAdapter implements JsonDeserializer<ErpAction> {

        @Override
        public ErpAction deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonPrimitive()) {
                return null;
            } else {
                // Asking for ErpAction here would call this same adapter again; ErpActionWrapper
                // has no registration in getGson.
                return context.deserialize(json, ErpActionWrapper.class);
            }
        }

    }

    /**
     * Write-only: each to-many operation is replaced by the result of convertToOdooFormat, which
     * is then serialized with the same Gson.
     */
    private static class OE2ManyOperationTypeAdapter implements JsonSerializer<OE2ManyOperation> {

        @Override
        public JsonElement serialize(OE2ManyOperation src, Type typeOfSrc, JsonSerializationContext context) {
            if (src != null) {
                return context.serialize(src.convertToOdooFormat());
            }
            return null;
        }
    }

    /**
     * Builds an ErpWarning from an object's title and message; primitives such as false and arrays
     * give null, and a missing or non-primitive title or message is left unset.
     */
    private static class ErpWarningTypeAdapter implements JsonDeserializer<ErpWarning> {

        @Override
        public ErpWarning deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonPrimitive() || !json.isJsonObject()) {
                return null;
            }

            final JsonObject data = json.getAsJsonObject();
            final ErpWarning result = new ErpWarning();

            JsonElement title = data.get("title");
            if(title != null && title.isJsonPrimitive()){
                result.setTitle(title.getAsString());
            }

            JsonElement message = data.get("message");
            if(message != null && message.isJsonPrimitive()){
                result.setMessage(message.getAsString());
            }

            return result;
        }
    }

    /**
     * Reads the envelope fields into ErpBaseResponse and the result field into the type argument
     * of the requested ErpGenericResponse<T>.
     */
    private static class GenericTypeAdapter implements JsonDeserializer<ErpGenericResponse> {

        @Override
        public ErpGenericResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }

            JsonObject jsonObject = json.getAsJsonObject();

            //parse base info
            JsonElement resultJson = jsonObject.get("result");
            // Result is taken out before the base parse so that parse never sees it; note this
            // changes the JSON tree passed in.
            jsonObject.remove("result");

            ErpBaseResponse baseResponse = context.deserialize(jsonObject, ErpBaseResponse.class);
            ErpGenericResponse result = new ErpGenericResponse(baseResponse);

            // With a raw ErpGenericResponse type there is no type argument, and result is not
            // assigned here.
            if (type instanceof ParameterizedType) {
                //parse result data for generic class
                Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                if (types.length > 0) {
                    Type keyType = types[0];
                    // a boolean result is kept only when the expected type accepts a Boolean
                    if (resultJson != null && resultJson.isJsonPrimitive() && resultJson.getAsJsonPrimitive().isBoolean() ) {
                        boolean booleanValue = resultJson.getAsBoolean();
                        if (keyType instanceof Class && ((Class<?>) keyType).isAssignableFrom(Boolean.class)) {
                            result.result = booleanValue;
                        } else {
                            result.result = null;
                        }
                    } else {
                        // A missing result passes null to the context, which yields null.
                        Object objectResult = context.deserialize(resultJson, keyType);
                        result.result = objectResult;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Reads only the result object of a response into an ErpRecordResponse; the other envelope
     * fields are not read.
     */
    private static class RecordTypeAdapter implements JsonDeserializer<ErpRecordResponse> {

        @Override
        public ErpRecordResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }

            JsonObject jsonObject = json.getAsJsonObject();

            //parse result data
            JsonElement resultJson = jsonObject.get("result");

            Type mapStringObject = new TypeToken<HashMap<String, Object>>() { }.getType();
            // Routed through the map deserializer, so a false result leaves the record built from
            // a null map.
            HashMap<String, Object> record = context.deserialize(resultJson, mapStringObject);
            return new ErpRecordResponse(new ErpRecord(record));
        }
    }

}
