/*
 * Pairs a Syncable model class with field data and an optional sync action.
 */
package com.torlavio.noiseapp.models

import java.util.HashMap

class Changeset (val modelType: Class<Syncable>, val data: HashMap<String, Any>, val syncAction: String?) {}
