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

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matching = new ArrayList<>();
        for (E item : items) {
            if (value == null ? Realm.fieldValue(item, fieldName) == null
                    : value.equals(Realm.fieldValue(item, fieldName))) {
                matching.add(item);
            }
        }
        return new RealmQuery<>(matching);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        List<E> matching = new ArrayList<>();
        for (E item : items) {
            Object fieldValue = Realm.fieldValue(item, fieldName);
            if (fieldValue instanceof Number && ((Number) fieldValue).longValue() == value) {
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
