// Stand-in for Realm's io.realm.RealmChangeListener (the native database is not available here).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
