package com.dallevan.app.data.download

import com.dallevan.app.data.model.Stream

/**
 * A direct download link for a single release, paired with the [Stream] it came from.
 */
data class DownloadOption(
    val stream: Stream,
    val download: DownloadInfo,
)
