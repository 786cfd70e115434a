/*
 * Stand-in for Realm Java's io.realm.RealmResults: the managed objects a query found, in store
 * order unless sorted.
 */
package io.realm;

import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends java.util.ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(new java.util.ArrayList<>(this));
    }

    /** A sorted copy; nulls come first in ascending order, as in Realm. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> ascending = Comparator.comparing(object -> (Comparable) Realm.valueAt(object, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(sortOrder == Sort.ASCENDING ? ascending : ascending.reversed());
        return sorted;
    }

    /** Throws IndexOutOfBoundsException when nothing was found. */
    public E first() {
        return get(0);
    }
}
