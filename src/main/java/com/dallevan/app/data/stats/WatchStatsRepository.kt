package com.dallevan.app.data.stats

import com.dallevan.app.data.auth.AuthRepository
import com.dallevan.app.data.network.PlaybackProgressApiClient
import java.io.IOException
import java.time.Instant

/**
 * Computes watch stats for the signed-in user from the raw watch history. Pages are fetched until
 * the history is exhausted (a short page = the end) or [MAX_PAGES] is hit, then reduced locally.
 * The [MAX_PAGES] * [PAGE] cap keeps a very long history from being paged through without end.
 */
class WatchStatsRepository(private val authRepository: AuthRepository, baseUrl: String) {
    private val client = PlaybackProgressApiClient(baseUrl)

    suspend fun load(): LoadedStats {
        if (!authRepository.ensureFreshSession()) throw IOException("Not signed in")
        val token = authRepository.getCurrentSession()?.accessToken ?: throw IOException("Not signed in")

        val items = mutableListOf<HistoryItem>()
        var cursor: String? = null
        var capped = true
        repeat(MAX_PAGES) {
            val page = client.getHistory(token, PAGE, cursor)
            for (it in page.items) {
                val type = it.contentType
                if (type != "MOVIE" && type != "TV_SHOW") continue // skip anything we can't classify
                // Entries with an unparsable watchedAt are dropped instead of failing the load.
                val watchedAt = runCatching { Instant.parse(it.watchedAt).toEpochMilli() }.getOrNull() ?: continue
                items += HistoryItem(
                    it.providerId,
                    it.contentId,
                    type == "MOVIE",
                    it.positionMs,
                    it.durationMs,
                    it.completed,
                    watchedAt,
                )
            }
            // A short or empty page ends the history; returning here keeps last() below off an
            // empty page.
            if (page.items.size < PAGE) { capped = false; return LoadedStats(computeStats(items), capped) }
            // Taken from the raw page, so filtered-out entries still advance the cursor.
            cursor = page.items.last().watchedAt
        }
        // Every page was full; reported as capped even if the history ended exactly at 5000.
        return LoadedStats(computeStats(items), true)
    }

    private companion object {
        const val PAGE = 200
        const val MAX_PAGES = 25 // at most 5000 items
    }
}
