/*
 * Plain immutable data for a title as the UI shows it: its identity (id and providerId), display
 * fields, cast and seasons, plus the user's watched flag and progress. Only id, providerId, type
 * and title are required; every other field defaults to empty or null.
 */
package com.dallevan.app.data.model

/** A title from an addon's catalog or meta, with what this app knows of the user's progress. */
data class Content(
    val id: String,
    /** The provider (installed addon) the title came from. */
    val providerId: String?,
    val type: ContentType,
    val title: String,
    val description: String = "",
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val logoUrl: String? = null,
    val year: Int? = null,
    val rating: Double? = null,
    val runtimeMinutes: Int? = null,
    val ageRating: String? = null,
    val director: String? = null,
    val genres: List<Genre> = emptyList(),
    val cast: List<CastMember> = emptyList(),
    val seasons: List<Season> = emptyList(),
    val watched: Boolean = false,
    val watchProgress: WatchProgress? = null,
    val recommendReason: String? = null,
    /** The YouTube id of the title's trailer, when its meta names one. */
    val trailerYoutubeId: String? = null,
    /** The first release, as the meta gives it (an ISO date or date-time). */
    val releaseDate: String? = null,
)

data class Genre(val name: String)

data class CastMember(val name: String, val role: String? = null, val photoUrl: String? = null)

data class Season(val seasonNumber: Int, val name: String, val episodes: List<Episode>)

/**
 * Each episode repeats its season number, so an episode taken out of its Season still says where
 * it belongs.
 */
data class Episode(val seasonNumber: Int, val episodeNumber: Int, val title: String)

/** How far the user got: the fraction watched and, for a show, the episode. */
data class WatchProgress(val fraction: Float, val seasonNumber: Int? = null, val episodeNumber: Int? = null)
