package com.obroto.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The name selects the file on disk; renaming it starts an empty store.
 */
private val Context.activitiesDataStore: DataStore<Preferences> by preferencesDataStore(name = "laura_activities")
