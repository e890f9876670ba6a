package de.rendavia.mticket.response;

import de.rendavia.gson.JsonElement;
import de.rendavia.gson.JsonPrimitive;
import de.rendavia.gson.JsonSerializationContext;
import de.rendavia.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the Integer as a JSON number primitive with no further formatting.
 */
public final class IntegerSerializer implements JsonSerializer<Integer> {
    @Override
    public final JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
