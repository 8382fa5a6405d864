// Stand-in for Realm's io.realm.RealmConfiguration. Each built configuration owns one in-memory
// store, so the data lives as long as the configuration set as default.
package io.realm;

public class RealmConfiguration {

    final RealmStore store = new RealmStore();

    private RealmConfiguration() {
    }

    public static class Builder {

        /**
         * Nothing is kept between runs, so there is never a schema to migrate.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
