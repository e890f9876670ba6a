/*
 * Null-returning accessors for typed fields of a Gson JsonObject. Each getter returns the value
 * only when the field exists and has the expected JSON type, and null otherwise, so callers test
 * for null instead of catching exceptions. A shallow object copy is also provided.
 */
package de.rendavia.mticket.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonHelper {

    public static String getString(JsonObject obj, String field) {
        if (obj.has(field) && obj.get(field).isJsonPrimitive()) {
            JsonPrimitive p = obj.getAsJsonPrimitive(field);
            if (p.isString()) {
                return p.getAsString();
            }
        }
        return null;
    }

    public static Integer getInt(JsonObject obj, String field) {
        if (obj.has(field) && obj.get(field).isJsonPrimitive()) {
            JsonPrimitive p = obj.getAsJsonPrimitive(field);
            if (p.isNumber()) {
                // Goes through Number.intValue, so a fractional value such as 3.7 yields 3.
                return p.getAsInt();
            }
        }
        return null;
    }

    public static Boolean getBoolean(JsonObject obj, String field) {
        if (obj.has(field) && obj.get(field).isJsonPrimitive()) {
            JsonPrimitive p = obj.getAsJsonPrimitive(field);
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
        }
        return null;
    }

    public static List<String> getStringArray(JsonObject obj, String field) {
        // Stays null until the first string element is found. A missing field, an empty array or
        // an array without strings therefore returns null rather than an empty list, and
        // non-string elements are skipped.
        List<String> result = null;
        if (obj.has(field) && obj.get(field).isJsonArray()) {
            JsonArray ja = obj.get(field).getAsJsonArray();
            for (int i = 0; i < ja.size(); ++i) {
                if (ja.get(i).isJsonPrimitive()) {
                    JsonPrimitive p = ja.get(i).getAsJsonPrimitive();
                    if (p.isString()) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(p.getAsString());
                    }
                }
            }
        }
        return result;
    }

    public static JsonObject clone(JsonObject src) {
        JsonObject dest = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : src.entrySet()) {
            // Shallow copy: the entry set is new, but nested objects and arrays are the same
            // instances as in src, so changing them inside one object shows up in the other.
            dest.add(entry.getKey(), entry.getValue());
        }
        return dest;
    }

}
