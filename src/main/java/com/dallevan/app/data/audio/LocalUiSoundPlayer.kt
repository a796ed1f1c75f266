package com.dallevan.app.data.audio

import androidx.compose.runtime.staticCompositionLocalOf

/** The app's UI sound player; null where no sounds should play (the player screen). */
val LocalUiSoundPlayer = staticCompositionLocalOf<UiSoundPlayer?> { null }
