/*
 * Stand-in for Realm Java's io.realm.RealmQuery: conditions on field names or link paths such as
 * "user.id", all of which must hold; evaluated when findAll/findFirst is called.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    /**
     * The objects are fixed when the query is made, so objects stored later are never found,
     * unlike Realm, which searches the data current at findAll.
     */
    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        conditions.add(object -> test.test(Realm.valueAt(object, fieldName)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return where(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return where(fieldName, v -> v != null && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return where(fieldName, v -> v != null && !((Date) v).before(value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return where(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, Objects::nonNull);
    }

    /** Deleted objects are left out. */
    public RealmResults<E> findAll() {
        synchronized (Realm.LOCK) {
            List<E> found = new ArrayList<>();
            for (E object : objects) {
                if (object.isValid() && conditions.stream().allMatch(condition -> condition.test(object))) {
                    found.add(object);
                }
            }
            // A fixed list, unlike Realm's live results, which update after later transactions.
            return new RealmResults<>(found);
        }
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }
}
