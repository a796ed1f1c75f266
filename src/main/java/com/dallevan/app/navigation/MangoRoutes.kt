/*
 * Builds the route strings the app navigates with and reads their arguments back. Routes holds the
 * fixed destinations. MangoRoutes pairs each argument pattern with a builder that fills the same
 * slots in the same order, URL-encoding free-text ids so a slash or space in an id cannot break a
 * path segment. Content types travel as enum names and come back through typeArg. Seasons and
 * episodes travel as -1 for none and come back through numberArg, where both -1 and "abc" give
 * null. routeForNavLabel maps a tab label to its fixed route, or to null for an unknown label.
 */
package com.dallevan.app.navigation

import com.dallevan.app.data.model.ContentType
import java.net.URLEncoder

/** Fixed routes, without arguments. */
object Routes {
    /** The welcome screen; sign-in requests lead here. */
    const val LOGIN = "login"
    const val HOME = "home"
    const val MOVIES = "movies"
    const val TV_SHOWS = "tv_shows"
    const val MY_LIST = "my_list"
    const val SEARCH = "search"
    const val SETTINGS = "settings"
    const val ADD_ADDON = "settings/addons/add"
    /** The torrent another app handed over, waiting for the user to say what it is. */
    const val TORRENT_OPEN = "torrent/open"
}

/** Routes with arguments: a builder for each and the pattern the navigation host registers. */
object MangoRoutes {
    const val DETAIL = "detail/{providerId}/{type}/{id}"
    const val SOURCES =
        "sources/{providerId}/{type}/{id}?season={season}&episode={episode}&fromPlayer={fromPlayer}&autoPlay={autoPlay}"
    /**
     * Every argument here is a path segment, so none can be left out; player writes -1 for a
     * missing season or episode and URL-encodes the stream id.
     */
    const val PLAYER = "player/{providerId}/{type}/{id}/{season}/{episode}/{streamId}"
    const val AUTH_PASSWORD = "auth/password/{intent}"

    fun detail(providerId: String, type: ContentType, id: String): String =
        "detail/${encode(providerId)}/${type.name}/${encode(id)}"

    /**
     * Every query argument is always written, so sources(p, MOVIE, id) ends with
     * ?season=-1&episode=-1&fromPlayer=false&autoPlay=false.
     */
    fun sources(
        providerId: String,
        type: ContentType,
        id: String,
        season: Int? = null,
        episode: Int? = null,
        fromPlayer: Boolean = false,
        autoPlay: Boolean = false,
    ): String = "sources/${encode(providerId)}/${type.name}/${encode(id)}" +
        "?season=${season ?: -1}&episode=${episode ?: -1}&fromPlayer=$fromPlayer&autoPlay=$autoPlay"

    /** A missing season or episode is written as -1, which the player route reads back as none. */
    fun player(providerId: String, type: ContentType, id: String, season: Int?, episode: Int?, streamId: String): String =
        "player/${encode(providerId)}/${type.name}/${encode(id)}/${season ?: -1}/${episode ?: -1}/${encode(streamId)}"

    fun authPassword(intent: String): String = "auth/password/${encode(intent)}"

    /** Reads back the content type a route names; MOVIE when it names none. */
    fun typeArg(value: String?): ContentType = ContentType.entries.firstOrNull { it.name == value } ?: ContentType.MOVIE

    /** Reads back a season or episode argument: -1 (written for none) or a non-number is none. */
    fun numberArg(value: String?): Int? = value?.toIntOrNull()?.takeIf { it >= 0 }

    /**
     * Form encoding in UTF-8 turns a space into + and a slash into %2F, so each value stays within
     * one segment.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}

/** The route of a top-bar tab, by the label [com.dallevan.app.ui.home.mangoNavItems] shows. */
fun routeForNavLabel(label: String): String? = when (label) {
    "Home" -> Routes.HOME
    "Movies" -> Routes.MOVIES
    "TV Shows" -> Routes.TV_SHOWS
    "My List" -> Routes.MY_LIST
    "Search" -> Routes.SEARCH
    "Settings" -> Routes.SETTINGS
    else -> null
}
