/*
 * Wraps one installed addon as a content source. Every call builds a resource path, fetches it as
 * JSON from beside the manifest through AddonHttp, and reads the answer with parseMeta or
 * StreamParser. Titles it returns carry the manifest URL as their providerId, and that is how
 * ProviderRegistry routes a later meta request back to this provider.
 */
package com.dallevan.app.data.provider

import com.dallevan.app.data.model.AddonCatalog
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.InstalledAddon
import com.dallevan.app.data.model.Stream
import java.io.IOException
import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * One enabled addon as a source of catalogs, metas and streams, over the addon protocol:
 * `catalog/{type}/{id}[/{extra}].json`, `meta/{type}/{id}.json`, `stream/{type}/{id}.json`, all
 * beside the manifest.
 */
class AddonProvider(addon: InstalledAddon) {
    /** The manifest URL: unique per installed addon, and the providerId of its titles. */
    val id: String = addon.manifestUrl
    val name: String = addon.manifest.name
    private val resources = addon.manifest.resources
    private val baseUrl = addon.manifestUrl.substringBefore('?').removeSuffix("/manifest.json").trimEnd('/')

    /** The catalogs of the app's content types. */
    val catalogs: List<AddonCatalog> = addon.manifest.catalogs.filter { contentTypeOf(it.type) != null }

    /** One page of [catalog], narrowed to [genre] or matching [search]; [skip] titles are passed over. */
    suspend fun getCatalog(catalog: AddonCatalog, genre: String? = null, search: String? = null, skip: Int = 0): List<Content> {
        // The extras are joined with & into one path segment. For example, genre Action and skip
        // 20 give catalog/movie/top/genre=Action&skip=20, and a skip of 0 is left out.
        val extras = listOfNotNull(
            genre?.let { "genre=${encode(it)}" },
            search?.let { "search=${encode(it)}" },
            skip.takeIf { it > 0 }?.let { "skip=$it" },
        )
        val path = "catalog/${catalog.type}/${encode(catalog.id)}" +
            (if (extras.isEmpty()) "" else "/" + extras.joinToString("&"))
        // A missing or non-array metas key gives an empty page. Metas that parseMeta rejects are
        // dropped, not treated as errors.
        return (get(path)["metas"] as? JsonArray).orEmpty()
            .mapNotNull { (it as? JsonObject)?.let { meta -> parseMeta(meta, id) } }
    }

    suspend fun getMeta(type: ContentType, id: String): Content {
        val meta = get("meta/${type.addonType}/${encode(id)}")["meta"] as? JsonObject
            ?: throw IOException("$name has no details for this title")
        // Throws instead of returning null, so a missing or unshowable meta reaches the caller as
        // an IOException.
        return parseMeta(meta, this.id) ?: throw IOException("$name sent details of another kind of title")
    }

    /** The sources of a movie, or of one episode of a series (asked for as `id:season:episode`). */
    suspend fun getStreams(type: ContentType, id: String, season: Int?, episode: Int?): List<Stream> {
        // An addon whose manifest lists no stream resource is never asked. It contributes nothing
        // rather than failing.
        if ("stream" !in resources) return emptyList()
        // For example, id tt1 with season 2 and episode 5 gives tt1:2:5. A series without both
        // numbers is asked for by its plain id.
        val videoId = if (type == ContentType.TV_SHOW && season != null && episode != null) "$id:$season:$episode" else id
        return (get("stream/${type.addonType}/${encode(videoId)}")["streams"] as? JsonArray).orEmpty()
            .mapNotNull { (it as? JsonObject)?.let { stream -> StreamParser.parse(stream, name) } }
    }

    private suspend fun get(path: String): JsonObject = AddonHttp.getJson("$baseUrl/$path.json")

    /**
     * URLEncoder writes a space as +, which a path would read as a literal plus. Swapping it for
     * %20 turns "The Office" into "The%20Office".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
