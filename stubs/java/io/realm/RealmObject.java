// Stand-in for Realm's io.realm.RealmObject (the native database is not available here): model base class.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    /** Removes this object from the store and from the links and lists that hold it. */
    public final void deleteFromRealm() {
        Realm.remove(Collections.singletonList(this));
    }
}
