/*
 * Maps a stream's codec name to a MIME type and asks the platform's decoder list whether any
 * decoder, not encoder, accepts that type.
 */
package com.dallevan.app.ui.sources

import android.media.MediaCodecList
import com.dallevan.app.data.model.Stream

/** Whether this device has a decoder for a stream's video codec. */
object DeviceVideoSupport {
    private val codecTypes = mapOf("HEVC" to "video/hevc", "H.264" to "video/avc", "AV1" to "video/av01")

    /** True unless the stream names a codec that none of the device's decoders takes. */
    fun canPlay(stream: Stream): Boolean {
        // A codec name outside the map counts as playable.
        val type = codecTypes[stream.codec] ?: return true
        return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals(type, ignoreCase = true) }
        }
    }
}
