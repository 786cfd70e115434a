/*
 * Stand-in for Realm Java's io.realm.RealmList: the list type of to-many links. A managed object's
 * list holds the managed copies of its elements.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    /** Deletes the elements from the store, which also takes them out of this list. */
    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (Object element : new ArrayList<>(this)) {
            ((RealmObject) element).deleteFromRealm();
        }
        return deleted;
    }
}
