package com.dallevan.app

import android.content.Context
import com.dallevan.app.data.audio.SoundPreferencesRepository
import com.dallevan.app.data.audio.UiSoundPlayer
import com.dallevan.app.data.auth.GuestGate

/** Builds every repository once for the whole app; the [App] owns the one instance. */
class AppContainer(context: Context) {
    val guestGate = GuestGate(context)
    val uiSoundPlayer = UiSoundPlayer(context, SoundPreferencesRepository(context))
}
