/*
 * Stand-in for Realm's query (see Realm.java): filters the stored objects by a field's value.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final List<E> items;

    RealmQuery(List<E> items) {
        this.items = items;
    }

    /** Keeps the objects whose field equals the value (a String, or a boxed long for a long field). */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        List<E> matching = new ArrayList<>();
        for (E item : items) {
            Object fieldValue = Realm.fieldValue(item, fieldName);
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                matching.add(item);
            }
        }
        return new RealmQuery<>(matching);
    }

    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(items);
    }
}
