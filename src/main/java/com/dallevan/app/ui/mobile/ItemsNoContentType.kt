package com.dallevan.app.ui.mobile

/**
 * Default content type: ignores the item and yields null for every entry.
 */
val ItemsNoContentType: (Any?) -> Any? = { null }
