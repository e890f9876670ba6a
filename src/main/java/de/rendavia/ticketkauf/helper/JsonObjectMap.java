/*
 * Presents a Gson JsonObject as a raw java.util.Map whose values are plain Java objects. Writes go
 * through toJsonElement, which turns numbers, booleans, characters, strings, Lists and Maps into
 * Gson elements, recursing into Lists and Maps. Reads go through fromJsonElement: nested JSON
 * objects come back as JsonObjectMap views over the same nested object, and arrays come back as
 * ArrayList copies. entrySet builds a fresh set of JsonEntryWrapper entries on each call, and
 * keySet, values, containsValue and clear are all built on top of it. The constructor is private,
 * and in this class only fromJsonElement creates instances.
 */
package de.rendavia.ticketkauf.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper-class over {@link JsonObject}, which allows use as a {@link Map} of
 * key-value Objects.
 */
public final class JsonObjectMap implements Map {
    /**
     * Backing object; every read and write goes straight to it, so changes made through this map
     * show up in the wrapped JsonObject and the reverse.
     */
    private JsonObject json;

    /**
     * The key is cast to String, so a key of any other type throws ClassCastException; the return
     * value is the value just stored, as putValue returns it.
     */
    public final Object put(Object key, Object value) {
        return putValue((String) key, value);
    }

    /**
     * Constructor, which takes underlying {@link JsonObject} instance.
     */
    private JsonObjectMap(JsonObject jsonObject) {
        this.json = jsonObject;
    }

    public final boolean containsKey(Object obj) {
        // Keys are matched through toString(), so a null key throws NullPointerException.
        return this.json.has(obj.toString());
    }

    public final Set<Entry<String, Object>> entrySet() {
        // Each wrapper holds a Gson entry, so setValue on a returned entry writes through to the
        // JsonObject.
        return new JsonEntrySet(this.json.entrySet());
    }

    public final boolean containsValue(Object obj) {
        for (Entry value : entrySet()) {
            if (value.getValue().equals(obj)) {
                return true;
            }
        }
        return false;
    }

    public final void clear() {
        // keySet returns a separate HashSet copy, so removing members from the JsonObject while
        // iterating does not touch the collection being iterated.
        for (String remove : keySet()) {
            this.json.remove(remove);
        }
    }

    public final Object get(Object obj) {
        // An absent key yields null without reaching fromJsonElement.
        if (containsKey(obj)) {
            return fromJsonElement(this.json.get(obj.toString()));
        }
        return null;
    }

    public final boolean isEmpty() {
        return size() == 0;
    }

    public final Set<String> keySet() {
        // The copy is unordered and detached: adding to or removing from it does not change the
        // map.
        Set hashSet = new HashSet();
        for (Entry key : entrySet()) {
            hashSet.add(key.getKey());
        }
        return hashSet;
    }

    private Object putValue(String key, Object value) {
        // toJsonElement gives null for null and for unsupported types; Gson's add stores that as
        // JSON null, and get then returns null for that key.
        this.json.add(key, toJsonElement(value));
        return value;
    }

    public final void putAll(Map map) {
        // Every key in the source map must be a String, or the cast throws ClassCastException.
        for (Entry entry : (Set<Entry>) map.entrySet()) {
            putValue((String) entry.getKey(), entry.getValue());
        }
    }

    public final Object remove(Object obj) {
        // Returns the removed Gson JsonElement as it is, not a value converted through
        // fromJsonElement.
        return this.json.remove(obj.toString());
    }

    public final int size() {
        // Counts the members directly, without building wrapper entries.
        return this.json.entrySet().size();
    }

    public final Collection<Object> values() {
        // Order follows the HashSet from entrySet, so it need not match the member order of the
        // JSON object.
        Collection linkedList = new LinkedList();
        for (Entry value : entrySet()) {
            linkedList.add(value.getValue());
        }
        return linkedList;
    }

    /**
     * Map contents to {@link JsonElement} instance.
     */
    private static final JsonElement toJsonElement(Object obj) {
        // Gson's JsonPrimitive keeps a Character as a one-character string, so it is read back as
        // a String.
        if (obj instanceof Number || obj instanceof Boolean || obj instanceof Character) {
            if (obj instanceof Number) {
                return new JsonPrimitive((Number) obj);
            }
            if (obj instanceof Boolean) {
                return new JsonPrimitive((Boolean) obj);
            }
            if (obj instanceof Character) {
                return new JsonPrimitive((Character) obj);
            }
        } else if (obj instanceof String) {
            return new JsonPrimitive((String) obj);
        } else {
            Iterator it;
            // List elements are converted recursively, so nested Lists and Maps become nested
            // arrays and objects.
            if (obj instanceof List) {
                JsonArray jsonArray = new JsonArray();
                it = ((List) obj).iterator();
                while (it.hasNext()) {
                    jsonArray.add(toJsonElement(it.next()));
                }
                return jsonArray;
            } else if (obj instanceof Map) {
                // Map keys become member names through toString(); values are converted
                // recursively.
                JsonObject jsonObject = new JsonObject();
                it = ((Map) obj).entrySet().iterator();
                while (it.hasNext()) {
                    Entry entry = (Entry) it.next();
                    jsonObject.add(entry.getKey().toString(), toJsonElement(entry.getValue()));
                }
                return jsonObject;
            }
        }
        // Reached for null and for any type not handled above, including non-List collections and
        // arrays.
        return null;
    }

    /**
     * Map contents from {@link JsonElement} instance.
     */
    private static final Object fromJsonElement(JsonElement jsonElement) {
        Object result = null;
        // Booleans are checked first, then strings, then numbers; numbers come back as a Number
        // from Gson and not as their original boxed type.
        if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive asJsonPrimitive = jsonElement.getAsJsonPrimitive();
            if (asJsonPrimitive.isBoolean()) {
                result = asJsonPrimitive.getAsBoolean();
            } else if (asJsonPrimitive.isString()) {
                result = asJsonPrimitive.getAsString();
            } else if (asJsonPrimitive.isNumber()) {
                result = asJsonPrimitive.getAsNumber();
            }
        } else if (jsonElement.isJsonObject()) {
            // The nested object is wrapped, not copied, so changes through the returned map alter
            // this map's JSON.
            result = new JsonObjectMap(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            // Arrays, unlike objects, are copied into a new ArrayList, so changing the list does
            // not change the JSON.
            ArrayList list = new ArrayList();
            result = list;
            Iterator it = jsonElement.getAsJsonArray().iterator();
            while (it.hasNext()) {
                list.add(fromJsonElement((JsonElement) it.next()));
            }
        }
        // JSON null, and anything not matched above, gives null.
        return result;
    }

    public final String toString() {
        // Output is Gson's compact JSON text of the backing object.
        return this.json.toString();
    }

    /**
     * Wrapper class handling concrete Map.Entry types before interfacing
     * them back to the open world.
     */
    static final class JsonEntryWrapper implements Entry {
        /**
         * Gson's own entry, with the raw JsonElement as its value.
         */
        private final Entry<String, JsonElement> entry;

        public final Object getKey() {
            return this.entry.getKey();
        }

        public JsonEntryWrapper(Entry<String, JsonElement> entry) {
            this.entry = entry;
        }

        private String keyString() {
            return this.entry.getKey();
        }

        public final Object getValue() {
            // Converted on each call, so a nested object yields a new JsonObjectMap every time.
            return JsonObjectMap.fromJsonElement(this.entry.getValue());
        }

        public final Object setValue(Object obj) {
            // Returns the previous raw JsonElement, not a converted value.
            return this.entry.setValue(JsonObjectMap.toJsonElement(obj));
        }
    }

    /**
     * Set of entries wrapping the underlying JSON entries.
     */
    public static final class JsonEntrySet extends HashSet<Entry<String, Object>> {
        private static final long VERSION = 3320734207899273327L;

        public JsonEntrySet(Collection<Entry<String, JsonElement>> collection) {
            populate(collection);
        }

        private void populate(Collection<Entry<String, JsonElement>> collection) {
            // Wrappers keep Object identity for equals and hashCode, so each source entry becomes
            // its own element in the set.
            clear();
            for (Entry entry : collection) {
                add(new JsonEntryWrapper(entry));
            }
        }
    }
}
