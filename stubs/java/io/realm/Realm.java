// Stand-in for Realm (io.realm): only 10.x is served, which needs native code and a bytecode transformer.
package io.realm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the stored objects in memory for the life of the process. The models have no primary key:
 * an object replaces a stored one of its class with the same "id" (or "bookingId" for BookingRealm,
 * "ticketId" for TicketRealm), or, without such a field, an equal one. Listeners run on the main
 * looper, after an async find and after every transaction.
 */
public class Realm implements Closeable {
    private static Realm defaultInstance;

    private final List<RealmObject> objects = new ArrayList<>();
    private final Map<Object, List<RealmChangeListener<?>>> listeners = new IdentityHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        // Each call starts a new empty store and drops every listener, where Realm only records
        // the configuration.
        defaultInstance = new Realm();
    }

    /**
     * Gives null until setDefaultConfiguration has run, even after init; Realm throws instead.
     */
    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    /** The one in-memory instance lives as long as the process; closing a reference keeps it. */
    @Override
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * A transaction that throws keeps the changes it made before the throw, and no listener is
     * notified; Realm cancels the write and rethrows.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (this) {
            transaction.execute(this);
        }
        post(() -> {
            for (Object target : new ArrayList<>(listeners.keySet())) {
                notifyListeners(target);
            }
        });
    }

    public void executeTransactionAsync(Transaction transaction) {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> executeTransaction(transaction));
    }

    /**
     * The given object itself is stored and returned, so later changes to it are stored too; Realm
     * returns a managed copy.
     */
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        String key = keyName(object.getClass());
        Object value = key == null ? null : fieldValue(object, key);
        for (int i = 0; i < objects.size(); i++) {
            RealmObject stored = objects.get(i);
            if (stored.getClass() == object.getClass()
                    && (key == null ? stored.equals(object) : value != null && value.equals(fieldValue(stored, key)))) {
                objects.set(i, object);
                object.realm = this;
                return object;
            }
        }
        objects.add(object);
        object.realm = this;
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** A detached copy of a stored object: its fields are copied, and changes to it are not stored. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        try {
            E copy = (E) object.getClass().newInstance();
            // Field values are copied as references, so linked objects and lists stay shared with
            // the stored object, unlike Realm's deep copy.
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void deleteAll() {
        objects.clear();
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    synchronized List<RealmObject> objects() {
        return new ArrayList<>(objects);
    }

    synchronized void remove(RealmObject object) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                objects.remove(i);
                return;
            }
        }
    }

    void addListener(Object target, RealmChangeListener<?> listener) {
        List<RealmChangeListener<?>> list = listeners.get(target);
        if (list == null) {
            listeners.put(target, list = new ArrayList<>());
        }
        list.add(listener);
    }

    void removeListener(Object target, RealmChangeListener<?> listener) {
        List<RealmChangeListener<?>> list = listeners.get(target);
        if (list != null) {
            list.remove(listener);
        }
    }

    void removeListeners(Object target) {
        listeners.remove(target);
    }

    void deliver(Object target) {
        post(() -> notifyListeners(target));
    }

    @SuppressWarnings("unchecked")
    private void notifyListeners(Object target) {
        List<RealmChangeListener<?>> list = listeners.get(target);
        if (list == null) {
            return;
        }
        if (target instanceof RealmResults) {
            ((RealmResults<?>) target).load();
        }
        for (RealmChangeListener<?> listener : new ArrayList<>(list)) {
            ((RealmChangeListener<Object>) listener).onChange(target);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String keyName(Class<?> clazz) {
        String name = clazz.getSimpleName().replace("Realm", "");
        String typed = Character.toLowerCase(name.charAt(0)) + name.substring(1) + "Id";
        return field(clazz, "id") != null ? "id" : field(clazz, typed) != null ? typed : null;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    static Object fieldValue(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
