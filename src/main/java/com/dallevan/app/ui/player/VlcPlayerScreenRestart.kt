/*
 * Keeps every argument of the player screen, including its modifier, callbacks and three Int
 * masks, so the screen can be composed again from only a Composer and flags.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.PlayerPreferences

// Restarts the player screen composition with the captured arguments.
class VlcPlayerScreenRestart(
    val content: Content,
    val episode: Episode,
    val streamUrl: String,
    val startPositionMs: Long,
    val preferences: PlayerPreferences,
    val onProgress: Function3<*, *, *, *>,
    val healthTracker: PlaybackHealthTracker,
    val onError: Function1<*, *>,
    val onTrackChange: Function2<*, *, *>,
    val onPreferencesChange: Function1<*, *>,
    val onBack: Function0<*>,
    val onEpisodeSelect: Function1<*, *>,
    val nextEpisode: NextEpisode,
    val onSourceFailure: Function2<*, *, *>,
    val onPlayNext: Function0<*>,
    val onRetry: Function0<*>,
    val modifier: Modifier,
    val onPlayerReady: Function1<*, *>,
    val changed: Int,
    val changed1: Int,
    val defaultMask: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // Fields are forwarded in declaration order, followed by this call's composer and flags.
        // changed, changed1 and defaultMask are passed through unchanged. The Function parameters
        // are star-projected, so two callbacks of the same arity, such as onError and
        // onEpisodeSelect, would still type-check if their order were swapped.
        restartVlcPlayerScreen(
            content, episode, streamUrl, startPositionMs, preferences, onProgress, healthTracker, onError,
            onTrackChange, onPreferencesChange, onBack, onEpisodeSelect, nextEpisode, onSourceFailure, onPlayNext,
            onRetry, modifier, onPlayerReady, changed, changed1, defaultMask, composer, flags
        )
    }
}
