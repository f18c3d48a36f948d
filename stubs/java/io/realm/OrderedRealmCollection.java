// Stand-in for Realm's io.realm.OrderedRealmCollection (the native database is not available here).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
