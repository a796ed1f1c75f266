/*
 * Sends the player's progress reports to the history endpoint and reads the history back one page
 * at a time. Each call takes the access token from its caller. Answers outside 2xx surface as
 * BackendException from BackendHttp.
 */
package com.dallevan.app.data.network

import java.net.URLEncoder
import kotlinx.serialization.Serializable

/** One entry of the user's watch history; [watchedAt] is an ISO-8601 instant set by the backend. */
@Serializable
data class HistoryEntry(
    val providerId: String,
    val contentId: String,
    /** "MOVIE" or "TV_SHOW". */
    val contentType: String,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val positionMs: Long,
    val durationMs: Long,
    val completed: Boolean,
    val watchedAt: String,
)

/** A page of the history, newest first; a page shorter than asked for is the last one. */
@Serializable
data class HistoryPage(val items: List<HistoryEntry>)

/** Where the player got to in a title, as it reports it. */
@Serializable
data class ProgressReport(
    val providerId: String,
    val contentId: String,
    val contentType: String,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val positionMs: Long,
    val durationMs: Long,
    val completed: Boolean,
)

/** The account backend's watch history: the player's progress reports in, pages of history out. */
class PlaybackProgressApiClient(private val baseUrl: String) {
    /** The entries watched before [cursor] (a `watchedAt` of the previous page), newest first. */
    suspend fun getHistory(accessToken: String, limit: Int, cursor: String?): HistoryPage {
        // Example: limit 20 with no cursor gives "limit=20". A cursor is URL-encoded, so a ':' in
        // the instant is sent as %3A.
        val query = "limit=$limit" + (cursor?.let { "&cursor=" + URLEncoder.encode(it, "UTF-8") } ?: "")
        // trimEnd drops a trailing slash from the base, so a base ending in / still yields a
        // single slash before history.
        val text = BackendHttp.get("${baseUrl.trimEnd('/')}/history?$query", accessToken)
        return BackendHttp.json.decodeFromString(HistoryPage.serializer(), text)
    }

    suspend fun reportProgress(accessToken: String, report: ProgressReport) {
        // The answer body is discarded; success only means that no exception was thrown.
        BackendHttp.post("${baseUrl.trimEnd('/')}/history", BackendHttp.json.encodeToString(ProgressReport.serializer(), report), accessToken)
    }
}
