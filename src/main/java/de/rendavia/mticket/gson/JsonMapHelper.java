/*
 * Turns a Gson JsonObject tree into plain Java maps and lists. Strings, booleans and numbers
 * become String, Boolean and Number values. Nested objects are handed to the shared Gson instance
 * to build a JsonValueMap. Arrays are converted recursively into lists by the same rules. JSON
 * null members and null array elements are dropped rather than stored.
 */
package de.rendavia.mticket.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.JsonValueMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonMapHelper {

    @Deprecated
    private static HashMap<String, Object> toMap(JsonObject json) {
        return fillMap(json, new HashMap<String, Object>());
    }

    /**
     * Adds into the caller's map and returns it, so keys already in dest are overwritten and other
     * entries are kept; for example, {"a":1,"b":[true,"x"]} puts a -> 1 and b -> [true, "x"].
     */
    public static <T extends Map<String, Object>> T fillMap(JsonObject json, T dest) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                JsonPrimitive p = entry.getValue().getAsJsonPrimitive();
                if (p.isString()) {
                    dest.put(entry.getKey(), p.getAsString());
                } else if (p.isBoolean()) {
                    dest.put(entry.getKey(), p.getAsBoolean());
                } else if (p.isNumber()) {
                    // The Number is stored as Gson gives it, with no narrowing to int or double.
                    dest.put(entry.getKey(), p.getAsNumber());
                }
            } else if (entry.getValue().isJsonObject()) {
                // How nested objects are mapped depends on whatever adapters the shared Gson has
                // for JsonValueMap.
                dest.put(entry.getKey(),
                        GsonUtils.getGson().fromJson(entry.getValue(), JsonValueMap.class));
            } else if (entry.getValue().isJsonArray()) {
                dest.put(entry.getKey(), toList(entry.getValue().getAsJsonArray()));
            }
        }
        return dest;
    }

    private static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<>();
        for (JsonElement element : array) {
            if (element.isJsonPrimitive()) {
                JsonPrimitive p = element.getAsJsonPrimitive();
                if (p.isString()) {
                    list.add(element.getAsString());
                } else if (p.isBoolean()) {
                    list.add(element.getAsBoolean());
                } else if (p.isNumber()) {
                    list.add(element.getAsNumber());
                }
            } else if (element.isJsonObject()) {
                list.add(GsonUtils.getGson().fromJson(element, JsonValueMap.class));
            } else if (element.isJsonArray()) {
                // Nested arrays recurse, so [[1],[2]] becomes a list of two one-element lists.
                list.add(toList(element.getAsJsonArray()));
            }
        }
        return list;
    }

}
