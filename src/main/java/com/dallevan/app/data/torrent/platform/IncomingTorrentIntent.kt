/*
 * Classifies a VIEW intent as a magnet link, a .torrent file or something else, and returns an
 * IncomingResult for the caller to act on.
 */
package com.dallevan.app.data.torrent.platform

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns

private const val TORRENT_TYPE = "application/x-bittorrent"
/**
 * Captures the run of letters and digits after xt=urn:btih:, in either case.
 */
private val BTIH = Regex("xt=urn:btih:([0-9a-zA-Z]+)", RegexOption.IGNORE_CASE)

/**
 * What a VIEW intent holds: a magnet link or a .torrent file is Found, with a label (the magnet's
 * name, or the file's); another link is Refused; an intent without a link to view is ignored.
 */
fun incomingTorrentOf(intent: Intent, resolver: ContentResolver): IncomingResult {
    // Any action other than VIEW, or an intent without data, is ignored.
    val uri = intent.data?.takeIf { intent.action == Intent.ACTION_VIEW } ?: return IncomingResult.Ignore
    return when {
        uri.scheme.equals("magnet", ignoreCase = true) -> {
            val text = uri.toString()
            val hash = BTIH.find(text)?.groupValues?.get(1)
                ?: return IncomingResult.Refused("This magnet link names no torrent.")
            // dn is read from the raw query, and plus signs become spaces before decoding, so
            // "dn=My+Show" gives "My Show". Without a usable name, the label is "Torrent" with the
            // hash's first 8 characters.
            val name = uri.encodedSchemeSpecificPart.removePrefix("?").split('&')
                .firstOrNull { it.startsWith("dn=") }?.let { Uri.decode(it.removePrefix("dn=").replace('+', ' ')) }
            IncomingResult.Found(IncomingTorrent(text, null, name?.takeIf { it.isNotBlank() } ?: "Torrent ${hash.take(8)}"))
        }
        // A file counts as a torrent by the intent's type, then the resolver's type, then a
        // .torrent ending on its path.
        intent.type == TORRENT_TYPE || resolver.getType(uri) == TORRENT_TYPE || uri.path.orEmpty().endsWith(".torrent", ignoreCase = true) ->
            IncomingResult.Found(IncomingTorrent(null, uri, displayName(uri, resolver).removeSuffix(".torrent")))
        else -> IncomingResult.Refused("That isn't a torrent. Open a magnet link or a .torrent file.")
    }
}

private fun displayName(uri: Uri, resolver: ContentResolver): String =
    runCatching {
        // Any exception from the query, or a missing row, falls back to the URI's last path
        // segment and then to "Torrent".
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "Torrent"
