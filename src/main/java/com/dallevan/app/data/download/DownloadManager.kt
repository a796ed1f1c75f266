/*
 * Turns a RuntimeException from FileDownloader.enqueue into false, so callers check a Boolean
 * instead of catching. Other throwables still propagate.
 */
package com.dallevan.app.data.download

import android.content.Context

/** Starts the download of a picked file through the system's download manager ([FileDownloader]). */
object DownloadManager {
    /** True when the download was queued. */
    fun startDownload(context: Context, option: DownloadOption): Boolean =
        try {
            FileDownloader.enqueue(context, option.download)
            true
        } catch (e: RuntimeException) {
            false
        }
}
