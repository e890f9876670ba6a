// Stand-in for Realm (io.realm): only 10.x is served, which needs native code and a bytecode transformer.
package io.realm;

/** The in-memory store has no file, schema or migration, so the settings are not kept. */
public class RealmConfiguration {

    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder name(String name) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
