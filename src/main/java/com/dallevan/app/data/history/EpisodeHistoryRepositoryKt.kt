package com.dallevan.app.data.history

/**
 * Season 2, episode 5 gives "2:5", with no padding. Both sides of a comparison must use this.
 */
fun episodeKey(season: Int, episode: Int): String = "$season:$episode"
