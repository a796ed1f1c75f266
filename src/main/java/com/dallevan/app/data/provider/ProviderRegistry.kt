/*
 * Holds the installed-addon Flow handed in by attach and derives the enabled AddonProviders from
 * it each time it is read. A meta request goes to the one provider whose id matches the title's
 * providerId. A stream request fans out to every active provider in parallel, and attempt turns
 * each failure into a Result so that one broken addon doesn't sink the rest. Until attach runs,
 * the flow holds an empty list and there are no providers.
 */
package com.dallevan.app.data.provider

import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.InstalledAddon
import com.dallevan.app.data.model.Stream
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** The content sources: one [AddonProvider] per enabled installed addon. */
object ProviderRegistry {
    /**
     * Volatile, so a flow set by attach on one thread is seen by readers on other threads.
     */
    @Volatile
    private var installed: Flow<List<InstalledAddon>> = flowOf(emptyList())

    /** Called once by the app's container with the installed addons. */
    fun attach(addons: Flow<List<InstalledAddon>>) {
        installed = addons
    }

    /** The active providers, again each time an addon is installed, switched or removed. */
    val providers: Flow<List<AddonProvider>>
        get() = installed.map { addons -> addons.filter { it.enabled }.map(::AddonProvider) }

    /**
     * Takes one snapshot; new AddonProvider objects are built on every call.
     */
    suspend fun activeProviders(): List<AddonProvider> = providers.first()

    /** The full meta of a title from the provider it came from. */
    suspend fun meta(providerId: String, type: ContentType, id: String): Content =
        (activeProviders().firstOrNull { it.id == providerId }
            ?: throw IOException("The addon of this title is not installed or is switched off"))
            .getMeta(type, id)

    /** Every active provider's streams for a title or one episode; it fails only when every provider fails. */
    suspend fun streams(type: ContentType, id: String, season: Int?, episode: Int?): List<Stream> = coroutineScope {
        // Each provider runs in its own async block inside coroutineScope. attempt catches
        // ordinary exceptions, so awaitAll only sees Results, while cancellation still propagates.
        val results = activeProviders().map { async { attempt { it.getStreams(type, id, season, episode) } } }.awaitAll()
        // If three providers all fail, the first one's exception is rethrown. With no active
        // providers the answer is an empty list, not an error.
        if (results.isNotEmpty() && results.all { it.isFailure }) results.first().getOrThrow()
        // The same stream from several addons is kept once, by id, and the first copy wins.
        results.flatMap { it.getOrDefault(emptyList()) }.distinctBy { it.id }
    }
}

/** The outcome of a call to an addon. Cancellation is no outcome: it goes on up. */
suspend fun <T> attempt(call: suspend () -> T): Result<T> =
    try {
        Result.success(call())
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the caller really stops it. Wrapping it as a failure would
        // let a cancelled coroutine carry on as if the addon had merely failed.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
