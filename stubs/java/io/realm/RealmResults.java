// Stand-in for Realm's io.realm.RealmResults (the native database is not available here): a live query result.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * size, get and iterator re-run the query against the store, so the list stays current. Listeners
 * are called on the main looper after a transaction that changed the queried class.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        if (async) {
            post();
        }
    }

    @Override
    public E get(int location) {
        return query.run().get(location);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    /** Iterates over the objects matching when it is made. */
    @Override
    public Iterator<E> iterator() {
        return query.run().iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> found = query.run();
        Realm.remove(found);
        return !found.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        Realm.watch(this, true);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            Realm.watch(this, false);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.watch(this, false);
    }

    Class<E> type() {
        return query.type();
    }

    void post() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                    listener.onChange(RealmResults.this);
                }
            }
        });
    }
}
