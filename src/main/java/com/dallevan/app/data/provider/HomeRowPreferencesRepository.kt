/*
 * Gives every Context a file-private Preferences DataStore, reachable only from code in this file.
 */
package com.dallevan.app.data.provider

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate builds one instance per process, so all Contexts share the same store.
 */
private val Context.homeRowPrefsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "mango_home_row_prefs",
)
