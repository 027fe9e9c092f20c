/*
 * Stand-in for Realm's query results (see Realm.java): the matching objects at query time.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> items) {
        super(items);
    }

    /** The highest value of a numeric field, or null when there are no results. */
    public Number max(String fieldName) {
        Long max = null;
        for (E item : this) {
            long value = ((Number) Realm.fieldValue(item, fieldName)).longValue();
            if (max == null || value > max) {
                max = value;
            }
        }
        return max;
    }
}
