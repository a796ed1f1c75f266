package com.dallevan.app.data.provider

import com.dallevan.app.data.model.InstalledAddon
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** The content sources: one [AddonProvider] per enabled installed addon. */
object ProviderRegistry {
    @Volatile
    private var installed: Flow<List<InstalledAddon>> = flowOf(emptyList())

    /** Called once by the app's container with the installed addons. */
    fun attach(addons: Flow<List<InstalledAddon>>) {
        installed = addons
    }

    /** The active providers, again each time an addon is installed, switched or removed. */
    val providers: Flow<List<AddonProvider>>
        get() = installed.map { addons -> addons.filter { it.enabled }.map(::AddonProvider) }

    suspend fun activeProviders(): List<AddonProvider> = providers.first()
}

/** The outcome of a call to an addon. Cancellation is no outcome: it goes on up. */
suspend fun <T> attempt(call: suspend () -> T): Result<T> =
    try {
        Result.success(call())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
