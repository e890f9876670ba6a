/*
 * Gson deserializer that copies the members of a JSON object into a new JsonValueMap through
 * JsonMapHelper.fillMap. Any element that is not an object, such as an array or a primitive,
 * yields null instead of an error, so callers must expect a missing map.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.gson.JsonMapHelper;
import de.rendavia.mticket.model.JsonValueMap;

import java.lang.reflect.Type;

/**
 * Reads a JSON object into a JsonValueMap; anything else gives null.
 */
public class JsonValueMapTypeAdapter implements JsonDeserializer<JsonValueMap> {

    @Override
    public JsonValueMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (!json.isJsonObject()) {
            return null;
        }
        return JsonMapHelper.fillMap(json.getAsJsonObject(), new JsonValueMap());
    }
}
