// Stand-in for the database file behind io.realm.Realm: the rows of each model class kept in
// memory by primary key, one write transaction at a time (rolled back if it throws), and the live
// results that are re-run on the main thread after each commit that changed a row.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    /**
     * The stored fields of one model class, found by reflection: every instance field of the class
     * and its superclasses except the @Ignore ones.
     */
    static final class Model {
        private final Class<?> type;
        private final Field[] fields;
        private final Field primaryKey;

        private Model(Class<?> type) {
            this.type = type;
            List<Field> found = new ArrayList<>();
            Field key = null;
            for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    found.add(f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
                }
            }
            this.fields = found.toArray(new Field[0]);
            this.primaryKey = key;
        }

        Field field(String name) {
            for (Field f : fields) {
                if (f.getName().equals(name)) return f;
            }
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
        }

        private Field primaryKey() {
            if (primaryKey == null) {
                throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
            }
            return primaryKey;
        }

        Object key(Object row) {
            return get(primaryKey(), row);
        }

        Object[] values(Object row) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) values[i] = get(fields[i], row);
            return values;
        }

        void restore(Object row, Object[] values) {
            for (int i = 0; i < fields.length; i++) set(fields[i], row, values[i]);
        }

        Object newRow(Object primaryKeyValue) {
            Field key = primaryKey();
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object row = constructor.newInstance();
                set(key, row, primaryKeyValue);
                return row;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create a " + type.getSimpleName(), e);
            }
        }
    }

    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    static Model model(Class<?> type) {
        return MODELS.computeIfAbsent(type, Model::new);
    }

    static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object row, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private final List<WeakReference<RealmResults<?>>> liveResults = new ArrayList<>();

    // What the store held when the open write transaction began; null when none is open.
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tablesAtBegin;
    private IdentityHashMap<RealmObject, Object[]> valuesAtBegin;

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
        synchronized (this) {
            tablesAtBegin = new HashMap<>();
            valuesAtBegin = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
                tablesAtBegin.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
                for (RealmObject row : table.getValue().values()) {
                    valuesAtBegin.put(row, model(row.getClass()).values(row));
                }
            }
        }
    }

    void commit() {
        Set<RealmObject> changed = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (this) {
            for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
                for (RealmObject row : table.values()) {
                    Object[] before = valuesAtBegin.remove(row);
                    if (before == null || !Arrays.equals(before, model(row.getClass()).values(row))) {
                        changed.add(row);
                    }
                }
            }
            // Rows stored at the start and gone now.
            changed.addAll(valuesAtBegin.keySet());
            tablesAtBegin = null;
            valuesAtBegin = null;
        }
        writeLock.unlock();
        if (!changed.isEmpty()) refreshLiveResults(changed);
    }

    void cancel() {
        synchronized (this) {
            for (Map.Entry<RealmObject, Object[]> row : valuesAtBegin.entrySet()) {
                model(row.getKey().getClass()).restore(row.getKey(), row.getValue());
            }
            tables.clear();
            tables.putAll(tablesAtBegin);
            tablesAtBegin = null;
            valuesAtBegin = null;
        }
        writeLock.unlock();
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    synchronized <E extends RealmObject> E create(Class<E> type, Object primaryKeyValue) {
        LinkedHashMap<Object, RealmObject> table = table(type);
        if (table.containsKey(primaryKeyValue)) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E row = type.cast(model(type).newRow(primaryKeyValue));
        table.put(primaryKeyValue, row);
        return row;
    }

    /**
     * The caller's own instance is stored, not a copy. Later writes to that object outside a
     * transaction change the stored row without error or notification, whereas Realm returns a
     * managed copy and throws on such writes.
     */
    synchronized <E extends RealmObject> E put(E row) {
        table(row.getClass()).put(model(row.getClass()).key(row), row);
        return row;
    }

    synchronized void clear(Class<?> type) {
        table(type).clear();
    }

    synchronized <E extends RealmObject> List<E> select(RealmQuery<E> query) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : table(query.type).values()) {
            if (query.matches(row)) rows.add(query.type.cast(row));
        }
        query.order(rows);
        return rows;
    }

    synchronized void register(RealmResults<?> results) {
        liveResults.add(new WeakReference<>(results));
    }

    private void refreshLiveResults(Set<RealmObject> changed) {
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (this) {
            Iterator<WeakReference<RealmResults<?>>> it = liveResults.iterator();
            while (it.hasNext()) {
                RealmResults<?> results = it.next().get();
                if (results == null || results.realm.isClosed()) {
                    it.remove();
                } else {
                    live.add(results);
                }
            }
        }
        if (live.isEmpty()) return;
        // Every live result is refreshed on the main looper, whichever thread it was read on,
        // whereas Realm delivers notifications on the looper thread that owns each instance.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RealmResults<?> results : live) results.refresh(changed);
        });
    }
}
