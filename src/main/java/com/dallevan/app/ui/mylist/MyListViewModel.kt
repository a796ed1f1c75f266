/*
 * Exposes My List data as StateFlows derived from the app container's repositories. Both flows
 * start eagerly in viewModelScope, so values are already being gathered before the screen collects
 * them.
 */
package com.dallevan.app.ui.mylist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.model.Content
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The titles on My List, newest first (null until read), and whether the user is signed in. */
class MyListViewModel(application: Application) : AndroidViewModel(application) {
    private val container = getApplication<App>().container

    /**
     * Each stored entry becomes a Content carrying only id, providerId, type, title and poster
     * URL. The initial null tells the screen the list has not arrived yet.
     */
    val titles: StateFlow<List<Content>?> = container.myListRepository.items
        .map { items -> items.map { Content(id = it.id, providerId = it.providerId, type = it.type, title = it.title, posterUrl = it.posterUrl) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The initial true hides the sign-in prompt until the session flow emits.
     */
    val signedIn: StateFlow<Boolean> = container.authRepository.session.map { it != null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)
}
