package com.dallevan.app.data.download

/** A direct download: the file URL plus a suggested filename. */
data class DownloadInfo(
    val url: String,
    val filename: String,
)
