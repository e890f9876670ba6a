// Stand-in for Realm (io.realm): only 10.x is served, which needs native code and a bytecode transformer.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
