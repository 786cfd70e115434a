/*
 * Stand-in for Realm Java's io.realm.RealmObject, the base class of stored models. Its own state
 * is transient so that Gson (and Java serialization) see only the model's fields.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject {

    transient boolean managed;
    transient boolean removed;
    private transient List<Registration> registrations;

    public boolean isValid() {
        return !removed;
    }

    public final void deleteFromRealm() {
        Realm.remove(this);
    }

    /**
     * The listener hears of each committed transaction that changed or deleted this object, on the
     * looper of the thread that added it (or directly when that thread has none).
     */
    public final <E extends RealmObject> void addChangeListener(RealmObjectChangeListener<E> listener) {
        synchronized (Realm.LOCK) {
            if (registrations == null) {
                registrations = new ArrayList<>();
            }
            registrations.add(new Registration(listener, Looper.myLooper()));
            Realm.watch(this);
        }
    }

    List<Runnable> notices(boolean deleted) {
        ObjectChangeSet changeSet = () -> deleted;
        List<Runnable> notices = new ArrayList<>();
        for (Registration registration : registrations) {
            Runnable call = () -> registration.listener.onChange(this, changeSet);
            notices.add(() -> {
                if (registration.looper == null || registration.looper == Looper.myLooper()) {
                    call.run();
                } else {
                    new Handler(registration.looper).post(call);
                }
            });
        }
        return notices;
    }

    private static final class Registration {
        final RealmObjectChangeListener<RealmObject> listener;
        final Looper looper;

        @SuppressWarnings("unchecked")
        Registration(RealmObjectChangeListener<? extends RealmObject> listener, Looper looper) {
            this.listener = (RealmObjectChangeListener<RealmObject>) listener;
            this.looper = looper;
        }
    }
}
