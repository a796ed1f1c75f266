/*
 * Stores a list as one JSON string under one preferences key and exposes it as a flow. Changes are
 * a read-modify-write inside DataStore's edit. Each edit sees the committed value, so overlapping
 * updates apply one after another without losing changes.
 */
package com.dallevan.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** A list kept as JSON under one key of a preferences DataStore; unreadable data reads as empty. */
internal class JsonListStore<T>(
    private val store: DataStore<Preferences>,
    name: String,
    serializer: KSerializer<T>,
) {
    private val key = stringPreferencesKey(name)
    private val listSerializer = ListSerializer(serializer)
    /**
     * ignoreUnknownKeys lets entries saved with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    val items: Flow<List<T>> = store.data.map { read(it) }

    suspend fun update(change: (List<T>) -> List<T>) {
        // Stored data that cannot be read counts as empty here, so the first update after it
        // overwrites it with change(emptyList()).
        store.edit { it[key] = json.encodeToString(listSerializer, change(read(it))) }
    }

    suspend fun clear() {
        store.edit { it.remove(key) }
    }

    /**
     * A decode failure in any single element makes the whole list read as empty rather than throw.
     */
    private fun read(preferences: Preferences): List<T> =
        preferences[key]?.let { runCatching { json.decodeFromString(listSerializer, it) }.getOrNull() }.orEmpty()
}

/**
 * The preferences DataStore of one file. The app's container builds each store once, and each
 * store opens its file once; two DataStores on one file fail.
 */
internal fun Context.preferencesStore(name: String): DataStore<Preferences> =
    PreferenceDataStoreFactory.create { preferencesDataStoreFile(name) }
