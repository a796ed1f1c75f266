package com.dallevan.app.data.audio

import android.content.Context

class UiSoundPlayer(context: Context, soundPreferencesRepository: SoundPreferencesRepository) {

    fun playClick() {}

    fun playBack() {}

    fun playNav() {}
}
