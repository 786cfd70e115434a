/*
 * Maps resource names to the model classes that hold their records, so that a name can be turned
 * into a class typed as Syncable.
 */
package com.torlavio.noiseapp.constants

import com.torlavio.noiseapp.models.Address
import com.torlavio.noiseapp.models.Complaint
import com.torlavio.noiseapp.models.Location
import com.torlavio.noiseapp.models.Log
import com.torlavio.noiseapp.models.Message
import com.torlavio.noiseapp.models.Recording
import com.torlavio.noiseapp.models.ServiceProvider
import com.torlavio.noiseapp.models.Source
import com.torlavio.noiseapp.models.Status
import com.torlavio.noiseapp.models.Syncable
import com.torlavio.noiseapp.models.User

object SyncResources {

	/**
	 * Keys are exact lowercase plurals, so a different case or spelling does not match any entry.
	 */
	private val validResources = hashMapOf(
		"complaints" to Complaint::class.java,
		"recordings" to Recording::class.java,
		"addresses" to Address::class.java,
		"locations" to Location::class.java,
		"sources" to Source::class.java,
		"statuses" to Status::class.java,
		"logs" to Log::class.java,
		"messages" to Message::class.java,
		"providers" to ServiceProvider::class.java,
		"users" to User::class.java
	)

	fun get(resource: String): Class<Syncable> {
		// An unknown name makes the map return null, and the cast to a non-null Class then throws
		// instead of returning null.
		return validResources[resource] as Class<Syncable>
	}

}
