/*
 * Turns a Preferences flow into a flow of activity lists, mapping each snapshot through the
 * library as it is collected.
 */
package com.obroto.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActivityLibraryMappedFlow(
    private val upstream: Flow<Preferences>,
    private val library: ActivityLibrary,
) : Flow<List<Activity>> {
    override suspend fun collect(collector: FlowCollector<List<Activity>>) {
        // Each collect call starts its own upstream collection, so nothing is shared between
        // collectors.
        upstream.collect(ActivityLibraryMapCollector(collector, library))
    }
}
