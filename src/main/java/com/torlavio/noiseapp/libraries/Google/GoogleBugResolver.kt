/*
 * Any exception thrown during the deletions or the flag write is swallowed, so the flag is stored
 * only if the whole block runs without throwing.
 */
package com.torlavio.noiseapp.libraries.Google

import android.content.Context
import java.io.File

/**
 * Deletes stale Google Maps data files once, remembered by a preference flag.
 */
class GoogleBugResolver {
    companion object {
        fun resolveMapsBug(context: Context): Unit {
            try {
                val PREFS_MAPS_BUG_FIX = "google_bug_154855417"

                val sp = context.getSharedPreferences(PREFS_MAPS_BUG_FIX, Context.MODE_PRIVATE)
                if (!sp.contains("fixed")) {
                    val oldBug_a = File(context.filesDir, "ZoomTables.data")
                    val oldBug_b = File(context.filesDir, "SavedClientParameters.data.cs")
                    val oldBug_c = File(context.filesDir, "DATA_ServerControlledParametersManager.data." + context.packageName)
                    val oldBug_d = File(context.filesDir, "DATA_ServerControlledParametersManager.data.v1." + context.packageName)
                    oldBug_a.delete()
                    oldBug_b.delete()
                    oldBug_c.delete()
                    oldBug_d.delete()

                    // File.delete returns false for a missing file and that result is ignored, so
                    // the flag is written whether or not any of the four files existed; apply
                    // saves it asynchronously.
                    sp.edit().putBoolean("fixed", true).apply()
                }
            } catch (e: Exception) { }
        }
    }
}
