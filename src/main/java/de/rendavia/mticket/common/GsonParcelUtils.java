/*
 * Flattens a Gson JsonElement tree into a Parcel and rebuilds it. writeToParcel writes an int type
 * tag for each node. The tag is followed by the node's value, or by a child count and then each
 * child in turn, with object children preceded by their key. readFromParcel reads the same
 * sequence back in the same order. The two sides must stay in step: any change to the tags or the
 * order on one side must be made on the other.
 */
package de.rendavia.mticket.common;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Set;

public class GsonParcelUtils {

    private static final int TYPE_NULL = 0;
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_BOOLEAN = 3;
    private static final int TYPE_ARRAY = 4;
    private static final int TYPE_OBJECT = 5;

    public static JsonElement readFromParcel(Parcel source) {
        JsonElement element = null;

        int type = source.readInt();
        switch (type) {
            case TYPE_NULL:
                element = JsonNull.INSTANCE;
                break;
            case TYPE_NUMBER:
                // Numbers travel as Serializable and are cast back to Number, keeping the concrete
                // class that was written.
                element = new JsonPrimitive((Number) source.readSerializable());
                break;
            case TYPE_STRING:
                element = new JsonPrimitive(source.readString());
                break;
            case TYPE_BOOLEAN:
                element = new JsonPrimitive(source.readInt() != 0);
                break;
            case TYPE_ARRAY:
                int arrayLength = source.readInt();
                JsonArray jsonArray = new JsonArray();
                // Counting down only makes the loop run arrayLength times. Children are read and
                // appended in the order they were written.
                for (int i = arrayLength - 1; i >= 0; i--) {
                    jsonArray.add(readFromParcel(source));
                }
                element = jsonArray;
                break;
            case TYPE_OBJECT:
                int objectLength = source.readInt();
                JsonObject jsonObject = new JsonObject();
                for (int i = objectLength - 1; i >= 0; i--) {
                    // Each entry is a key string followed by its value subtree, matching the
                    // writer.
                    jsonObject.add(source.readString(), readFromParcel(source));
                }
                element = jsonObject;
                break;
            default:
                // Any other tag means the reader is out of step with the data that writeToParcel
                // produced.
                throw new BadParcelableException("invalid type: " + type);
        }

        return element;
    }

    public static void writeToParcel(JsonElement element, Parcel dest) {
        // A Java null and JsonNull both become TYPE_NULL and read back as JsonNull.INSTANCE.
        if ((element == null) || element.isJsonNull()) {
            dest.writeInt(TYPE_NULL);
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                dest.writeInt(TYPE_NUMBER);
                dest.writeSerializable(primitive.getAsNumber());
            } else if (primitive.isBoolean()) {
                dest.writeInt(TYPE_BOOLEAN);
                dest.writeInt(primitive.getAsBoolean() ? 1 : 0);
            } else if (primitive.isString()) {
                dest.writeInt(TYPE_STRING);
                dest.writeString(primitive.getAsString());
            } else {
                throw new InvalidParameterException("primitive element has unknown type: " + element);
            }
        } else if (element.isJsonArray()) {
            dest.writeInt(TYPE_ARRAY);
            JsonArray array = element.getAsJsonArray();
            dest.writeInt(array.size());
            for (JsonElement value : array) {
                writeToParcel(value, dest);
            }
        } else if (element.isJsonObject()) {
            dest.writeInt(TYPE_OBJECT);
            JsonObject object = element.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> elements = object.entrySet();
            // The count comes before the entries so the reader knows how many key/value pairs
            // follow. For example, {"a":1} writes TYPE_OBJECT, 1, "a", TYPE_NUMBER, 1.
            dest.writeInt(elements.size());
            for (Map.Entry<String, JsonElement> entry : elements) {
                dest.writeString(entry.getKey());
                writeToParcel(entry.getValue(), dest);
            }
        } else {
            throw new InvalidParameterException("element has unknown type: " + element);
        }
    }
}
