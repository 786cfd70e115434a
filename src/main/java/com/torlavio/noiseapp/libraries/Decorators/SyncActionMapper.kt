/*
 * Applies a new SyncActionDecorator to each object and returns the updated objects in a new array.
 */
package com.torlavio.noiseapp.libraries.Decorators

import com.torlavio.noiseapp.models.Syncable

class SyncActionMapper {
    fun map(objects: Array<Syncable>): Array<Syncable> {
        return objects.map {
            SyncActionDecorator(it).get()
        }.toTypedArray()
    }
}
