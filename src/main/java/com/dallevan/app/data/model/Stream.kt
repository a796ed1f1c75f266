/*
 * Plain data for one playable source and the labels used to sort and show it. A source plays from
 * url, or from infoHash with fileIdx when url is null. ResolutionTier is ordered best first, so a
 * smaller ordinal ranks higher. SourceHealth carries its own display text.
 */
package com.dallevan.app.data.model

/**
 * One playable source of a title, as an addon lists it. The fields below [providerLabel] are
 * read from the addon's name, title and hints by [com.dallevan.app.data.provider.StreamParser].
 */
data class Stream(
    val id: String,
    /** A direct or debrid link; null for a torrent-only source. */
    val url: String?,
    val ytId: String? = null,
    /** A torrent source: the torrent's info hash and the index of the file to play in it. */
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    /** The release's name, e.g. "Some.Movie.2021.1080p.WEB-DL.x265". */
    val releaseTitle: String,
    /** The addon's own label for the source, e.g. its name. */
    val providerLabel: String,
    val resolutionTier: ResolutionTier,
    /** Short quality text: "4K", "1080p", "720p", or what the release names. */
    val qualityBadge: String,
    val sizeBytes: Long? = null,
    val sizeLabel: String? = null,
    /** The release source as named, e.g. "WEB-DL", "BluRay", "REMUX", "CAM". */
    val sourceTag: String? = null,
    val codec: String? = null,
    val audioTag: String? = null,
    /** How many peers seed a torrent source, as the addon states it. */
    val seedersLabel: String? = null,
    val sourceHealth: SourceHealth? = null,
    val debrid: DebridState? = null,
)

/** Best first: sorting and the filters use the ordinal. */
enum class ResolutionTier { UHD_4K, FHD_1080P, HD_720P, OTHER }

/** How well a torrent source is seeded. */
enum class SourceHealth(val label: String) {
    /**
     * Declared strongest first, so the ordinal rises as seeding falls.
     */
    VERY_HIGH("Very high"),
    HIGH("High"),
    GOOD("Good"),
    LOW("Low"),
}

/** A source served through a debrid service ([service] is its short code, e.g. "RD"). */
data class DebridState(val service: String, val cached: Boolean)

/**
 * Matches the code case-insensitively. An unknown code comes back exactly as stored, so "xy" stays
 * "xy" rather than becoming "XY".
 */
fun DebridState.serviceName(): String = when (service.uppercase()) {
    "RD" -> "Real-Debrid"
    "TB" -> "TorBox"
    "AD" -> "AllDebrid"
    "PM" -> "Premiumize"
    "DL" -> "Debrid-Link"
    "OC" -> "Offcloud"
    else -> service
}
