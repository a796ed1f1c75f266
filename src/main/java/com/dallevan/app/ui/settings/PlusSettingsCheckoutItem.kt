/*
 * Renders the checkout panel as a lazy-list item, handing it the current checkout state and the
 * view model's startCheckout action.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/**
 * Checkout panel item, wired to the view model's checkout action.
 */
@Composable
internal fun LazyItemScope.PlusSettingsCheckoutItem(
    viewModel: PlusSettingsViewModel,
    sidebarFocusRequester: FocusRequester,
    checkout: State<PlusCheckoutState>,
) {
    // Reading through the delegate recomposes this item when the checkout state changes.
    val checkoutState by checkout
    CheckoutPanel(
        checkoutState,
        remember(viewModel) {
            // Keyed on viewModel so recompositions reuse one callback object.
            viewModel::startCheckout
        },
        sidebarFocusRequester,
    )
}
