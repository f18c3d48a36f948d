package com.fenrano.fenrano.repository.specification;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * A Specification that is a Realm query.
 */
public interface RealmSpecification<T> extends Specification {

    RealmQuery<T> toRealmQuery(Realm realm);
}
