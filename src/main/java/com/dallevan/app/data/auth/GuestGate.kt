/*
 * Persists the guest-mode choice and carries sign-in requests from guest-only screens to the
 * navigation host.
 */
package com.dallevan.app.data.auth

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map

private val GUEST_MODE = booleanPreferencesKey("guest_mode")

/**
 * Guest browsing: whether the user chose to browse without an account, and the requests to sign
 * in that guest-only screens raise (the navigation host answers them with the login route).
 */
class GuestGate(context: Context) {
    private val store = context.preferencesStore("mango_guest")

    // An unset key reads as false.
    val isGuest: Flow<Boolean> = store.data.map { it[GUEST_MODE] == true }

    // One extra buffer slot lets tryEmit succeed without suspending while a request waits for its
    // collector.
    val signInRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    suspend fun enterGuestMode() {
        store.edit { it[GUEST_MODE] = true }
    }
}
