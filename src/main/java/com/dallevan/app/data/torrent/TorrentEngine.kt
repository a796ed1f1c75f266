/*
 * Asks a torrent engine on this device, over HTTP, to start streaming a torrent's file, and
 * returns the local URL it serves. start packs its arguments into a StartRequest, posts it as JSON
 * to baseUrl/torrents through BackendHttp, and decodes the url field of the answer.
 * isLocalTorrentUrl then recognises URLs of that shape.
 */
package com.dallevan.app.data.torrent

import android.util.Base64
import com.dallevan.app.data.network.BackendHttp
import kotlinx.serialization.Serializable

@Serializable
private data class StartRequest(
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val magnet: String? = null,
    /** A .torrent file's bytes, in base64. */
    val torrent: String? = null,
    /** Without a file index, the episode to pick from a season's torrent, as "S01E02". */
    val episode: String? = null,
)

@Serializable
private data class StartAnswer(val url: String)

private val LOCAL_STREAM = Regex("^http://(127\\.0\\.0\\.1|localhost)(:\\d+)?/torrents/[^/]+/files/.*")

/** True for a URL that the local torrent engine streams a torrent's file on. */
fun isLocalTorrentUrl(url: String?): Boolean = url != null && LOCAL_STREAM.matches(url)

/**
 * The torrent engine on this device, over HTTP at [baseUrl]: it fetches a torrent's file from its
 * peers and streams it on a local URL.
 */
class TorrentEngine(private val baseUrl: String) {
    /**
     * Starts the file [fileIdx] (without one, the engine picks the [season] and [episode]'s file,
     * or the main video) of the torrent given by its [infoHash], a [magnet] link or a
     * [torrentFile]'s bytes, and answers its local URL.
     */
    suspend fun start(
        infoHash: String? = null,
        fileIdx: Int? = null,
        magnet: String? = null,
        torrentFile: ByteArray? = null,
        season: Int? = null,
        episode: Int? = null,
    ): String {
        // Season 1 and episode 2 give "S01E02"; if either is missing, no episode is sent. The
        // .torrent bytes are base64 with NO_WRAP, so they fit in one JSON string without line
        // breaks.
        val request = StartRequest(
            infoHash, fileIdx, magnet, torrentFile?.let { Base64.encodeToString(it, Base64.NO_WRAP) },
            episode = if (season != null && episode != null) "S%02dE%02d".format(season, episode) else null,
        )
        // trimEnd keeps a base URL that ends in a slash from producing a double slash.
        val answer = BackendHttp.post("${baseUrl.trimEnd('/')}/torrents", BackendHttp.json.encodeToString(StartRequest.serializer(), request))
        return BackendHttp.json.decodeFromString(StartAnswer.serializer(), answer).url
    }

    companion object {
        /** Where the engine listens unless the [com.dallevan.app.AppContainer.TORRENT_ENGINE_PROPERTY] setting names another address. */
        const val DEFAULT_URL = "http://127.0.0.1:8090"
    }
}
