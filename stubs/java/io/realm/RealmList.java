// Stand-in for Realm (io.realm): only 10.x is served, which needs native code and a bytecode transformer.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
