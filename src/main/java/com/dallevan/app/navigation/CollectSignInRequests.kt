package com.dallevan.app.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dallevan.app.AppContainer

suspend fun collectSignInRequests(
    container: AppContainer,
    navController: NavHostController,
    signInReturn: MutableState<SignInReturn?>,
) {
    container.guestGate.signInRequests.collect {
        // Remember where the request came from so login can return there.
        signInReturn.value = navController.currentDestination?.route?.let { SignInReturn.Root(it) }
        // Set before navigating. Once LOGIN is pushed, currentDestination would be the login
        // route, not the requesting screen.
        navController.navigate(Routes.LOGIN)
    }
}
