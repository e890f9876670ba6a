// Stand-in for Realm (io.realm): only 10.x is served, which needs native code and a bytecode transformer.
package io.realm;

/** Base of stored models. realm is set once the object is stored or found in a Realm. */
public abstract class RealmObject {
    transient Realm realm;

    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm != null) {
            realm.addListener(this, listener);
        }
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        if (realm != null) {
            realm.removeListener(this, listener);
        }
    }

    public final void deleteFromRealm() {
        realm.remove(this);
    }
}
