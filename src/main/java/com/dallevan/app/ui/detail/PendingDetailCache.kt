/*
 * Holds one title in a process-wide object; each stash overwrites the last.
 */
package com.dallevan.app.ui.detail

import com.dallevan.app.data.model.Content

/**
 * Hands a title from the screen that opens it to the detail screen, so the detail screen can show
 * what is already known while it loads the rest.
 */
object PendingDetailCache {
    /**
     * Volatile so a write from one thread is seen by others.
     */
    @Volatile
    var pending: Content? = null
        private set

    fun stash(content: Content) {
        pending = content
    }
}
