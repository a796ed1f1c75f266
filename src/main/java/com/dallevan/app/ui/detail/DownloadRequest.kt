package com.dallevan.app.ui.detail

import com.dallevan.app.data.model.Episode

/**
 * A download asked for on a title's page; the episode is null for a movie.
 */
internal data class DownloadRequest(
    val episode: Episode?
)
