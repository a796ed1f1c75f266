/*
 * Stand-in for the torrent engine on the device (README "Stubs"), on 127.0.0.1 at a free port. It
 * has no peers: a torrent it is asked to start (by info hash, magnet link or .torrent file) is
 * "fetched" at once, and every one of its files streams the addon stub's sample video from
 * /torrents/{hash}/files/{file}. A request that names no torrent, or a hash that is not 40 hex
 * digits, is refused as a real engine would.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class TorrentEngineServer(private val media: File) : AutoCloseable {
    private val server = loopbackServer(::handle)

    /** The torrents started so far, by info hash. */
    val started: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): TorrentEngineServer = apply { server.start() }

    override fun close() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/').split('/')
        when {
            exchange.requestMethod == "POST" && path == listOf("torrents") -> startTorrent(exchange)
            path.size == 4 && path[0] == "torrents" && path[2] == "files" && path[1] in started -> serveFile(exchange, media)
            else -> exchange.answerJson(404, buildJsonObject { put("error", "No such torrent") }.toString())
        }
    }

    private fun startTorrent(exchange: HttpExchange) {
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        fun text(key: String) = (body[key] as? JsonPrimitive)?.contentOrNull
        val hash = text("infoHash")
            ?: text("magnet")?.let { Regex("xt=urn:btih:([^&]+)", RegexOption.IGNORE_CASE).find(it)?.groupValues?.get(1) }
            ?: text("torrent")?.let { sha1Hex(Base64.getDecoder().decode(it)) }
        if (hash == null || !Regex("[0-9a-fA-F]{40}").matches(hash)) {
            return exchange.answerJson(400, buildJsonObject { put("error", "That is not a torrent this engine can open") }.toString())
        }
        val key = hash.lowercase()
        started += key
        val file = (body["fileIdx"] as? JsonPrimitive)?.intOrNull ?: 0
        exchange.answerJson(200, buildJsonObject { put("url", "$baseUrl/torrents/$key/files/$file") }.toString())
    }

    private fun sha1Hex(bytes: ByteArray) = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
}
