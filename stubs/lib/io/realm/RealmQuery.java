// Stand-in for Realm's io.realm.RealmQuery: conditions on the model's field names (all must hold)
// and one sort field. A null field value matches only equalTo(null); sorting puts nulls first in
// ascending order.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    final Class<E> type;
    private final RealmStore.Model model;
    private final List<Predicate<Object>> conditions;
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> type) {
        this(realm, type, new ArrayList<>(), null);
    }

    private RealmQuery(Realm realm, Class<E> type, List<Predicate<Object>> conditions, Comparator<Object> order) {
        this.realm = realm;
        this.type = type;
        this.model = RealmStore.model(type);
        this.conditions = conditions;
        this.order = order;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        // The field's type is checked only when rows are selected, where a non-numeric value
        // throws ClassCastException, whereas Realm rejects a condition of the wrong type with
        // IllegalArgumentException as soon as it is added.
        return where(fieldName, v -> value == null ? v == null : v != null && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return where(fieldName, v -> v != null && ((Number) v).longValue() <= value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return where(fieldName, v -> v != null && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return where(fieldName, v -> v != null && ((String) v).contains(value));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = model.field(fieldName);
        Comparator<Object> ascending = (a, b) -> {
            Object x = RealmStore.get(field, a);
            Object y = RealmStore.get(field, b);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return ((Comparable) x).compareTo(y);
        };
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    /**
     * Live results: they follow later commits (see RealmResults).
     */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, new RealmQuery<>(realm, type, new ArrayList<>(conditions), order));
    }

    /**
     * The stored object itself, or null when nothing matches.
     */
    public E findFirst() {
        realm.checkOpen();
        List<E> rows = realm.store.select(this);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Field field = model.field(fieldName);
        conditions.add(row -> test.test(RealmStore.get(field, row)));
        return this;
    }

    boolean matches(Object row) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(row)) return false;
        }
        return true;
    }

    void order(List<E> rows) {
        if (order != null) rows.sort(order);
    }

    RealmQuery<E> sorted(String fieldName, Sort sortOrder) {
        return new RealmQuery<>(realm, type, new ArrayList<>(conditions), order).sort(fieldName, sortOrder);
    }
}
