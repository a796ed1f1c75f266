package com.dallevan.app

import android.content.Context
import com.dallevan.app.data.addon.AddonRepository
import com.dallevan.app.data.audio.SoundPreferencesRepository
import com.dallevan.app.data.audio.UiSoundPlayer
import com.dallevan.app.data.auth.GuestGate
import com.dallevan.app.data.history.ContinueWatchingRepository
import com.dallevan.app.data.provider.MyListRepository
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.search.SearchHistoryRepository

/** Builds every repository once for the whole app; the [App] owns the one instance. */
class AppContainer(context: Context) {
    val guestGate = GuestGate(context)
    val uiSoundPlayer = UiSoundPlayer(context, SoundPreferencesRepository(context))
    val addonRepository = AddonRepository(context)
    val myListRepository = MyListRepository(context)
    val continueWatchingRepository = ContinueWatchingRepository(context)
    val searchHistoryRepository = SearchHistoryRepository(context)

    init {
        ProviderRegistry.attach(addonRepository.installedAddons)
    }
}
