/*
 * Sealed three-way outcome: a found torrent, an ignore marker, or a refusal message.
 */
package com.dallevan.app.data.torrent.platform

sealed interface IncomingResult {
    data class Found(val torrent: IncomingTorrent) : IncomingResult
    data object Ignore : IncomingResult
    data class Refused(val message: String) : IncomingResult
}
