/*
 * Holds one shared Gson instance with custom adapters for JsonValueMap, Integer and
 * TicketHeaderContent, plus a null check that treats a Java null and JsonNull alike.
 */
package de.rendavia.mticket.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import de.rendavia.mticket.gson.TicketHeaderContentAdapter;
import de.rendavia.mticket.model.JsonValueMap;
import de.rendavia.mticket.model.ticket.TicketHeaderContent;
import de.rendavia.mticket.response.IntegerSerializer;
import de.rendavia.mticket.response.JsonValueMapTypeAdapter;

public class GsonUtils {

    /**
     * Built once at class load; every getGson caller shares this configuration.
     */
    private static Gson GSON = new GsonBuilder()
            .registerTypeAdapter(JsonValueMap.class, new JsonValueMapTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerSerializer())
            .registerTypeAdapter(TicketHeaderContent.class, new TicketHeaderContentAdapter())
            .create();

    public static Gson getGson() {
        return GSON;
    }

    public static boolean isNull(JsonElement element) {
        return (element == null) || element.isJsonNull();
    }
}
