/*
 * Adapts the view model's recordExternalPlayer into a four-argument callback. It forwards the
 * external flag, default flag, nullable package name and app name in that order.
 */
package com.dallevan.app.ui.player

internal class RecordExternalPlayerAction(
    private val viewModel: PlayerViewModel
) : Function4<Boolean, Boolean, String?, String, Unit> {
    override fun invoke(
        isExternal: Boolean,
        isDefault: Boolean,
        packageName: String?,
        appName: String
    ) {
        viewModel.recordExternalPlayer(isExternal, isDefault, packageName, appName)
    }
}
