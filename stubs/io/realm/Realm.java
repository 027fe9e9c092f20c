/*
 * Stand-in for Realm's Java API (io.realm), whose native library does not load on a JVM. Objects
 * live in memory for the process, queries filter them by field for real, and a transaction runs at
 * once on the calling thread. Change listeners hear of each transaction on their own thread's
 * looper. Only the members the app calls are here.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final List<Listener> LISTENERS = new ArrayList<>();

    private boolean closed;

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private static class Listener {
        final Realm owner;
        final Handler handler;
        final Runnable callback;

        Listener(Realm owner, Runnable callback) {
            this.owner = owner;
            this.handler = new Handler(Looper.myLooper());
            this.callback = callback;
        }
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (LOCK) {
            List<E> items = new ArrayList<>();
            List<Object> stored = STORE.get(clazz);
            if (stored != null) {
                for (Object item : stored) {
                    items.add(clazz.cast(item));
                }
            }
            return new RealmQuery<>(items);
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            transaction.execute(this);
        }
        notifyListeners();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransaction(transaction);
        onSuccess.onSuccess();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        manage(object);
        return object;
    }

    public void addChangeListener(final RealmChangeListener<Realm> listener) {
        addListener(this, new Runnable() {
            @Override
            public void run() {
                listener.onChange(Realm.this);
            }
        });
    }

    /** Closing an instance ends the change listeners added through it. */
    @Override
    public void close() {
        closed = true;
        synchronized (LISTENERS) {
            Iterator<Listener> iterator = LISTENERS.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().owner == this) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    static void addListener(Realm owner, Runnable callback) {
        synchronized (LISTENERS) {
            LISTENERS.add(new Listener(owner, callback));
        }
    }

    private static void notifyListeners() {
        synchronized (LISTENERS) {
            for (Listener listener : LISTENERS) {
                listener.handler.post(listener.callback);
            }
        }
    }

    /** Stores the object, and the elements of its RealmList fields, and marks those lists managed. */
    static void manage(Object object) {
        synchronized (LOCK) {
            List<Object> stored = STORE.get(object.getClass());
            if (stored == null) {
                stored = new ArrayList<>();
                STORE.put(object.getClass(), stored);
            }
            for (Object item : stored) {
                if (item == object) {
                    return;
                }
            }
            stored.add(object);
            for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (RealmList.class.isAssignableFrom(field.getType())) {
                        RealmList<?> list = (RealmList<?>) fieldValue(object, field);
                        if (list != null) {
                            list.managed = true;
                            for (Object element : list) {
                                manage(element);
                            }
                        }
                    }
                }
            }
        }
    }

    static void unmanage(Object object) {
        synchronized (LOCK) {
            List<Object> stored = STORE.get(object.getClass());
            if (stored != null) {
                Iterator<Object> iterator = stored.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == object) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                return fieldValue(object, type.getDeclaredField(fieldName));
            } catch (NoSuchFieldException e) {
                // Looks in the superclass.
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }

    private static Object fieldValue(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
