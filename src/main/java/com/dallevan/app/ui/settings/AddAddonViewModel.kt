/*
 * Installs an addon from a manifest URL and exposes the install's progress as AddAddonUiState.
 * installAddon sets Installing right away. A viewModelScope coroutine then runs the repository
 * install through attempt and replaces the state with either Success, holding the installed addon,
 * or Error.
 */
package com.dallevan.app.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.model.InstalledAddon
import com.dallevan.app.data.provider.attempt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

sealed class AddAddonUiState {
    data object Idle : AddAddonUiState()
    data object Installing : AddAddonUiState()
    data class Success(val addon: InstalledAddon) : AddAddonUiState()
    data class Error(val message: String) : AddAddonUiState()
}

class AddAddonViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = getApplication<App>().container.addonRepository
    private val state = MutableStateFlow<AddAddonUiState>(AddAddonUiState.Idle)
    val uiState: StateFlow<AddAddonUiState> = state

    /** Fetches the manifest at [url] and installs the addon. */
    fun installAddon(url: String) {
        state.value = AddAddonUiState.Installing
        viewModelScope.launch {
            // A failure without a message shows its class's simple name, so the Error text is
            // never null.
            state.value = attempt { repository.install(url) }.fold(
                onSuccess = { AddAddonUiState.Success(it) },
                onFailure = { AddAddonUiState.Error(it.message ?: it.javaClass.simpleName) },
            )
        }
    }
}
