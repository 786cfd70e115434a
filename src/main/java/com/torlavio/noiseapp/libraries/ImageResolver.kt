/*
 * Resolves an Image's icon to one of two things: a remote URL, or the ID of a drawable resource
 * looked up by name in the app's own package.
 */
package com.torlavio.noiseapp.libraries

import android.content.Context
import com.torlavio.noiseapp.models.Image
import java.net.URL

class ImageResolver(private val context: Context) {

	companion object {
		const val DEFAULT_ICON = "source_other"
	}

	/**
	 * Returns a URL when iconUrl is set and an Int resource ID otherwise, so callers must check
	 * the type. The URL constructor throws on a malformed address.
	 */
	fun getIcon(resource: Image): Any {
		return if (resource.iconUrl != null) {
			URL(resource.iconUrl)
		} else {
			getResourceIdentifier(resource.image)
		}
	}

	fun getDefaultIcon(): Int {
		return this.getResourceIdentifier(DEFAULT_ICON)
	}

	private fun getResourceIdentifier(resourceName: String): Int {
		// getIdentifier returns 0 when no drawable has that name.
		return context.resources.getIdentifier(resourceName,
			"drawable",
			context.packageName)
	}

}
