package com.dallevan.app.data.model

import kotlinx.serialization.Serializable

/** An addon the user installed, by the URL of its manifest. */
@Serializable
data class InstalledAddon(
    val manifestUrl: String,
    val manifest: AddonManifest,
    val enabled: Boolean = true,
)

/** What this app reads of an addon's manifest.json. */
@Serializable
data class AddonManifest(
    val id: String,
    val name: String,
    val version: String,
    val description: String? = null,
    val types: List<String> = emptyList(),
    /** The resources the addon serves: "catalog", "meta", "stream". */
    val resources: List<String> = emptyList(),
    val catalogs: List<AddonCatalog> = emptyList(),
)

/** One catalog of an addon, with the extras it accepts. */
@Serializable
data class AddonCatalog(
    /** The addon protocol's type, e.g. "movie" or "series". */
    val type: String,
    val id: String,
    val name: String,
    val genres: List<String> = emptyList(),
    val supportsSearch: Boolean = false,
    /** A catalog that needs an extra (such as a search term) to list anything. */
    val requiresExtra: Boolean = false,
)
