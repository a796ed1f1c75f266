/*
 * Stand-in for an outside addon server (README "Stubs"): a small working addon of the Stremio
 * addon protocol, on 127.0.0.1 at a free port. Every answer is computed from the catalog file it
 * is given (sample-catalog.json beside it): the manifest with one catalog per content type (plus
 * a by-rating one for movies) offering the file's genre list, catalog pages with genre, search and
 * skip, metas, and the streams of a movie or of one episode ("id:season:episode"). "{base}" in the
 * file stands for this server's address. The media its stream links name under "{base}/media/"
 * are all one small video beside the catalog file, sample-media.mp4.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Parses the catalog file once when constructed and binds a loopback HTTP server that sends each
 * request to handle, which picks manifest, catalog, meta or streams from the path segments (after
 * dropping a trailing ".json" and URL-decoding each one) and answers 404 with an "err" object when
 * that gives null. Every JSON answer has "{base}" replaced by baseUrl as text after it is built.
 * The port is fixed at construction, so baseUrl and manifestUrl can be read before start(), but
 * requests are served only between start() and close().
 */
class AddonServer(catalogFile: File) : AutoCloseable {
    /** The video every "{base}/media/…" link plays. */
    val media = File(catalogFile.parentFile, "sample-media.mp4")
    private val data = kotlinx.serialization.json.Json.parseToJsonElement(catalogFile.readText()).jsonObject
    private val titles = data.getValue("titles").jsonArray.map { it.jsonObject }
    private val pageSize = data["pageSize"]?.jsonPrimitive?.intOrNull ?: 20
    private val server = loopbackServer(::handle)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val manifestUrl: String get() = "$baseUrl/manifest.json"

    fun start(): AddonServer = apply { server.start() }

    override fun close() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/')
        if (path.startsWith("media/")) return serveFile(exchange, media)
        val parts = path.removeSuffix(".json").split('/').map { URLDecoder.decode(it, "UTF-8") }
        val answer: JsonElement? = when {
            path == "manifest.json" -> manifest()
            parts.size in 3..4 && parts[0] == "catalog" -> catalog(parts[1], parts[2], parts.getOrNull(3))
            parts.size == 3 && parts[0] == "meta" -> find(parts[1], parts[2])?.let { full ->
                buildJsonObject { put("meta", meta(full, preview = false)) }
            }
            parts.size == 3 && parts[0] == "stream" -> streams(parts[1], parts[2])
            else -> null
        }
        val status = if (answer == null) 404 else 200
        exchange.answerJson(status, (answer ?: buildJsonObject { put("err", "not found") }).toString().replace("{base}", baseUrl))
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    private fun JsonObject.genres(): List<String> = (this["genres"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content }
    private fun JsonObject.rating(): Double = (this["imdbRating"] as? JsonPrimitive)?.doubleOrNull ?: 0.0

    private fun types(): List<String> = titles.mapNotNull { it.text("type") }.distinct()

    private fun catalogIds(type: String): List<Pair<String, String>> {
        val noun = if (type == "movie") "Movies" else if (type == "series") "Series" else type
        return listOf("top" to "Popular $noun") + (if (type == "movie") listOf("rated" to "Top Rated $noun") else emptyList())
    }

    private fun manifest(): JsonObject {
        val addon = data.getValue("addon").jsonObject
        // The file's genre list when it has one, else the genres its titles of each type carry.
        val genreList = (addon["genres"] as? JsonArray)?.map { it.jsonPrimitive.content }
        return buildJsonObject {
            addon.filterKeys { it != "genres" }.forEach { (key, value) -> put(key, value) }
            put("types", JsonArray(types().map(::JsonPrimitive)))
            put("resources", JsonArray(listOf("catalog", "meta", "stream").map(::JsonPrimitive)))
            put("idPrefixes", JsonArray(titles.mapNotNull { it.text("id")?.substringBefore('-') }.distinct().map(::JsonPrimitive)))
            put("catalogs", buildJsonArray {
                for (type in types()) {
                    val genres = genreList ?: titles.filter { it.text("type") == type }.flatMap { it.genres() }.distinct().sorted()
                    for ((id, name) in catalogIds(type)) {
                        add(buildJsonObject {
                            put("type", type)
                            put("id", id)
                            put("name", name)
                            put("extra", buildJsonArray {
                                add(buildJsonObject {
                                    put("name", "genre")
                                    put("options", JsonArray(genres.map(::JsonPrimitive)))
                                })
                                if (id == "top") add(buildJsonObject { put("name", "search") })
                                add(buildJsonObject { put("name", "skip") })
                            })
                        })
                    }
                }
            })
        }
    }

    private fun catalog(type: String, id: String, extra: String?): JsonObject? {
        if (catalogIds(type).none { it.first == id }) return null
        val extras = extra.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        var list = titles.filter { it.text("type") == type }
        if (id == "rated") list = list.sortedByDescending { it.rating() }
        extras["genre"]?.let { genre -> list = list.filter { title -> title.genres().any { it.equals(genre, true) } } }
        extras["search"]?.let { term -> list = list.filter { it.text("name").orEmpty().contains(term.trim(), true) } }
        val skip = extras["skip"]?.toIntOrNull() ?: 0
        return buildJsonObject { put("metas", JsonArray(list.drop(skip).take(pageSize).map { meta(it, preview = true) })) }
    }

    private fun find(type: String, id: String): JsonObject? = titles.firstOrNull { it.text("type") == type && it.text("id") == id }

    private fun meta(title: JsonObject, preview: Boolean): JsonObject = buildJsonObject {
        val released = title.text("released")
        for (key in listOf("id", "type", "name", "genres", "description", "poster", "background", "logo")) {
            title[key]?.let { put(key, it) }
        }
        put("releaseInfo", title.text("releaseInfo") ?: released?.take(4) ?: "")
        put("imdbRating", title.rating().toString())
        if (!preview) {
            for (key in listOf("released", "runtime", "director", "cast", "trailers")) title[key]?.let { put(key, it) }
            put("videos", JsonArray((title["videos"] as? JsonArray).orEmpty().map { element ->
                val video = element.jsonObject
                buildJsonObject {
                    put("id", "${title.text("id")}:${video["season"]}:${video["episode"]}")
                    for (key in listOf("season", "episode", "title", "released")) video[key]?.let { put(key, it) }
                }
            }))
        }
    }

    private fun streams(type: String, videoId: String): JsonObject? {
        val parts = videoId.split(':')
        val title = find(type, parts[0]) ?: return null
        val source: JsonElement? = if (parts.size == 3) {
            (title["videos"] as? JsonArray).orEmpty().map { it.jsonObject }.firstOrNull {
                it["season"].toString() == parts[1] && it["episode"].toString() == parts[2]
            }?.get("streams") ?: return null
        } else {
            title["streams"]
        }
        return buildJsonObject { put("streams", source.takeUnless { it is JsonNull } ?: JsonArray(emptyList())) }
    }
}

/** Answers with [file]'s bytes as video/mp4. */
internal fun serveFile(exchange: HttpExchange, file: File) {
    val bytes = file.readBytes()
    exchange.responseHeaders.add("Content-Type", "video/mp4")
    exchange.sendResponseHeaders(200, bytes.size.toLong())
    exchange.responseBody.write(bytes)
}

/** An HTTP server on 127.0.0.1 at a free port that hands every request to [handle]. */
internal fun loopbackServer(handle: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> exchange.use(handle) }
        executor = Executors.newCachedThreadPool()
    }

/** Answers with the JSON text [body]. */
internal fun HttpExchange.answerJson(status: Int, body: String) {
    val bytes = body.toByteArray()
    responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.write(bytes)
}
