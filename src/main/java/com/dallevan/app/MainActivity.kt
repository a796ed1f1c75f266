package com.dallevan.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import com.dallevan.app.data.audio.LocalUiSoundPlayer
import com.dallevan.app.navigation.MangoNavHost
import com.dallevan.app.ui.mobile.ProvideMobileMetrics
import com.dallevan.app.ui.theme.MangoTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as App).container
        setContent {
            MangoTheme {
                ProvideMobileMetrics {
                    CompositionLocalProvider(LocalUiSoundPlayer provides container.uiSoundPlayer) {
                        MangoNavHost(container)
                    }
                }
            }
        }
    }
}
