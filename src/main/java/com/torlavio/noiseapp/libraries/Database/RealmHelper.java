/*
 * Wraps the default Realm for the app's stored models. Upserts and deletes each run in their own
 * transaction on an instance opened and closed per call, and a complaint can be deleted together
 * with its children. It also decides whether a syncable counts as synced, sorts syncables by
 * creation time, and installs the schema configuration with a wipe-and-logout fallback. A separate
 * static instance backs getInstance and closeInstance, which callers must pair.
 */
package com.torlavio.noiseapp.libraries.Database;

import android.content.Context;

import com.torlavio.noiseapp.Config;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Syncable;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class RealmHelper {

    /**
     * Only getInstance and closeInstance use this field; the other methods open local instances
     * that shadow it.
     */
    private static Realm realm;

    public static void update(Context c, final Syncable object) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // add or update
                realm.copyToRealmOrUpdate((RealmObject) object);
            }
        });
        realm.close();
    }

    /**
     * The object must be managed by a Realm on this thread, since the deletion runs in a new
     * transaction on the default instance.
     */
    public static void delete(Context c, RealmObject object) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                object.deleteFromRealm();
            }
        });
        realm.close();
    }

    /**
     * The Realm stays open, so the object it returns stays readable.
     */
    public static Object update(Context c, JSONObject object, Class cls) {
        Realm realm = Realm.getDefaultInstance();

        // A one-element array lets the anonymous transaction hand the created object back out,
        // since a captured local must be effectively final.
        Object[] outerRealmObject = new Object[1];
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                outerRealmObject[0] = realm.createObjectFromJson(cls, object);
            }
        });
        return outerRealmObject[0];
    }

    public static void removeAll(Context c, final Syncable object) {
        if (object instanceof Complaint) {
            Realm realm = Realm.getDefaultInstance();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Complaint complaint = realm.where(Complaint.class).equalTo("id", object.getId()).findFirst();

                    if (complaint != null) {
                        // Children go first because once the complaint is deleted its lists can no
                        // longer be reached, and they would stay stored.
                        complaint.getMessages().deleteAllFromRealm();
                        complaint.getRecordings().deleteAllFromRealm();
                        complaint.getLogs().deleteAllFromRealm();
                        complaint.deleteFromRealm();
                    }
                }
            });
            realm.close();

        }

    }

    /**
     * A complaint counts as synced only when it has a positive id and every recording has an audio
     * filename. For example, id 7 with one recording lacking a filename gives false. Other
     * syncables just need a positive id.
     */
    public static boolean isSynced(Syncable object) {
        if (object instanceof Complaint) {
            Complaint complaint = (Complaint) object;

            RealmList<Recording> recordings = complaint.getRecordings();

            if (recordings != null) {
                for (Recording recording : recordings) {
                    if (recording.getAudioFilename() == null) {
                        return false;
                    }
                }
            }

            return (complaint.getId() > 0);

        } else {
            return (object.getId() > 0);
        }
    }


    public static ArrayList<Syncable> sort(ArrayList<Syncable> list) {
        // Sorts the passed list in place with the oldest createdAt first, then returns that same
        // list.
        Collections.sort(list, new Comparator<Syncable>() {
            @Override
            public int compare(Syncable s1, Syncable s2) {
                return s1.getCreatedAt().compareTo(s2.getCreatedAt());
            }
        });

        return list;
    }

    public static void migrate(Context context) {
        try {
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .schemaVersion(Config.REALMSCHEMAVERSION.CURRENT.getSchemaVersion())
                    .migration(new Migration())
                    .build());

            // Opening the default instance once forces the migration to run now instead of on
            // first use.
            Realm.getDefaultInstance().close();
        } catch (RealmMigrationNeededException e) {
            // If migration still fails, the file is deleted and recreated empty, and any signed-in
            // user is logged out as well.
            Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(Config.REALMSCHEMAVERSION.CURRENT.getSchemaVersion())
                    .deleteRealmIfMigrationNeeded().build()).close();

            if (Auth.isAuthenticated(context))  {
                Auth.logout(context);
            }
        }
    }


    /**
     * Opened lazily once and reused until closeInstance; a Realm instance is confined to the
     * thread that opened it.
     */
    public static Realm getInstance() {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        return realm;
    }

    public static void closeInstance() {
        if (realm != null) {
            realm.close();
            realm = null;
        }

    }



}
