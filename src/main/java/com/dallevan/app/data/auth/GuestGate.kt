package com.dallevan.app.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map

private val Context.guestDataStore: DataStore<Preferences> by preferencesDataStore(name = "mango_guest")
private val GUEST_MODE = booleanPreferencesKey("guest_mode")

/**
 * Guest browsing: whether the user chose to browse without an account, and the requests to sign
 * in that guest-only screens raise (the navigation host answers them with the login route).
 */
class GuestGate(private val context: Context) {
    val isGuest: Flow<Boolean> = context.guestDataStore.data.map { it[GUEST_MODE] == true }

    val signInRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    suspend fun enterGuestMode() {
        context.guestDataStore.edit { it[GUEST_MODE] = true }
    }
}
