package com.torlavio.noiseapp.libraries.Repositories

import com.torlavio.noiseapp.models.ServiceProvider
import io.realm.Realm

class ServiceProviderRepository {

    /**
     * Returns null when no provider has this id. The Realm stays open, so the provider stays
     * readable.
     */
    fun getOne(id: Int): ServiceProvider? {
        return Realm.getDefaultInstance().where(ServiceProvider::class.java).equalTo("id", id).findFirst()
    }

}
