package com.dallevan.app.data.torrent.platform

import android.net.Uri

/** An incoming torrent, given as text or as a file URI, together with a label. */
data class IncomingTorrent(val text: String?, val fileUri: Uri?, val label: String)
