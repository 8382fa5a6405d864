// Stand-in for Realm's io.realm.RealmChangeListener: called on the main thread after a committed
// transaction changed the results it listens to.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
