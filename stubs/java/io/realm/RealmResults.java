// Stand-in for Realm (io.realm): only 10.x is served, which needs native code and a bytecode transformer.
package io.realm;

import java.util.ArrayList;

/** Result of an async query; refilled from its query before each delivery to the listeners. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    void load() {
        clear();
        addAll(query.findAll());
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.realm.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.realm.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.realm.removeListeners(this);
    }
}
