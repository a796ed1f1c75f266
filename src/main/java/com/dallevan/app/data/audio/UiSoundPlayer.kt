/*
 * Plays short interface sounds. One SoundPool, tagged as sonification audio, loads three raw clips
 * when the object is built. Each public method plays its clip through a shared helper.
 */
package com.dallevan.app.data.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.dallevan.app.R

class UiSoundPlayer(context: Context, soundPreferencesRepository: SoundPreferencesRepository) {
    /**
     * At most two clips can sound at the same time.
     */
    private val pool = SoundPool.Builder()
        .setMaxStreams(2)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )
        .build()
    /**
     * load returns an ID at once while decoding continues in the background, so a play just after
     * construction may stay silent.
     */
    private val click = pool.load(context, R.raw.ui_click_sound, 1)
    private val back = pool.load(context, R.raw.ui_back_sound, 1)
    private val nav = pool.load(context, R.raw.ui_nav_sound, 1)

    fun playClick() { play(click) }

    fun playBack() { play(back) }

    fun playNav() { play(nav) }

    private fun play(soundId: Int) {
        // Arguments: left and right volume 1, priority 1, no loop (0), normal rate 1.
        pool.play(soundId, 1f, 1f, 1, 0, 1f)
    }
}
