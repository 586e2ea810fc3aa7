package com.obroto.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Maps each Preferences snapshot to the library's current activities and forwards them downstream.
class ActivityLibraryMapCollector(
    private val collector: FlowCollector<List<Activity>>,
    private val library: ActivityLibrary,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emitting suspends until downstream finishes each list, so slow collectors hold back the
        // Preferences upstream.
        collector.emit(library.currentFrom(value))
    }
}
