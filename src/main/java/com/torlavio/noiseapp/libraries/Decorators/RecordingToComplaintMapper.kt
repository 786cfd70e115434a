/*
 * Runs a fresh RecordingToComplaintDecorator over each recording and returns the same recordings,
 * typed as Syncable, in a new array.
 */
package com.torlavio.noiseapp.libraries.Decorators

import com.torlavio.noiseapp.models.Recording
import com.torlavio.noiseapp.models.Syncable

class RecordingToComplaintMapper {
    fun map(recordings: Array<Recording>): Array<Syncable> {
        return recordings.map {
            RecordingToComplaintDecorator(it).get()
        }.toTypedArray()
    }
}
