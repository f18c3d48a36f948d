/*
 * Gives a Realm query over the Country table with no filter, so it matches chosen and unchosen
 * countries alike.
 */
package com.fenrano.fenrano.repository.specification.country;

import com.fenrano.fenrano.model.country.Country;
import com.fenrano.fenrano.repository.specification.RealmSpecification;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * Every stored country.
 */
public class AllCountriesQuery implements RealmSpecification<Country> {

    @Override
    public RealmQuery<Country> toRealmQuery(Realm realm) {
        return realm.where(Country.class);
    }
}
