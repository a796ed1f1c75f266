package com.dallevan.app.ui.mobile

/**
 * Ignores the option and yields null for every entry.
 */
val DownloadOptionDefaultKey: (Any?) -> Any? = { null }
