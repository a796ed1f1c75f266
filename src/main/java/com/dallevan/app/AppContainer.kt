/*
 * Builds every repository and client the screens use as soon as the container is constructed, all
 * sharing one Context and one backend address. Property initializers run top to bottom. That is
 * why apiBaseUrl comes before every client that takes it, and authRepository before the
 * repositories that take it; moving a line above what it uses would hand it null. The init block
 * runs after all of them and connects the provider registry to the installed-addon list. The
 * system properties are read once, here, so setting them later has no effect on this instance.
 */
package com.dallevan.app

import android.content.Context
import com.dallevan.app.data.addon.AddonRepository
import com.dallevan.app.data.audio.SoundPreferencesRepository
import com.dallevan.app.data.audio.UiSoundPlayer
import com.dallevan.app.data.auth.AuthRepository
import com.dallevan.app.data.auth.GuestGate
import com.dallevan.app.data.history.ContinueWatchingRepository
import com.dallevan.app.data.feedback.FeedbackRepository
import com.dallevan.app.data.history.EpisodeHistoryRepository
import com.dallevan.app.data.history.WatchedMarksRepository
import com.dallevan.app.data.network.PlaybackProgressApiClient
import com.dallevan.app.data.player.LastSourceRepository
import com.dallevan.app.data.player.PlayerPreferencesRepository
import com.dallevan.app.data.plus.PlusRepository
import com.dallevan.app.data.provider.MyListRepository
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.search.SearchHistoryRepository
import com.dallevan.app.data.stats.WatchStatsRepository
import com.dallevan.app.data.torrent.TorrentEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Builds every repository once for the whole app; the [App] owns the one instance. */
class AppContainer(context: Context) {
    /** The account backend: [BuildConfig.API_BASE_URL], unless the [API_BASE_URL_PROPERTY] setting names another. */
    val apiBaseUrl: String = System.getProperty(API_BASE_URL_PROPERTY) ?: BuildConfig.API_BASE_URL

    /** Work that must finish even when the screen that started it is gone, such as the player's last progress report. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val guestGate = GuestGate(context)
    /**
     * The UiSoundPlayer gets its own SoundPreferencesRepository; nothing else in the container
     * reads those settings.
     */
    val uiSoundPlayer = UiSoundPlayer(context, SoundPreferencesRepository(context))
    val addonRepository = AddonRepository(context)
    val myListRepository = MyListRepository(context)
    val continueWatchingRepository = ContinueWatchingRepository(context)
    val searchHistoryRepository = SearchHistoryRepository(context)
    val authRepository = AuthRepository(context, apiBaseUrl)
    val plusRepository = PlusRepository(context, authRepository, apiBaseUrl)
    val episodeHistoryRepository = EpisodeHistoryRepository(authRepository, apiBaseUrl)
    val watchStatsRepository = WatchStatsRepository(authRepository, apiBaseUrl)
    /**
     * Unlike its neighbours, this client is given no AuthRepository, so each caller passes the
     * access token into every call.
     */
    val playbackProgressApiClient = PlaybackProgressApiClient(apiBaseUrl)
    val watchedMarksRepository = WatchedMarksRepository(context)
    val feedbackRepository = FeedbackRepository(context)
    val lastSourceRepository = LastSourceRepository(context)
    val playerPreferencesRepository = PlayerPreferencesRepository(context)
    /**
     * Same override rule as apiBaseUrl: the system property wins when set, otherwise
     * TorrentEngine.DEFAULT_URL.
     */
    val torrentEngine = TorrentEngine(System.getProperty(TORRENT_ENGINE_PROPERTY) ?: TorrentEngine.DEFAULT_URL)

    init {
        // The registry gets the flow itself rather than a list read once, so it is handed every
        // later emission of the addon store.
        ProviderRegistry.attach(addonRepository.installedAddons)
    }

    companion object {
        /** The system property that points the app at another account backend (the stub on 127.0.0.1 in runs and tests). */
        const val API_BASE_URL_PROPERTY = "dallevan.apiBaseUrl"

        /** The system property that points the app at the torrent engine (the stand-in on 127.0.0.1 in runs and tests). */
        const val TORRENT_ENGINE_PROPERTY = "dallevan.torrentEngineUrl"
    }
}
