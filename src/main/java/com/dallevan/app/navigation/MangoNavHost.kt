package com.dallevan.app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.dallevan.app.AppContainer
import com.dallevan.app.ui.theme.mangoBackground

/**
 * The app's navigation graph. It starts on the welcome screen, or on home once the user has
 * chosen guest browsing.
 */
@Composable
fun MangoNavHost(container: AppContainer) {
    val isGuest by container.guestGate.isGuest.collectAsState(initial = null)
    val nav = rememberNavController()
    val signInReturn = remember { mutableStateOf<SignInReturn?>(null) }
    val currentRoute = nav.currentBackStackEntryAsState().value?.destination?.route
    Box(
        Modifier
            .fillMaxSize()
            .background(mangoBackground)
            .onPreviewKeyEvent(KeyNavSoundHandler(currentRoute?.startsWith("player/") == true, container)),
    ) {
        // The start is chosen once, after the stored guest choice has been read.
        val guest = isGuest ?: return@Box
        val start = remember { if (guest) Routes.HOME else Routes.LOGIN }
        LaunchedEffect(nav) { collectSignInRequests(container, nav, signInReturn) }
        NavHost(nav, startDestination = start) {
            composable(Routes.LOGIN) { AuthStartRoute(container, nav, signInReturn)(this, it) }
        }
    }
}
