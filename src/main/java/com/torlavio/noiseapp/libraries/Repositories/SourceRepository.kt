/*
 * Loads Source objects from a default Realm instance held until close(). For a service provider it
 * builds a two-level list: enabled top-level sources, those with no parentId, sorted by name
 * ignoring case, each given its enabled children as subCategories, sorted the same way.
 */
package com.torlavio.noiseapp.libraries.Repositories

import com.torlavio.noiseapp.models.ServiceProvider
import com.torlavio.noiseapp.models.Source
import io.realm.Realm
import io.realm.Sort

class SourceRepository {

    private val realm = Realm.getDefaultInstance()

    fun getOne(sourceId: Int): Source? {
        return realm.where(Source::class.java).equalTo("id", sourceId).findFirst()
    }

    fun getAllForProviderUser(providerId: Int): List<Source> {
        // The provider must exist; the !! throws if no provider has this id.
        val provider = realm.where(ServiceProvider::class.java).equalTo("id", providerId).findFirst()!!
        val sources = provider.sources.filter { it.providerSource.parentId == null}
                .filter {it.providerSource.enabled }
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, { it.name }))
        return sources.map { source ->
            val subCategories = provider.sources.filter { it.providerSource.parentId == source.id }
                    .filter {it.providerSource.enabled }
                    .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, { it.name }))
            source.subCategories = subCategories
            source
        }
    }

    fun getAllForPersonalDiaryUser(): List<Source> {
        // Personal diary users get every source, flat and sorted by name ascending.
        return realm.where(Source::class.java).findAll().sort("name", Sort.ASCENDING)
    }

    fun close() {
        realm.close()
    }
}
