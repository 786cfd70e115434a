/*
 * Reads locations from one Realm opened at construction; results from getAll and getOne stay
 * usable until close(), so callers close it only after they are done with them.
 */
package com.torlavio.noiseapp.libraries.Repositories

import com.torlavio.noiseapp.models.Location
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class LocationRepository {
    private val realm: Realm = Realm.getDefaultInstance()

    fun getAll(): RealmResults<Location> {
        return this.realm.where(Location::class.java).findAll().sort("name", Sort.ASCENDING)
    }

    fun getOne(locationId: Int): Location? {
        return this.realm.where(Location::class.java).equalTo("id", locationId).findFirst()
    }

    fun close() {
        this.realm.close()
    }
}
