/*
 * Reads and writes the two player switches in their own preferences file, each under its own key.
 */
package com.dallevan.app.data.player

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val AUTOPLAY_NEXT = booleanPreferencesKey("autoplay_next_episode")
private val SKIP_INTRO = booleanPreferencesKey("skip_intro")

/** The player's settings: autoplay of the next episode and skipping intros. */
class PlayerPreferencesRepository(context: Context) {
    private val store = context.preferencesStore("mango_player_prefs")

    // Unset keys fall back to true and false, the same defaults as PlayerPreferences, so a fresh
    // install reads like PlayerPreferences().
    val preferences: Flow<PlayerPreferences> = store.data.map {
        PlayerPreferences(autoplayNextEpisode = it[AUTOPLAY_NEXT] ?: true, skipIntroEnabled = it[SKIP_INTRO] ?: false)
    }

    suspend fun setAutoplayNextEpisode(enabled: Boolean) {
        // Each setter edits only its own key and leaves the other setting as stored.
        store.edit { it[AUTOPLAY_NEXT] = enabled }
    }

    suspend fun setSkipIntro(enabled: Boolean) {
        store.edit { it[SKIP_INTRO] = enabled }
    }
}
