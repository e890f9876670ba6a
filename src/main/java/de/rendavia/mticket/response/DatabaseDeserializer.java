/*
 * Lets Gson turn a JSON element straight into a stored model. Subclasses supply parseObject, and
 * deserialize runs the parse and the save inside one database transaction, logging how long both
 * took.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.BaseDao;
import de.rendavia.mticket.database.DatabaseProvider;

import java.lang.reflect.Type;

public abstract class DatabaseDeserializer<T> extends BaseDao<T> implements JsonDeserializer<T> {
    private static final String TAG = "d";
    /**
     * Set at the start of deserialize and read by logDeserializationDuration.
     */
    private long startTimeMillis;

    protected DatabaseDeserializer(Context context, DatabaseProvider provider) {
        super(context, provider);
    }

    @Override
    public T deserialize(JsonElement loi, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        startTimeMillis = System.currentTimeMillis();
        T model;
        // If parseObject or save throws, the transaction ends without being marked successful, so
        // nothing from that call is committed and the exception reaches Gson.
        database.beginTransaction();
        try {
            model = parseObject(loi);
            save(model);
            database.setTransactionSuccessful();
            logDeserializationDuration(model);
        } finally {
            database.endTransaction();
        }
        return model;
    }

    private void logDeserializationDuration(T model) {
        long duration = System.currentTimeMillis() - startTimeMillis;
        LogCat.v(TAG, "onDeserializationSuccessful: " + model.getClass().getSimpleName() + " duration: " + duration + "ms");
    }

    protected abstract T parseObject(JsonElement element);

}
