// Stand-in for Realm's io.realm.Realm: a handle on the in-memory store of the default
// configuration (see RealmStore). Writes happen only inside executeTransaction; objects read back
// are the stored instances themselves, so fields set on them inside a transaction are stored.
package io.realm;

import android.content.Context;

import java.io.Closeable;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static volatile RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private volatile boolean closed;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * The store lives in memory, so there is no file to prepare.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * No thread check is made, unlike Realm, whose instances throw when used from another thread.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return new Realm(configuration.store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Commits when the transaction returns; if it throws, every change it made is undone and the
     * exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        store.begin();
        inTransaction = true;
        try {
            transaction.execute(this);
        } catch (Throwable t) {
            inTransaction = false;
            store.cancel();
            throw t;
        }
        inTransaction = false;
        store.commit();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        return store.create(clazz, primaryKeyValue);
    }

    /**
     * Stores the object under its primary key, replacing the row stored with that key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Stores and returns the given object itself, unlike Realm, which stores a copy and
        // returns that.
        checkInTransaction();
        return store.put(object);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.clear(clazz);
    }

    /**
     * Results read through this instance stop updating once it is closed.
     */
    @Override
    public void close() {
        closed = true;
    }

    boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }
}
