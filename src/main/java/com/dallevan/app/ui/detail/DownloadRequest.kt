package com.dallevan.app.ui.detail

import com.dallevan.app.data.model.Episode

/**
 * Episode is nullable; being private, only this file can construct it.
 */
private data class DownloadRequest(
    val episode: Episode?
)
