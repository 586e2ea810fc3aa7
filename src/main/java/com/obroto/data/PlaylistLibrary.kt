package com.obroto.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per file; changing the name loses saved data.
 */
private val Context.playlistsDataStore by preferencesDataStore(name = "laura_playlists")
