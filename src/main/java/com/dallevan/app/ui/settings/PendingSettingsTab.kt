package com.dallevan.app.ui.settings

/** The settings panel to open with, set by a screen just before it opens Settings. */
object PendingSettingsTab {
    @Volatile
    private var pending: String? = null

    fun openPlus() {
        pending = "Plus"
    }

    /** The pending panel, once. */
    internal fun take(): String? = pending.also { pending = null }
}
