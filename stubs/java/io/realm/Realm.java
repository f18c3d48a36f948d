// Stand-in for Realm's io.realm.Realm (the native database is not available here): in-memory store.
package io.realm;

import android.content.Context;
import io.realm.annotations.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * A process-wide object store kept by class. Stored objects are the ones handed in, so changes made
 * to them inside a transaction stay. Results listening on a class hear about every transaction that
 * changed it.
 */
public class Realm {
    /** Objects by class, in insertion order. Guards every static field below. */
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final Set<Class<?>> CHANGED = new HashSet<>();
    /** Results with listeners, by identity. */
    private static final Set<RealmResults<?>> WATCHED = Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>());
    private static final ThreadLocal<int[]> DEPTH = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        DEPTH.get()[0]++;
    }

    /** Ends the outermost transaction by notifying listeners of the changed classes. */
    public void commitTransaction() {
        int[] depth = DEPTH.get();
        depth[0] = Math.max(0, depth[0] - 1);
        flush();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** Runs at once; listeners are told on the main looper as after any transaction. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    /** Stores the object, replacing a stored one of its class with an equal `id`; linked objects too. */
    public <E> E copyToRealmOrUpdate(E object) {
        return save(object, true);
    }

    public <E> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        beginTransaction();
        for (E object : objects) {
            out.add(save(object, true));
        }
        commitTransaction();
        return out;
    }

    /** Adds the object without looking for a stored one with the same id. */
    public <E> E copyToRealm(E object) {
        return save(object, false);
    }

    public void delete(Class<?> clazz) {
        remove(snapshot(clazz));
    }

    public void deleteAll() {
        List<Object> all = new ArrayList<>();
        synchronized (STORE) {
            for (List<Object> objects : STORE.values()) {
                all.addAll(objects);
            }
        }
        remove(all);
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private static <E> E save(E object, boolean update) {
        synchronized (STORE) {
            put(object, update, identitySet());
        }
        flush();
        return object;
    }

    private static Set<Object> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    }

    static List<Object> snapshot(Class<?> clazz) {
        synchronized (STORE) {
            List<Object> objects = STORE.get(clazz);
            return objects == null ? new ArrayList<>() : new ArrayList<>(objects);
        }
    }

    /** Removes the objects from the store and from every link or list held by stored objects. */
    static void remove(Collection<?> objects) {
        Set<Object> gone = identitySet();
        synchronized (STORE) {
            for (Object o : objects) {
                List<Object> list = STORE.get(o.getClass());
                if (list != null && indexOf(list, o) >= 0) {
                    list.remove(indexOf(list, o));
                    gone.add(o);
                    CHANGED.add(o.getClass());
                }
            }
            if (!gone.isEmpty()) {
                relink(gone, null);
            }
        }
        flush();
    }

    static void watch(RealmResults<?> results, boolean on) {
        synchronized (STORE) {
            if (on) {
                WATCHED.add(results);
            } else {
                WATCHED.remove(results);
            }
        }
    }

    /** The field of that name through the class hierarchy, or null. */
    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Field field, Object o) {
        try {
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Equality with numbers compared by value whatever their boxing. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.isAnnotationPresent(Ignore.class)) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static void put(Object o, boolean update, Set<Object> seen) {
        if (o == null || !seen.add(o)) {
            return;
        }
        Class<?> clazz = o.getClass();
        List<Object> list = STORE.get(clazz);
        if (list == null) {
            STORE.put(clazz, list = new ArrayList<>());
        }
        Field idField = field(clazz, "id");
        Object id = idField == null ? null : read(idField, o);
        int at = indexOf(list, o);
        for (int i = 0; i < list.size() && at < 0 && update && id != null; i++) {
            at = same(id, read(idField, list.get(i))) ? i : -1;
        }
        if (at < 0) {
            list.add(o);
        } else if (list.get(at) != o) {
            Set<Object> old = identitySet();
            old.add(list.set(at, o));
            relink(old, o);
        }
        CHANGED.add(clazz);
        for (Field f : fields(clazz)) {
            Object value = read(f, o);
            if (value instanceof RealmObject) {
                put(value, true, seen);
            } else if (value instanceof RealmList) {
                for (Object e : new ArrayList<>((List<?>) value)) {
                    if (e instanceof RealmObject) {
                        put(e, true, seen);
                    }
                }
            }
        }
    }

    /** Points every link and list entry to one of `old` at `to`, or drops it when `to` is null. */
    private static void relink(Set<Object> old, Object to) {
        for (List<Object> objects : STORE.values()) {
            for (Object holder : objects) {
                for (Field f : fields(holder.getClass())) {
                    Object value = read(f, holder);
                    boolean changed = false;
                    if (value instanceof RealmList) {
                        for (ListIterator<?> it = ((List<?>) value).listIterator(); it.hasNext(); ) {
                            if (old.contains(it.next())) {
                                changed = true;
                                if (to == null) {
                                    it.remove();
                                } else {
                                    ((ListIterator<Object>) it).set(to);
                                }
                            }
                        }
                    } else if (value != null && old.contains(value)) {
                        changed = true;
                        try {
                            f.set(holder, to);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    if (changed) {
                        CHANGED.add(holder.getClass());
                    }
                }
            }
        }
    }

    private static int indexOf(List<Object> list, Object o) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    /** Outside a transaction, posts the listeners of results whose class changed. */
    private static void flush() {
        if (DEPTH.get()[0] > 0) {
            return;
        }
        List<RealmResults<?>> toTell = new ArrayList<>();
        synchronized (STORE) {
            for (RealmResults<?> results : WATCHED) {
                if (CHANGED.contains(results.type())) {
                    toTell.add(results);
                }
            }
            CHANGED.clear();
        }
        for (RealmResults<?> results : toTell) {
            results.post();
        }
    }
}
