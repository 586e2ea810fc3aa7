/*
 * Keeps the activity catalogue as one JSON list under a single key of a Preferences DataStore.
 * Reads fall back to the seed list until that key exists. Save and delete both go through update,
 * which decodes the current list, applies the change and writes the result back inside one
 * DataStore edit, so the first write also stores the seeds.
 */
package com.obroto.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

private val Context.activitiesDataStore: DataStore<Preferences> by preferencesDataStore(name = "laura_activities")

private val ACTIVITIES_KEY = stringPreferencesKey("activities")

/** Catálogo de atividades: as semeadas até à primeira gravação, depois a lista guardada. */
class ActivityLibrary(private val context: Context) {
    val activities: Flow<List<Activity>> = ActivityLibraryMappedFlow(context.activitiesDataStore.data, this)

    fun currentFrom(prefs: Preferences): List<Activity> =
        prefs[ACTIVITIES_KEY]?.let { Json.decodeFromString<List<Activity>>(it) } ?: SEED_ACTIVITIES

    /** Id em branco cria uma atividade nova; senão substitui a do mesmo id. */
    suspend fun save(activity: Activity) = update { list ->
        if (activity.id.isBlank()) {
            // A blank id gets a fresh id of the form "own_" plus a random UUID, and the current
            // time as its creation time.
            list + activity.copy(id = "own_${UUID.randomUUID()}", createdAtMillis = System.currentTimeMillis())
        } else {
            // If no entry has this id, the list is written back unchanged.
            list.map { if (it.id == activity.id) activity else it }
        }
    }

    suspend fun delete(id: String) = update { list -> list.filter { it.id != id } }

    private suspend fun update(change: (List<Activity>) -> List<Activity>) {
        context.activitiesDataStore.edit { it[ACTIVITIES_KEY] = Json.encodeToString(change(currentFrom(it))) }
    }
}
