package com.dallevan.app.data.history

import com.dallevan.app.data.auth.AuthRepository
import com.dallevan.app.data.network.PlaybackProgressApiClient
import java.io.IOException

/**
 * Which episodes the signed-in user has finished, read from the backend watch history.
 * Throws IOException when no user is signed in.
 */
class EpisodeHistoryRepository(
    private val authRepository: AuthRepository,
    baseUrl: String,
) {
    private val client = PlaybackProgressApiClient(baseUrl)

    /**
     * The finished episodes of one content id within a provider, as episodeKey()s.
     * Pages through the history, at most MAX_PAGES pages.
     */
    suspend fun watchedEpisodes(providerId: String, contentId: String): Set<String> {
        // Signed-out callers get an error, not an empty set.
        if (!authRepository.ensureFreshSession()) throw IOException("Not signed in")
        // A refresh can succeed and still leave no session. That case gets the same error.
        val token = authRepository.getCurrentSession()?.accessToken
            ?: throw IOException("Not signed in")
        val watched = mutableSetOf<String>()
        var cursor: String? = null
        // At most 25 × 200 = 5000 entries are scanned, so older completions are not counted.
        repeat(MAX_PAGES) {
            val page = client.getHistory(accessToken = token, limit = PAGE, cursor = cursor)
            page.items.forEach { item ->
                val season = item.seasonNumber
                val episode = item.episodeNumber
                if (
                    item.completed &&
                    item.providerId == providerId &&
                    item.contentId == contentId &&
                    season != null &&
                    episode != null
                ) {
                    watched.add(episodeKey(season, episode))
                }
            }
            // A short page means the history is exhausted.
            if (page.items.size < PAGE) return watched
            // This page had 200 items, so last() exists. The next page starts from its watchedAt.
            cursor = page.items.last().watchedAt
        }
        // Reached only when every page was full.
        return watched
    }

    private companion object {
        const val PAGE = 200

        // Upper bound on history pages fetched per call.
        const val MAX_PAGES = 25
    }
}

/**
 * Season 2, episode 5 gives "2:5", with no padding. Both sides of a comparison must use this.
 */
fun episodeKey(season: Int, episode: Int): String = "$season:$episode"
