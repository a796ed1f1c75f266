/*
 * Keeps the user's installed addons as a JSON list in DataStore, identified by manifest URL.
 * install fetches and parses the manifest before touching the store, so a network or parse failure
 * leaves the list unchanged.
 */
package com.dallevan.app.data.addon

import android.content.Context
import com.dallevan.app.data.JsonListStore
import com.dallevan.app.data.model.InstalledAddon
import com.dallevan.app.data.provider.AddonHttp
import com.dallevan.app.data.provider.parseManifest
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow

/** The installed addons, in install order, kept in DataStore. */
class AddonRepository(context: Context) {
    private val store = JsonListStore(context.preferencesStore("mango_addons"), "installed_addons", InstalledAddon.serializer())

    val installedAddons: Flow<List<InstalledAddon>> = store.items

    /**
     * Fetches the manifest at [url] and installs the addon, replacing one of the same URL. The
     * `stremio://` form of a link is read as https.
     */
    suspend fun install(url: String): InstalledAddon {
        // Surrounding spaces are trimmed, and the scheme prefix is swapped case-insensitively,
        // before any check runs.
        val manifestUrl = url.trim().replaceFirst(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
        require(manifestUrl.isNotEmpty()) { "enter the addon's manifest URL" }
        require(Regex("^https?://[^/]+", RegexOption.IGNORE_CASE).containsMatchIn(manifestUrl)) {
            "$manifestUrl is not a web address"
        }
        val addon = InstalledAddon(manifestUrl, parseManifest(AddonHttp.getJson(manifestUrl)))
        // Reinstalling a URL moves it to the end of the list. Because the new entry takes the
        // default enabled = true, it also turns a disabled addon back on.
        store.update { addons -> addons.filterNot { it.manifestUrl == manifestUrl } + addon }
        return addon
    }

    suspend fun setEnabled(manifestUrl: String, enabled: Boolean) {
        // An unknown URL leaves every entry as it was.
        store.update { addons -> addons.map { if (it.manifestUrl == manifestUrl) it.copy(enabled = enabled) else it } }
    }

    suspend fun remove(manifestUrl: String) {
        store.update { addons -> addons.filterNot { it.manifestUrl == manifestUrl } }
    }

    suspend fun clear() = store.clear()
}
