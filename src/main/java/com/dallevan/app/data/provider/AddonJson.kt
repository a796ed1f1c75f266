/*
 * Turns the addon protocol's loose JSON into the app's models: manifests become AddonManifest with
 * their catalogs, and metas become Content with cast, seasons and a trailer. The small JsonObject
 * readers treat a missing key, a value of the wrong JSON kind and a blank string alike as absent.
 * Each parser then decides, field by field, whether absence throws, drops the whole item by
 * returning null, or falls back to a default.
 */
package com.dallevan.app.data.provider

import com.dallevan.app.data.model.AddonCatalog
import com.dallevan.app.data.model.AddonManifest
import com.dallevan.app.data.model.CastMember
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Genre
import com.dallevan.app.data.model.Season
import java.io.IOException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

// Readers of the addon protocol's documents: manifest.json and the metas of catalog and meta answers.

internal fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }

/**
 * Any value under the key that isn't an array reads as an empty list, so callers can map over it
 * without checks.
 */
private fun JsonObject.array(key: String): List<JsonElement> = (this[key] as? JsonArray).orEmpty()

/**
 * Keeps only non-blank primitive entries and skips nested objects or arrays. A number or boolean
 * comes back as its text.
 */
private fun JsonObject.strings(key: String): List<String> =
    array(key).mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank) }

/** The protocol's type names for the app's content types. */
internal val ContentType.addonType: String
    get() = when (this) {
        ContentType.MOVIE -> "movie"
        ContentType.TV_SHOW -> "series"
    }

/**
 * The inverse of addonType. Any other type name, or a missing one, gives null, and callers use
 * that to drop the item.
 */
internal fun contentTypeOf(addonType: String?): ContentType? = when (addonType) {
    "movie" -> ContentType.MOVIE
    "series" -> ContentType.TV_SHOW
    else -> null
}

/** Reads a manifest; a document without an id, a name and a version is not one. */
internal fun parseManifest(json: JsonObject): AddonManifest {
    val id = json.string("id")
    val name = json.string("name")
    val version = json.string("version")
    // All three must be non-blank strings, or the whole document is rejected instead of being read
    // with defaults.
    if (id == null || name == null || version == null) {
        throw IOException("the document is not an addon manifest (it needs an id, a name and a version)")
    }
    // A resource may be listed as a bare name or as an object with a name. Both forms become the
    // name, and other entries are dropped.
    val resources = json.array("resources").mapNotNull { element ->
        when (element) {
            is JsonPrimitive -> element.contentOrNull
            is JsonObject -> element.string("name")
            else -> null
        }
    }
    // A catalog without a type or an id is skipped, not fatal. Its extras come in two shapes, the
    // extra array of objects and the flat extraSupported and extraRequired string lists, and both
    // are read.
    val catalogs = json.array("catalogs").mapNotNull { element ->
        val catalog = element as? JsonObject ?: return@mapNotNull null
        val extras = catalog.array("extra").filterIsInstance<JsonObject>()
        // For example, extra [{name: genre}] plus extraSupported [search] gives [genre, search],
        // so supportsSearch is true.
        val extraNames = extras.mapNotNull { it.string("name") } + catalog.strings("extraSupported")
        // Arguments run in the order they are written, so the id's null check returns before the
        // name's fallback is reached. The !! therefore only ever sees a present id. The genres are
        // the options of the extra named genre: {name: genre, options: [Action, Drama]} gives
        // [Action, Drama].
        AddonCatalog(
            type = catalog.string("type") ?: return@mapNotNull null,
            id = catalog.string("id") ?: return@mapNotNull null,
            name = catalog.string("name") ?: catalog.string("id")!!,
            genres = extras.firstOrNull { it.string("name") == "genre" }?.strings("options").orEmpty(),
            supportsSearch = "search" in extraNames,
            requiresExtra = extras.any { (it["isRequired"] as? JsonPrimitive)?.booleanOrNull == true } ||
                catalog.strings("extraRequired").isNotEmpty(),
        )
    }
    // The top-level description and types are optional; missing ones become null and an empty
    // list.
    return AddonManifest(
        id = id,
        name = name,
        version = version,
        description = json.string("description"),
        types = json.strings("types"),
        resources = resources,
        catalogs = catalogs,
    )
}

/**
 * Takes the first run of four digits, so a releaseInfo of "2019-2022" gives 2019.
 */
private val YEAR = Regex("\\d{4}")
/**
 * Matches "142 min" or "95m". The \b after m keeps the m at the start of a longer word from
 * counting.
 */
private val MINUTES = Regex("(\\d+)\\s*(?:min|m\\b)", RegexOption.IGNORE_CASE)
/**
 * "2h 15m" gives 2 hours and 15 minutes, which is 135. "1 hour" has no minutes group and gives 60.
 */
private val HOURS_MINUTES = Regex("(\\d+)\\s*h(?:ours?)?\\s*(\\d+)?", RegexOption.IGNORE_CASE)

/** Reads a meta (a catalog entry or a full meta) as a title of [providerId]; null for types the app doesn't show. */
internal fun parseMeta(meta: JsonObject, providerId: String): Content? {
    // The type is checked first, so a meta of a type the app doesn't show returns null before any
    // other field is read. A missing id, or a missing name below, also drops the meta.
    val type = contentTypeOf(meta.string("type")) ?: return null
    val id = meta.string("id") ?: return null
    // Hours and minutes are tried before bare minutes. "1h 30min" therefore gives 90 and not the
    // 30 that MINUTES alone would find.
    val runtime = meta.string("runtime")
    // year tries releaseInfo, then released, then year. rating reads imdbRating as text first,
    // then as a JSON number. genres falls back from genres to genre. Trailers typed Trailer sort
    // ahead of other kinds (false sorts before true) before the first source is taken; with none
    // of them, the first ytId of trailerStreams is used.
    return Content(
        id = id,
        providerId = providerId,
        type = type,
        title = meta.string("name") ?: return null,
        description = meta.string("description").orEmpty(),
        posterUrl = meta.string("poster"),
        backdropUrl = meta.string("background"),
        logoUrl = meta.string("logo"),
        year = (meta.string("releaseInfo") ?: meta.string("released") ?: meta.string("year"))
            ?.let { YEAR.find(it)?.value?.toInt() },
        rating = meta.string("imdbRating")?.toDoubleOrNull() ?: (meta["imdbRating"] as? JsonPrimitive)?.doubleOrNull,
        runtimeMinutes = runtime?.let { text ->
            HOURS_MINUTES.find(text)?.let { it.groupValues[1].toInt() * 60 + (it.groupValues[2].toIntOrNull() ?: 0) }
                ?: MINUTES.find(text)?.groupValues?.get(1)?.toInt()
        },
        ageRating = meta.string("certification") ?: meta.string("ageRating"),
        director = meta.strings("director").joinToString(", ").takeIf { it.isNotEmpty() },
        genres = (meta.strings("genres").ifEmpty { meta.strings("genre") }).map(::Genre),
        cast = meta.array("cast").mapNotNull { element ->
            when (element) {
                is JsonPrimitive -> element.contentOrNull?.let { CastMember(it) }
                is JsonObject -> element.string("name")?.let {
                    // A cast entry may be a bare name or an object. An object's role comes from
                    // character, else from role.
                    CastMember(it, role = element.string("character") ?: element.string("role"), photoUrl = element.string("photo"))
                }
                else -> null
            }
        },
        seasons = parseSeasons(meta.array("videos").filterIsInstance<JsonObject>()),
        trailerYoutubeId = meta.array("trailers").filterIsInstance<JsonObject>()
            .sortedBy { it.string("type") != "Trailer" }.firstNotNullOfOrNull { it.string("source") }
            ?: meta.array("trailerStreams").filterIsInstance<JsonObject>().firstNotNullOfOrNull { it.string("ytId") },
        releaseDate = meta.string("released"),
    )
}

/** Groups a series' videos into seasons; season 0 (specials) comes last. */
private fun parseSeasons(videos: List<JsonObject>): List<Season> =
    videos.mapNotNull { video ->
        val season = (video["season"] as? JsonPrimitive)?.intOrNull ?: return@mapNotNull null
        // A video without a numeric season, or without an episode number (under episode or
        // number), is left out. The sorted map's comparator puts 0 last: seasons 0, 1 and 2 get
        // the keys (true, 0), (false, 1) and (false, 2), which gives the order 1, 2, 0.
        val episode = ((video["episode"] ?: video["number"]) as? JsonPrimitive)?.intOrNull ?: return@mapNotNull null
        // An episode with neither a title nor a name is labelled "Episode N".
        Episode(season, episode, video.string("title") ?: video.string("name") ?: "Episode $episode")
    }
        .groupBy { it.seasonNumber }
        .toSortedMap(compareBy<Int> { it == 0 }.thenBy { it })
        .map { (number, episodes) ->
            Season(number, if (number == 0) "Specials" else "Season $number", episodes.sortedBy { it.episodeNumber })
        }
