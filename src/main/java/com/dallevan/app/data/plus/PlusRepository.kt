package com.dallevan.app.data.plus

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per process for "mango_plus"; two instances on one file
 * fail.
 */
val Context.plusDataStore: DataStore<Preferences> by preferencesDataStore(name = "mango_plus")
