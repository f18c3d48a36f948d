// Stand-in for Realm's io.realm.RealmQuery (the native database is not available here): field filters.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Equality filters on fields read by reflection; every find runs against the store as it is then. */
public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return filter(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return filter(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return filter(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return filter(field, value);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, false);
    }

    /** Results whose listeners are also called once, on the main looper, when "loaded". */
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, true);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    Class<E> type() {
        return clazz;
    }

    List<E> run() {
        List<E> out = new ArrayList<>();
        for (Object o : Realm.snapshot(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = Realm.same(Realm.read(fields.get(i), o), values.get(i));
            }
            if (match) {
                out.add(clazz.cast(o));
            }
        }
        return out;
    }

    private RealmQuery<E> filter(String name, Object value) {
        Field field = Realm.field(clazz, name);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
        }
        fields.add(field);
        values.add(value);
        return this;
    }
}
