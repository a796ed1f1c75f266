package com.dallevan.app.data.model

/** The player's settings that follow the user from title to title. */
data class PlayerPreferences(
    val autoplayNextEpisode: Boolean = true,
    val skipIntroEnabled: Boolean = false,
)
