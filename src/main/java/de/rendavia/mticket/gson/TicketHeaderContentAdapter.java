/*
 * Gson deserializer that turns a ticket header content object into the subclass named by its
 * "type" string. Most types are handed back to the calling context with their concrete class.
 * "inherit" becomes a new inheritance marker without reading any other field. "animated_image" is
 * parsed by a separate Gson built on the spot, so that its animation parameters pass through
 * TicketHeaderAnimationParamsAdapter. Unknown or missing types and non-object input give null. A
 * private static helper repeats the same mapping.
 */
package de.rendavia.mticket.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParams;
import de.rendavia.mticket.model.ticket.TicketHeaderContent;
import de.rendavia.mticket.model.ticket.TicketHeaderContentAnalogClock;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountDown;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountUp;
import de.rendavia.mticket.model.ticket.TicketHeaderContentGradient;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImage;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImageAnimated;
import de.rendavia.mticket.model.ticket.TicketHeaderContentInheritance;
import de.rendavia.mticket.model.ticket.TicketHeaderContentSecurityDots;
import de.rendavia.mticket.model.ticket.TicketHeaderContentText;

import java.lang.reflect.Type;

public final class TicketHeaderContentAdapter implements JsonDeserializer<TicketHeaderContent> {

    @Override
    public final TicketHeaderContent deserialize(
            final JsonElement json, final Type type,
            final JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject content = json.getAsJsonObject();
            // A type given as an object or array fails this check and falls through to null
            // instead of throwing.
            if (content.has("type") && content.get("type").isJsonPrimitive()) {
                String contentType = content.get("type").getAsString();
                // Comparisons are exact and case-sensitive, so "Text" or "IMAGE" match nothing and
                // end in null.
                if (contentType.equals("inherit")) {
                    // None of the other members are read for inheritance; any extra fields in the
                    // JSON are ignored.
                    return new TicketHeaderContentInheritance();
                } else if (contentType.equals("text")) {
                    // Requesting the concrete class keeps an adapter bound to TicketHeaderContent
                    // itself from being chosen again for this element, while the calling Gson's
                    // other adapters still apply to its fields.
                    return context.deserialize(json, TicketHeaderContentText.class);
                } else if (contentType.equals("color")) {
                    return context.deserialize(json, TicketHeaderContentColor.class);
                } else if (contentType.equals("gradient_color")) {
                    return context.deserialize(json, TicketHeaderContentGradient.class);
                } else if (contentType.equals("analog_clock")) {
                    return context.deserialize(json, TicketHeaderContentAnalogClock.class);
                } else if (contentType.equals("image")) {
                    return context.deserialize(json, TicketHeaderContentImage.class);
                } else if (contentType.equals("animated_image")) {
                    // Register a custom TypeAdapter, since both TicketHeaderAnimationParamsLinear
                    // and TicketHeaderAnimationParamsCircular are derived from
                    // TicketHeaderAnimationParams
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(TicketHeaderAnimationParams.class,
                                    new TicketHeaderAnimationParamsAdapter())
                            .create();
                    // This Gson knows only the animation adapter, so adapters registered on the
                    // calling Gson are not used for any field inside animated image content.
                    return gson.fromJson(json, TicketHeaderContentImageAnimated.class);
                } else if (contentType.equals("countdown_security_method")) {
                    return context.deserialize(json, TicketHeaderContentCountDown.class);
                } else if (contentType.equals("countup_security_method")) {
                    return context.deserialize(json, TicketHeaderContentCountUp.class);
                } else if (contentType.equals("security_dots")) {
                    // A type not listed in this chain reaches the null return below, so a new
                    // content type needs a branch here and the same branch in deserializeContent.
                    return context.deserialize(json, TicketHeaderContentSecurityDots.class);
                }
            }
        }
        // Gson stores this null in the field being read, so unrecognised header content appears as
        // a null field rather than a parse error.
        return null;
    }

    /**
     * Mirrors deserialize branch for branch; when a type is added, renamed or removed, both chains
     * have to change together or the two entry points will disagree.
     */
    private static TicketHeaderContent deserializeContent(final JsonElement json, final JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject content = json.getAsJsonObject();
            if (content.has("type") && content.get("type").isJsonPrimitive()) {
                String contentType = content.get("type").getAsString();
                if (contentType.equals("inherit")) {
                    return new TicketHeaderContentInheritance();
                } else if (contentType.equals("text")) {
                    return context.deserialize(json, TicketHeaderContentText.class);
                } else if (contentType.equals("color")) {
                    return context.deserialize(json, TicketHeaderContentColor.class);
                } else if (contentType.equals("gradient_color")) {
                    return context.deserialize(json, TicketHeaderContentGradient.class);
                } else if (contentType.equals("analog_clock")) {
                    return context.deserialize(json, TicketHeaderContentAnalogClock.class);
                } else if (contentType.equals("image")) {
                    return context.deserialize(json, TicketHeaderContentImage.class);
                } else if (contentType.equals("animated_image")) {
                    // Register a custom TypeAdapter, since both TicketHeaderAnimationParamsLinear
                    // and TicketHeaderAnimationParamsCircular are derived from
                    // TicketHeaderAnimationParams
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(TicketHeaderAnimationParams.class,
                                    new TicketHeaderAnimationParamsAdapter())
                            .create();
                    // As in deserialize, only the animation params adapter is active here, not the
                    // adapters of the context passed in.
                    return gson.fromJson(json, TicketHeaderContentImageAnimated.class);
                } else if (contentType.equals("countdown_security_method")) {
                    return context.deserialize(json, TicketHeaderContentCountDown.class);
                } else if (contentType.equals("countup_security_method")) {
                    return context.deserialize(json, TicketHeaderContentCountUp.class);
                } else if (contentType.equals("security_dots")) {
                    return context.deserialize(json, TicketHeaderContentSecurityDots.class);
                }
            }
        }
        return null;
    }

}
