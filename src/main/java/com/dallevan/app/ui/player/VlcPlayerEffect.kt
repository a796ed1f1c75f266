/*
 * Holds the media player, the LibVLC instance, callbacks, preferences and the mutable state
 * holders that the player effect needs, and passes them all to vlcPlayerEffect when the effect
 * runs. The state objects are passed as references, so any value vlcPlayerEffect writes into them
 * reaches the caller's holders, not copies.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.PlayerPreferences
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

// Disposable effect body that binds the VLC media player to the screen state.
class VlcPlayerEffect(
    val mediaPlayer: MediaPlayer,
    val healthTracker: PlaybackHealthTracker,
    val onProgress: Function3<*, *, *, *>,
    val episode: Episode,
    val content: Content,
    val onPlaybackEnd: Function1<*, *>,
    val nextEpisode: NextEpisode,
    val preferences: PlayerPreferences,
    val playingState: MutableState<*>,
    val bufferingState: MutableState<*>,
    val errorState: MutableState<*>,
    val positionState: MutableLongState,
    val audioTracksState: MutableState<*>,
    val subtitleTracksState: MutableState<*>,
    val videoSizeState: MutableState<*>,
    val audioTrackIndexState: MutableIntState,
    val subtitleTrackIndexState: MutableIntState,
    val endedState: MutableState<*>,
    val libVlc: LibVLC
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Compose runs this when the effect enters composition or its keys change, and calls the
     * returned DisposableEffectResult when it leaves.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The scope comes last, after the fields in declaration order. Many parameters share the
        // type MutableState<*>, so swapping two of them would still compile and would wire state
        // to the wrong value.
        return vlcPlayerEffect(
            mediaPlayer, healthTracker, onProgress, episode, content, onPlaybackEnd, nextEpisode, preferences,
            playingState, bufferingState, errorState, positionState, audioTracksState, subtitleTracksState,
            videoSizeState, audioTrackIndexState, subtitleTrackIndexState, endedState, libVlc, scope
        )
    }
}
