/*
 * Builds and drives the built-in ExoPlayer, and hands links to other apps when the built-in one is
 * not used. The track-choice functions rebuild the player's trackSelectionParameters from the
 * option objects the view model lists for the playing media. The external-player helpers check and
 * launch with the same ACTION_VIEW intent. DevicePlayerPrefs keeps device-local settings in one
 * SharedPreferences file. PlayerSurface attaches a SurfaceView to the player for as long as the
 * view exists.
 */
package com.dallevan.app.ui.player

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.SurfaceView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.edit
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.data.model.Stream

/**
 * The built-in player. A torrent's local stream fills slowly at first, so the player waits for
 * more of it before it starts and after a stall.
 */
fun buildExoPlayer(context: Context, prefs: PlayerPreferences, isTorrent: Boolean): ExoPlayer {
    val builder = ExoPlayer.Builder(context)
    // Only torrent sources get the custom buffering; every other source keeps ExoPlayer's default
    // load control.
    if (isTorrent) {
        // In Media3 order these are min buffer 30 s, max buffer 120 s, 5 s buffered before the
        // first start and 10 s buffered before resuming after a rebuffer.
        builder.setLoadControl(
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(30_000, 120_000, 5_000, 10_000)
                .build(),
        )
    }
    return builder.build()
}

/** The media of a stream with a link; null for a YouTube id or a torrent that is not started. */
fun Stream.toMediaItemOrNull(): MediaItem? = url?.takeIf { it.isNotBlank() }?.let { MediaItem.fromUri(it) }

fun selectAudioTrack(player: ExoPlayer, option: AudioTrackOption) {
    // An option without a group, such as one not built from a track, leaves the current selection
    // unchanged.
    val group = option.group ?: return
    // setOverrideForType replaces any earlier override of the same track type, so picking a track
    // drops the previous audio choice.
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setOverrideForType(TrackSelectionOverride(group, option.index))
        .build()
}

/** "Off" (no group) turns subtitles off. */
fun selectSubtitleTrack(player: ExoPlayer, option: SubtitleTrackOption) {
    val group = option.group
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().apply {
        if (group == null) {
            setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        } else {
            // The text type must be enabled again here, or an earlier "Off" would keep the chosen
            // subtitle from showing.
            setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            setOverrideForType(TrackSelectionOverride(group, option.index))
        }
    }.build()
}

/** "Auto" (no group) lets the player pick the rendition again. */
fun selectQuality(player: ExoPlayer, option: QualityOption) {
    val group = option.trackGroup
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().apply {
        // Clearing the video override returns rendition choice to the player's adaptive selection;
        // setting one pins that single track.
        if (group == null) clearOverridesOfType(C.TRACK_TYPE_VIDEO) else setOverrideForType(TrackSelectionOverride(group, option.index))
    }.build()
}

/**
 * The title extra is added only when given; intent resolution ignores extras, so the check in
 * hasExternalPlayer matches what openInExternalPlayer launches.
 */
private fun videoIntent(url: String, title: String? = null): Intent =
    Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").apply { title?.let { putExtra(Intent.EXTRA_TITLE, it) } }

/** Whether another app on the device plays this link. */
fun hasExternalPlayer(context: Context, url: String): Boolean =
    videoIntent(url).resolveActivity(context.packageManager) != null

/** Opens the link in another app; false when none took it. */
fun openInExternalPlayer(context: Context, url: String, title: String): Boolean =
    try {
        context.startActivity(videoIntent(url, title))
        true
    } catch (e: ActivityNotFoundException) {
        // Only a missing handling app is caught; any other exception from startActivity propagates
        // to the caller.
        false
    }

/** The player settings kept on this device: the player per title, the speed and the remaining-time display. */
object DevicePlayerPrefs {
    /**
     * Every setting below shares this one private preferences file.
     */
    private const val FILE = "device_player_prefs"
    private fun prefs(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Per-title choices are stored under "player:" plus the title key; a stored name that matches
     * no PreferredPlayer entry reads as null.
     */
    fun playerFor(context: Context, titleKey: String): PreferredPlayer? =
        prefs(context).getString("player:$titleKey", null)?.let { name -> PreferredPlayer.entries.firstOrNull { it.name == name } }

    fun setTitlePlayer(context: Context, titleKey: String, player: PreferredPlayer) =
        prefs(context).edit { putString("player:$titleKey", player.name) }

    /**
     * Defaults to normal speed (1f) until a speed is saved.
     */
    fun speed(context: Context): Float = prefs(context).getFloat("speed", 1f)

    fun setSpeed(context: Context, speed: Float) = prefs(context).edit { putFloat("speed", speed) }

    /**
     * Remaining-time display defaults to off.
     */
    fun showRemaining(context: Context): Boolean = prefs(context).getBoolean("show_remaining", false)

    fun setShowRemaining(context: Context, show: Boolean) = prefs(context).edit { putBoolean("show_remaining", show) }
}

/** The video surface of [player]. */
@Composable
fun PlayerSurface(player: ExoPlayer, modifier: Modifier = Modifier) {
    // The factory attaches the new view on creation, and onRelease detaches that same view, so the
    // player does not keep rendering to a view Compose has dropped.
    AndroidView(
        factory = { SurfaceView(it).also(player::setVideoSurfaceView) },
        modifier = modifier,
        onRelease = { player.clearVideoSurfaceView(it) },
    )
}
