/*
 * Runs the sign-in or registration request and publishes its progress for the form. submit checks
 * the input locally and moves to Working. Then, in the view model scope, it calls the auth
 * repository and refreshes the plus repository before reporting SignedIn. Any failure becomes an
 * Error whose text is picked by exception type.
 */
package com.dallevan.app.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.network.BackendException
import com.dallevan.app.data.provider.attempt
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The state is Idle until the first submit; Error and SignedIn stay until the next submit replaces
 * them.
 */
sealed class AuthPasswordUiState {
    data object Idle : AuthPasswordUiState()
    data object Working : AuthPasswordUiState()
    data object SignedIn : AuthPasswordUiState()
    data class Error(val message: String) : AuthPasswordUiState()
}

/** Signs in ("login") or creates the account ("register") with an email and a password. */
class AuthPasswordViewModel(application: Application) : AndroidViewModel(application) {
    private val container = getApplication<App>().container
    private val state = MutableStateFlow<AuthPasswordUiState>(AuthPasswordUiState.Idle)
    val uiState: StateFlow<AuthPasswordUiState> = state

    fun submit(intent: String, email: String, password: String) {
        // An email of only spaces counts as blank, but any non-empty password passes this check.
        if (email.isBlank() || password.isEmpty()) {
            state.value = AuthPasswordUiState.Error("Enter your email and your password")
            return
        }
        state.value = AuthPasswordUiState.Working
        viewModelScope.launch {
            val auth = container.authRepository
            // Both calls share one attempt, so a refresh that fails after a successful sign-in
            // still ends in Error. An IOException always gets the fixed connection message, not
            // its own text.
            state.value = attempt {
                if (intent == "register") auth.register(email, password) else auth.signIn(email, password)
                container.plusRepository.refresh()
            }.fold(
                onSuccess = { AuthPasswordUiState.SignedIn },
                onFailure = { e ->
                    AuthPasswordUiState.Error(
                        when (e) {
                            is BackendException -> e.message ?: "The server refused"
                            is IOException -> "Can't reach the server. Check your connection and try again."
                            else -> e.message ?: e.javaClass.simpleName
                        },
                    )
                },
            )
        }
    }
}
