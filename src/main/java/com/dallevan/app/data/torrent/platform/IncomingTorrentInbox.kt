package com.dallevan.app.data.torrent.platform

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide, in-memory inbox for incoming torrents. Holds the latest offered torrent until it
 * is cleared.
 */
object IncomingTorrentInbox {
    /** The stream id under which the player finds the pending torrent. */
    const val STREAM_ID = "incoming-torrent"

    private val _pending = MutableStateFlow<IncomingTorrent?>(null)
    val pending: StateFlow<IncomingTorrent?> = _pending.asStateFlow()
    /**
     * Replaces any pending torrent; offering one equal to the current value emits nothing, as
     * StateFlow skips equal values.
     */
    fun offer(torrent: IncomingTorrent) { _pending.value = torrent }
    fun clear() { _pending.value = null }
}
