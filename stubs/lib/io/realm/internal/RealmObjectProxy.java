// Stand-in for Realm's io.realm.internal.RealmObjectProxy. This store keeps the model instances
// themselves, so no object is ever a proxy; the interface only lets Geofence compile.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
