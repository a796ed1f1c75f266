/*
 * Asks every active provider for streams at once, each in its own async child of one
 * coroutineScope. It waits for all of them, flattens the lists and turns them into download
 * options. A provider that throws adds nothing, so it does not fail the search.
 */
package com.dallevan.app.data.download

import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.provider.ProviderRegistry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Finds download-ready releases for one title, keeping the stream links. Queries every active
 * provider concurrently and merges the results.
 */
object DownloadFinder {

    suspend fun find(
        type: ContentType,
        id: String,
        season: Int?,
        episode: Int?,
    ): List<DownloadOption> = coroutineScope {
        ProviderRegistry.activeProviders()
            .map { provider ->
                async {
                    try {
                        provider.getStreams(type, id, season, episode)
                    } catch (e: CancellationException) {
                        // Rethrown so that cancelling the caller still stops every child, instead
                        // of being swallowed as an ordinary failure.
                        throw e
                    } catch (e: Exception) {
                        emptyList()
                    }
                }
            }
            .awaitAll()
            .flatten()
            .let(::downloadOptions)
    }
}
