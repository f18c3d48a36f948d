/*
 * Adapts one Realm to the DataSource contract for Country objects. Each read turns the
 * specification into a RealmQuery through query and runs it. Each write wraps its work in
 * executeTransaction, so it commits as a unit or is cancelled when it throws. The store uses the
 * Realm passed in and does not open one itself; after close, none of the methods can be used.
 */
package com.fenrano.fenrano.data.settings;

import com.fenrano.fenrano.model.country.Country;
import com.fenrano.fenrano.repository.DataSource;
import com.fenrano.fenrano.repository.specification.RealmSpecification;
import com.fenrano.fenrano.repository.specification.Specification;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The countries stored in the Realm given; specifications must be RealmSpecifications of Country.
 * Every change runs in a transaction.
 */
public class RealmSettingsStore implements DataSource<Country> {

    private final Realm realm;

    public RealmSettingsStore(Realm realm) {
        this.realm = realm;
    }

    /**
     * Unchecked cast: a specification that is not a RealmSpecification throws ClassCastException
     * here, either on a read or inside a write transaction.
     */
    @SuppressWarnings("unchecked")
    private RealmQuery<Country> query(Specification specification) {
        return ((RealmSpecification<Country>) specification).toRealmQuery(realm);
    }

    /** The first match, or null. */
    @Override
    public Country get(Specification specification) {
        return query(specification).findFirst();
    }

    /** The matches as a live list. */
    @Override
    public List<Country> getList(Specification specification) {
        // The results belong to this Realm's thread and can't be used after close.
        return query(specification).findAll();
    }

    @Override
    public void remove(final Specification specification) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // query reads the field, which is the same Realm the transaction runs on; when
                // nothing matches, nothing is deleted.
                query(specification).findAll().deleteAllFromRealm();
            }
        });
    }

    /** Stores the countries, replacing those with the same id. */
    @Override
    public void addAll(final List<Country> items) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Country must declare a primary key, or Realm throws instead of updating.
                realm.copyToRealmOrUpdate(items);
            }
        });
    }

    @Override
    public void update(final Runnable change) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The caller's edits to managed objects have to happen in here, because Realm
                // rejects writes made outside a transaction.
                change.run();
            }
        });
    }

    @Override
    public void close() {
        realm.close();
    }
}
