/*
 * Key names for sync state. PREFS_KEY holds the same file name that Session opens.
 */
package com.torlavio.noiseapp.constants

object SyncKeys {
	const val PREFS_KEY = "Preferences"
	const val CURRENT_REVISION = "MaxRevision"
	const val IS_SYNCING = "IsSyncing"
	const val OBJECTS_SYNCING = "ObjectsSyncing"
}
