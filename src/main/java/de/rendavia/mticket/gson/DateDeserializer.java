/*
 * Converts JSON values into java.util.Date for Gson. A string is parsed with a fixed
 * English-locale pattern and a number is read as epoch milliseconds. Any other value becomes null.
 * A string that does not match the pattern is logged and also yields null instead of raising an
 * exception.
 */
package de.rendavia.mticket.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.LogCat;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
    private static final String TAG = "a";
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormat dateFormat;

    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        return parseDate(element);
    }

    public DateDeserializer() {
        this(DEFAULT_PATTERN);
    }

    private DateDeserializer(String pattern) {
        // Locale.ENGLISH keeps parsing independent of the device locale for any pattern that
        // contains names.
        this.dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    private Date parseDate(JsonElement element) throws JsonParseException {
        try {
            if (element.isJsonPrimitive()) {
                JsonPrimitive p = element.getAsJsonPrimitive();
                if (p.isString()) {
                    return dateFormat.parse(p.getAsString());
                } else if (p.isNumber()) {
                    // Numbers are milliseconds since the epoch, so 1000 gives one second after it.
                    return new Date(p.getAsLong());
                }
            }
            // JSON null, objects, arrays and boolean primitives all fall through to null.
            return null;
        } catch (ParseException e) {
            LogCat.e(TAG, "deserialize " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
