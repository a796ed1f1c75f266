package com.dallevan.app.ui.mobile

/**
 * Ignores the item and yields null for every entry.
 */
val ItemsDefaultKey: (Any?) -> Any? = { null }
