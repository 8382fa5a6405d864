// Stand-in for Realm's io.realm.RealmResults: a live, read-only list of the rows a query matched.
// After each committed transaction that changed a row, it re-runs its query on the main thread and,
// when the rows or any of their fields changed, calls its change listeners there. It is held only
// weakly by the store, so keep a reference to results whose listeners must keep firing.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    final Realm realm;
    private final RealmQuery<E> query;
    private volatile List<E> rows;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
        this.rows = realm.store.select(query);
        realm.store.register(this);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows).iterator();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A null listener is accepted here, unlike Realm, which rejects it.
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /**
     * New live results holding the same rows in the given order.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        realm.checkOpen();
        return new RealmResults<>(realm, query.sorted(fieldName, sortOrder));
    }

    void refresh(Set<RealmObject> changed) {
        if (realm.isClosed()) return;
        List<E> before = rows;
        List<E> after = realm.store.select(query);
        rows = after;
        if (sameRows(before, after) && Collections.disjoint(changed, after)) return;
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    private static boolean sameRows(List<?> a, List<?> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) != b.get(i)) return false;
        }
        return true;
    }
}
