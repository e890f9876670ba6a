/*
 * Gson deserializer that chooses the concrete animation-parameters subclass from the JSON "type"
 * field. "linear" and "circular" are handed back to the context with the matching subclass. Any
 * other type, a missing or non-primitive type, or a non-object element yields null. The private
 * static helper carries the same dispatch as a standalone function taking the element and context.
 */
package de.rendavia.mticket.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParams;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsLinear;

import java.lang.reflect.Type;

public final class TicketHeaderAnimationParamsAdapter implements JsonDeserializer<TicketHeaderAnimationParams> {

    @Override
    public final TicketHeaderAnimationParams deserialize(
            final JsonElement element, final Type unused, final JsonDeserializationContext context)
            throws JsonParseException {
        if (element.isJsonObject()) {
            JsonObject json = element.getAsJsonObject();
            if (json.has("type") && json.get("type").isJsonPrimitive()) {
                // getAsString also accepts number or boolean primitives and returns their text, so
                // a type of 1 becomes "1", matches neither name and leads to null.
                String type = json.get("type").getAsString();
                if (type.equals("linear")) {
                    // Asking for the concrete subclass rather than the base type means this
                    // adapter, bound to the base type, is not chosen again for the same element.
                    return context.deserialize(
                            element, TicketHeaderAnimationParamsLinear.class);
                } else if (type.equals("circular")) {
                    return context.deserialize(
                            element, TicketHeaderAnimationParamsCircular.class);
                }
            }
        }
        // Gson stores this null in the field being read, so an unknown type leaves the field empty
        // instead of failing the parse.
        return null;
    }

    private static TicketHeaderAnimationParams deserializeParams(final JsonElement element, final JsonDeserializationContext context)
            throws JsonParseException {
        if (element.isJsonObject()) {
            JsonObject json = element.getAsJsonObject();
            if (json.has("type") && json.get("type").isJsonPrimitive()) {
                String type = json.get("type").getAsString();
                // Matching is exact and case-sensitive, so "Linear" returns null.
                if (type.equals("linear")) {
                    return context.deserialize(
                            element, TicketHeaderAnimationParamsLinear.class);
                } else if (type.equals("circular")) {
                    return context.deserialize(
                            element, TicketHeaderAnimationParamsCircular.class);
                }
            }
        }
        return null;
    }
}
