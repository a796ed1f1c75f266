package com.dallevan.app.data.download

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment

/**
 * Hands the URL to the system DownloadManager, which runs the download and shows its progress
 * notification.
 */
object FileDownloader {

    /** Enqueue and return the DownloadManager id. */
    fun enqueue(context: Context, download: DownloadInfo): Long {
        // DOWNLOAD_SERVICE returns a DownloadManager, so the cast holds.
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The MIME type comes from the filename extension. m4v, unknown or missing extensions fall
        // back to video/mp4.
        val request = DownloadManager.Request(Uri.parse(download.url))
            .setTitle(download.filename)
            .setDescription("Arc TV")
            .setMimeType(mimeTypeFor(download.filename))
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
        // On Android 10 and later the public Downloads folder is always chosen, in an "Arc TV"
        // subfolder.
        if (canWritePublicDownloads(context)) {
            // Visible in the system file manager + Photos/Files apps.
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "Arc TV/${download.filename}",
            )
        } else {
            // Before Android 10 without WRITE_EXTERNAL_STORAGE: app-specific external dir.
            request.setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                download.filename,
            )
        }
        // The returned id identifies this download in later DownloadManager queries.
        return manager.enqueue(request)
    }

    /** Public Downloads is reachable pre-Android-10 only with the legacy permission. */
    private fun canWritePublicDownloads(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED

    /** Extension -> MIME, so the finished file actually opens in a player. */
    internal fun mimeTypeFor(filename: String): String =
        when (filename.substringAfterLast('.', "").lowercase()) {
            "mkv" -> "video/x-matroska"
            "avi" -> "video/x-msvideo"
            "mov" -> "video/quicktime"
            "ts" -> "video/mp2t"
            "webm" -> "video/webm"
            else -> "video/mp4"
        }
}
