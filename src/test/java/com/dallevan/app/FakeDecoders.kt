/*
 * Registers a fake H.264 decoder so tests that start playback have a decoder. register first
 * builds decoder capabilities for AVC at 1920x1080, with baseline, main and high profiles at level
 * 5.1 in a flexible YUV color format. It adds a codec with those capabilities to
 * ShadowMediaCodecList, then gives ShadowMediaCodec a matching config. Tests call it before the
 * app launches.
 */
package com.dallevan.app

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The host's decoder: Robolectric's device has none, so playback never gets going. This one
 * passes the stub media's H.264 video through unchanged, which is enough for the player to run
 * through it. Robolectric forgets it after each test.
 */
object FakeDecoders {
    fun register() {
        val mime = MediaFormat.MIMETYPE_VIDEO_AVC
        // Each profile is paired with level 5.1, so a stream in any of these three profiles at or
        // below that level matches this decoder.
        val profiles = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
            .setIsEncoder(false)
            .setProfileLevels(profiles.map { p -> CodecProfileLevel().also { it.profile = p; it.level = CodecProfileLevel.AVCLevel51 } }.toTypedArray())
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        // The codec is named after its type, so the shadow finds its buffers whichever way it is made.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setCapabilities(capabilities).build())
        // The input and output buffers are each 200,000 bytes, so the output always has room for
        // the input that the callback copies across.
        ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(200_000, 200_000) { input, output -> output.put(input) })
    }
}
