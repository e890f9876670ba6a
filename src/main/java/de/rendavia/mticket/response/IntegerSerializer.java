/*
 * Serializes Integer values as JSON number primitives, for registration on a Gson instance that
 * writes Integer fields.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class IntegerSerializer implements JsonSerializer<Integer> {
    @Override
    public final JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
