package com.dallevan.app.data.audio

import android.content.Context

/**
 * The user's UI-sound settings. No settings screen in this build changes them, so [UiSoundPlayer]
 * plays every sound.
 */
class SoundPreferencesRepository(context: Context)
