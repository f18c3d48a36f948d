/*
 * Builds a Realm query over Country that keeps the countries whose chosen flag is the one given at
 * construction.
 */
package com.fenrano.fenrano.repository.specification.country;

import com.fenrano.fenrano.model.country.Country;
import com.fenrano.fenrano.repository.specification.RealmSpecification;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored countries whose chosen flag equals the one given.
 */
public class SelectedCountryQuery implements RealmSpecification<Country> {

    private final boolean selected;

    public SelectedCountryQuery(boolean selected) {
        this.selected = selected;
    }

    @Override
    public RealmQuery<Country> toRealmQuery(Realm realm) {
        // Realm looks up "is_chosen" by field name when the query runs, so renaming that field
        // makes this fail at run time, not at compile time.
        return realm.where(Country.class).equalTo("is_chosen", selected);
    }
}
