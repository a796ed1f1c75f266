package com.dallevan.app.ui.mobile

/**
 * Default content type: ignores the option and yields null for every entry.
 */
val DownloadOptionNoContentType: (Any?) -> Any? = { null }
