package com.dallevan.app.data.plus

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.dallevan.app.data.auth.AuthRepository
import com.dallevan.app.data.network.BackendHttp
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable

/**
 * Top-level delegate keeps one DataStore per process for "mango_plus"; two instances on one file
 * fail.
 */
val Context.plusDataStore: DataStore<Preferences> by preferencesDataStore(name = "mango_plus")

private val STATUS = stringPreferencesKey("status")

/** The backend's answer to a checkout: the payment page to open. */
@Serializable
private data class CheckoutSession(val url: String)

/**
 * The account's Plus status as the backend at [baseUrl] answers it, cached in [plusDataStore]; a
 * signed-out user has none.
 */
class PlusRepository(
    private val context: Context,
    private val authRepository: AuthRepository,
    private val baseUrl: String,
) {
    val status: Flow<PlusStatus> = context.plusDataStore.data.map { prefs ->
        prefs[STATUS]?.let { runCatching { BackendHttp.json.decodeFromString(PlusStatus.serializer(), it) }.getOrNull() }
            ?: PlusStatus()
    }

    val hasPlus: Flow<Boolean> = status.map { it.owned }

    /** Asks the backend for the signed-in account's status and caches it. */
    suspend fun refresh(): PlusStatus {
        val token = accessToken()
        val status = if (token != null) {
            BackendHttp.json.decodeFromString(PlusStatus.serializer(), BackendHttp.get("${baseUrl.trimEnd('/')}/plus/status", token))
        } else {
            PlusStatus()
        }
        context.plusDataStore.edit { it[STATUS] = BackendHttp.json.encodeToString(PlusStatus.serializer(), status) }
        return status
    }

    /** Opens a checkout for the signed-in account; the answer is the address of its payment page. */
    suspend fun checkout(): String {
        val token = accessToken() ?: throw IOException("Sign in to get Plus")
        val answer = BackendHttp.post("${baseUrl.trimEnd('/')}/plus/checkout", "{}", token)
        return BackendHttp.json.decodeFromString(CheckoutSession.serializer(), answer).url
    }

    /** The signed-in account's access token, renewed if it was about to end; null when signed out. */
    private suspend fun accessToken(): String? =
        if (authRepository.ensureFreshSession()) authRepository.getCurrentSession()?.accessToken else null
}
