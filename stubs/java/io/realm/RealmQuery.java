// Stand-in for Realm (io.realm): only 10.x is served, which needs native code and a bytecode transformer.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Conditions compare the model's String fields, read by reflection. */
public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new String[]{"=", fieldName, value});
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        conditions.add(new String[]{"~", fieldName, value});
        return this;
    }

    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    /** An object not found is a new one that is never delivered. */
    public E findFirstAsync() {
        E found = findFirst();
        if (found == null) {
            try {
                // The new object has no Realm set, so listeners added to it are dropped, unlike
                // Realm, where an async object notifies its listeners once the query has run.
                return clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        realm.deliver(found);
        return found;
    }

    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>(this);
        realm.deliver(results);
        return results;
    }

    List<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.objects()) {
            if (object.getClass() == clazz && matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (String[] c : conditions) {
            Object value = Realm.fieldValue(object, c[1]);
            boolean ok = "=".equals(c[0]) ? c[2] == null ? value == null : c[2].equals(value)
                    : value instanceof String && ((String) value).contains(c[2]);
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
