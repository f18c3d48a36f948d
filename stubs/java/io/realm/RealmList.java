// Stand-in for Realm's io.realm.RealmList (the native database is not available here): a plain list.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/** A model's to-many link; saving the holder saves the RealmObject elements too. */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
