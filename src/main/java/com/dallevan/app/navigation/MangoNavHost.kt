/*
 * Builds the app's Compose navigation host. It decides the start screen, wires each route to its
 * screen or destination wrapper, and passes the shared signInReturn state to the wrappers.
 * Navigation comes from three places: screens through navigateTo, the external routeRequests flow,
 * and the sign-in requests that collectSignInRequests handles. A preview key handler over the
 * whole host sees every key first, and it is told whether a player route is on top.
 */
package com.dallevan.app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dallevan.app.AppContainer
import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.ui.browse.MoviesScreen
import com.dallevan.app.ui.home.HomeScreen
import com.dallevan.app.ui.settings.SettingsScreen
import com.dallevan.app.ui.theme.mangoBackground
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The top bar's destinations: going to one replaces the others above home. */
private val tabRoutes = setOf(Routes.HOME, Routes.MOVIES, Routes.TV_SHOWS, Routes.MY_LIST, Routes.SEARCH, Routes.SETTINGS)

/**
 * The app's navigation graph. It starts on the welcome screen, or on home once the user has
 * signed in or chosen guest browsing.
 */
@Composable
fun MangoNavHost(container: AppContainer, routeRequests: Flow<String>) {
    // Home for a guest or a signed-in user, else the welcome screen; chosen once, after both are read.
    val startRoute by produceState<String?>(null) {
        // The guest flag is read first. The session is only read for a non-guest, because || stops
        // at the first true.
        value = if (container.guestGate.isGuest.first() || container.authRepository.session.first() != null) Routes.HOME else Routes.LOGIN
    }
    val nav = rememberNavController()
    val signInReturn = remember { mutableStateOf<SignInReturn?>(null) }
    val scope = rememberCoroutineScope()
    // Read from the back-stack state, so this recomposes on every change and the key handler knows
    // when a route starting with "player/" is on top.
    val currentRoute = nav.currentBackStackEntryAsState().value?.destination?.route
    Box(
        Modifier
            .fillMaxSize()
            .background(mangoBackground)
            .onPreviewKeyEvent(KeyNavSoundHandler(currentRoute?.startsWith("player/") == true, container)),
    ) {
        // Nothing is drawn until the start route is known, so the NavHost is never built with one
        // start destination and then switched to another.
        val start = startRoute ?: return@Box
        // Remembered per controller, so every screen gets the same lambda across recompositions.
        val navigate = remember(nav) { { route: String -> nav.navigateTo(route) } }
        // Both collectors are keyed on the controller and live as long as this composition.
        LaunchedEffect(nav) { collectSignInRequests(container, nav, signInReturn) }
        // External route requests go straight to navigate and skip navigateTo's tab rules.
        LaunchedEffect(nav) { routeRequests.collect { nav.navigate(it) } }
        NavHost(nav, startDestination = start) {
            composable(Routes.LOGIN) { AuthStartRoute(container, nav, signInReturn)(this, it) }
            composable(MangoRoutes.AUTH_PASSWORD, stringArguments("intent")) {
                AuthPasswordRoute(nav, signInReturn)(this, it)
            }
            composable(Routes.HOME) {
                HomeScreen(
                    onNavigate = navigate,
                    onResume = { content ->
                        scope.launch(Dispatchers.Main) {
                            // Looks up the continue-watching entry for this title once; with none,
                            // nothing happens. The launch is on Main because NavController must be
                            // used on the main thread.
                            container.continueWatchingRepository.entries.first()
                                .firstOrNull { it.providerId == content.providerId && it.contentId == content.id }
                                ?.let { nav.navigate(resumeRoute(it)) }
                        }
                    },
                )
            }
            composable(Routes.MOVIES) { MoviesScreen(onNavigate = navigate) }
            composable(Routes.TV_SHOWS) { TvShowsDestination(container, nav, signInReturn)(this, it) }
            composable(Routes.MY_LIST) { MyListDestination(container, nav, signInReturn)(this, it) }
            composable(Routes.SEARCH) { SearchDestination(container, nav, signInReturn)(this, it) }
            composable(Routes.SETTINGS) { SettingsScreen(onNavigate = navigate) }
            composable(Routes.ADD_ADDON) { AddAddonDestination(container, nav, signInReturn)(this, it) }
            composable(MangoRoutes.DETAIL, stringArguments("providerId", "type", "id")) {
                DetailDestination(container, nav, signInReturn)(this, it)
            }
            // season and episode default to -1 and both flags to false, so the sources screen can
            // be opened with only the three ids.
            composable(
                MangoRoutes.SOURCES,
                stringArguments("providerId", "type", "id") + listOf("season" to "-1", "episode" to "-1", "fromPlayer" to "false", "autoPlay" to "false")
                    .map { (name, default) -> navArgument(name) { type = NavType.StringType; defaultValue = default } },
            ) { SourcesRouteContent(container, nav, signInReturn)(this, it) }
            // The player needs all six arguments, with none defaulted, the stream id among them.
            composable(MangoRoutes.PLAYER, stringArguments("providerId", "type", "id", "season", "episode", "streamId")) {
                PlayerRoute(nav)(this, it)
            }
            composable(Routes.TORRENT_OPEN) { TorrentOpenDestination(nav)(this, it) }
        }
    }
}

/**
 * Opens [route]. The top bar's destinations replace one another above home; the login route goes
 * through the screen's [signIn] handler, when it has one, so that the return point is recorded.
 */
internal fun NavHostController.navigateTo(route: String, signIn: (() -> Unit)? = null) {
    when {
        // Login goes through signIn only when a handler is given; otherwise it falls through to a
        // plain navigate.
        route == Routes.LOGIN && signIn != null -> signIn()
        route in tabRoutes -> navigate(route) {
            // Pops everything above home but keeps home itself. For example, home > movies >
            // detail followed by Search gives home > search.
            popUpTo(Routes.HOME)
            // Reopening the tab already on top doesn't push a second copy of it.
            launchSingleTop = true
        }
        else -> navigate(route)
    }
}

/** The route arguments [names], each a string. */
private fun stringArguments(vararg names: String) = names.map { navArgument(it) { type = NavType.StringType } }

/** Resuming goes back to the stream last played, in the player; without one, to the title's sources. */
private fun resumeRoute(entry: ContinueWatchingEntry): String = if (entry.streamId != null) {
    // A saved stream id reopens the player on that stream, for the saved season and episode.
    MangoRoutes.player(entry.providerId, entry.type, entry.contentId, entry.seasonNumber, entry.episodeNumber, entry.streamId)
} else {
    // Without a stream id, the title's sources screen opens for the saved season and episode so
    // the user can pick again.
    MangoRoutes.sources(entry.providerId, entry.type, entry.contentId, entry.seasonNumber, entry.episodeNumber)
}
