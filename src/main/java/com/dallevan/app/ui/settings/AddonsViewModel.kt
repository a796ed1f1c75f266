/*
 * Lists the installed addons and passes enable, disable and removal on to the addon repository,
 * naming each addon by its manifest URL. The list is collected eagerly from creation and starts
 * empty. Changes run in viewModelScope, so they are cancelled if the view model is cleared before
 * they finish.
 */
package com.dallevan.app.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.model.InstalledAddon
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AddonsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = getApplication<App>().container.addonRepository

    val installedAddons: StateFlow<List<InstalledAddon>> =
        repository.installedAddons.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun setEnabled(manifestUrl: String, enabled: Boolean) {
        viewModelScope.launch { repository.setEnabled(manifestUrl, enabled) }
    }

    fun remove(manifestUrl: String) {
        viewModelScope.launch { repository.remove(manifestUrl) }
    }
}
