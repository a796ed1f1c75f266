/*
 * Signs the user in or registers them against the account backend, and keeps the session both in
 * memory and in DataStore. signIn and register post credentials to auth/login or auth/register,
 * turn the answer into a Session with an absolute expiry, and save it. ensureFreshSession loads
 * the session into memory, then renews it under a mutex when it is near expiry. save is the one
 * place that writes both copies.
 */
package com.dallevan.app.data.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dallevan.app.data.network.BackendException
import com.dallevan.app.data.network.BackendHttp
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable

/** The signed-in account: a bearer [accessToken] until [expiresAtMs], renewed with [refreshToken]. */
@Serializable
data class Session(
    val email: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAtMs: Long,
)

/** What the backend answers to a sign-in, a registration or a refresh. */
@Serializable
private data class SessionAnswer(val email: String, val accessToken: String, val refreshToken: String, val expiresIn: Long)

@Serializable
private data class Credentials(val email: String, val password: String)

@Serializable
private data class RefreshRequest(val refreshToken: String)

private val SESSION = stringPreferencesKey("session")

/** Sign-in and registration against the account backend at [baseUrl]; the session is kept across starts. */
class AuthRepository(context: Context, private val baseUrl: String) {
    private val store = context.preferencesStore("mango_auth")
    /**
     * Serialises ensureFreshSession, so concurrent callers send at most one refresh at a time and
     * a later caller finds the session already renewed.
     */
    private val refreshing = Mutex()

    /**
     * Volatile, so a session written on one dispatcher thread is seen by getCurrentSession on
     * another.
     */
    @Volatile
    private var current: Session? = null

    /** The stored session, or null when signed out. */
    val session: Flow<Session?> = store.data.map { prefs ->
        prefs[SESSION]?.let { runCatching { BackendHttp.json.decodeFromString(Session.serializer(), it) }.getOrNull() }
    }

    /** The session as last read or renewed; [ensureFreshSession] reads it from storage. */
    fun getCurrentSession(): Session? = current

    suspend fun signIn(email: String, password: String): Session = start("login", email, password)

    suspend fun register(email: String, password: String): Session = start("register", email, password)

    /**
     * True when a session is at hand with an access token that is still valid, renewing it first
     * when it has expired. A refresh the backend refuses ends the session.
     */
    suspend fun ensureFreshSession(): Boolean = refreshing.withLock {
        val stored = current ?: session.first() ?: return false
        current = stored
        // Example: a token that ends 20 s from now is not past now + 30 s, so it is refreshed
        // before use.
        if (stored.expiresAtMs > System.currentTimeMillis() + EXPIRY_MARGIN_MS) return true
        val renewed = try {
            post("refresh", BackendHttp.json.encodeToString(RefreshRequest.serializer(), RefreshRequest(stored.refreshToken)))
        } catch (e: BackendException) {
            // Only a 401 ends the session. Other backend errors and network failures propagate and
            // leave the stored session in place.
            if (e.code != 401) throw e
            save(null)
            return false
        }
        save(renewed)
        true
    }

    private suspend fun start(action: String, email: String, password: String): Session {
        // The email is trimmed; the password is sent exactly as typed.
        val body = BackendHttp.json.encodeToString(Credentials.serializer(), Credentials(email.trim(), password))
        return post(action, body).also { save(it) }
    }

    private suspend fun post(action: String, body: String): Session {
        val answer = BackendHttp.json.decodeFromString(
            SessionAnswer.serializer(),
            BackendHttp.post("${baseUrl.trimEnd('/')}/auth/$action", body),
        )
        // expiresIn is read as seconds: 3600 gives an expiry 3,600,000 ms after the answer
        // arrived.
        return Session(answer.email, answer.accessToken, answer.refreshToken, System.currentTimeMillis() + answer.expiresIn * 1000)
    }

    private suspend fun save(session: Session?) {
        // current is set before the store write, so getCurrentSession reflects the change while
        // the edit is still running.
        current = session
        store.edit { prefs ->
            if (session == null) prefs.remove(SESSION) else prefs[SESSION] = BackendHttp.json.encodeToString(Session.serializer(), session)
        }
    }

    private companion object {
        /** A token this close to its end is renewed before use. */
        const val EXPIRY_MARGIN_MS = 30_000L
    }
}
