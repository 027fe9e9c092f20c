/*
 * Stand-in for Realm's list field (see Realm.java). Once its owner is stored, elements added to it
 * are stored too.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    boolean managed;

    public boolean isManaged() {
        return managed;
    }

    @Override
    public boolean add(E element) {
        if (managed) {
            Realm.manage(element);
        }
        return super.add(element);
    }

    /** Deletes the elements from the Realm and empties the list. */
    public void deleteAllFromRealm() {
        for (E element : this) {
            Realm.unmanage(element);
        }
        clear();
    }

    public void addChangeListener(final RealmChangeListener<RealmList<E>> listener) {
        Realm.addListener(null, new Runnable() {
            @Override
            public void run() {
                listener.onChange(RealmList.this);
            }
        });
    }
}
