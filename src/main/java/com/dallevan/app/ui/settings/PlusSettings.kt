package com.dallevan.app.ui.settings

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.App
import com.dallevan.app.data.plus.PlusStatus
import com.dallevan.app.ui.components.MangoButton
import com.dallevan.app.ui.theme.errorCoral
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Where a Plus checkout stands. */
sealed interface PlusCheckoutState {
    data object Idle : PlusCheckoutState
    data object Working : PlusCheckoutState

    /** The payment page at [url] was opened; [checked] once the backend was asked whether it was paid. */
    data class Opened(val url: String, val checked: Boolean) : PlusCheckoutState
    data class Failed(val message: String) : PlusCheckoutState
}

class PlusSettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val plus = getApplication<App>().container.plusRepository

    val status: StateFlow<PlusStatus> = plus.status.stateIn(viewModelScope, SharingStarted.Eagerly, PlusStatus())

    private val _checkout = MutableStateFlow<PlusCheckoutState>(PlusCheckoutState.Idle)
    val checkout: StateFlow<PlusCheckoutState> = _checkout.asStateFlow()

    init {
        viewModelScope.launch { runCatching { plus.refresh() } }
    }

    /** Opens a checkout's payment page; once one is open, asks the backend whether it was paid. */
    fun startCheckout() {
        val opened = _checkout.value as? PlusCheckoutState.Opened
        if (_checkout.value == PlusCheckoutState.Working) return
        _checkout.value = PlusCheckoutState.Working
        viewModelScope.launch {
            _checkout.value = try {
                val url = opened?.url ?: plus.checkout()
                if (plus.refresh().owned) PlusCheckoutState.Idle else PlusCheckoutState.Opened(url, checked = opened != null)
            } catch (e: IOException) {
                PlusCheckoutState.Failed(e.message ?: "Couldn't reach the server")
            }
        }
    }
}

/** The checkout's state and its button; the payment page opens once per checkout. */
@Composable
internal fun CheckoutPanel(state: PlusCheckoutState, onCheckout: () -> Unit, sidebarFocusRequester: FocusRequester) {
    val uriHandler = LocalUriHandler.current
    val opened = state as? PlusCheckoutState.Opened
    LaunchedEffect(opened?.url) { opened?.url?.let { runCatching { uriHandler.openUri(it) } } }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = when (state) {
                PlusCheckoutState.Idle -> "Get Plus to download titles and rate them with Like and Not for me."
                PlusCheckoutState.Working -> "Contacting the checkout…"
                is PlusCheckoutState.Opened ->
                    if (state.checked) "No payment has come through; your account is still unpaid."
                    else "Finish the payment on the checkout page: ${state.url}"
                is PlusCheckoutState.Failed -> state.message
            },
            color = if (state is PlusCheckoutState.Failed) errorCoral else textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        MangoButton(
            label = if (opened == null) "Get Plus" else "Check payment",
            icon = Icons.Filled.Star,
            onClick = onCheckout,
            leftFocusRequester = sidebarFocusRequester,
        )
    }
}

/** The Plus panel: the account's status, the checkout while plans are sold, and the footnote. */
@Composable
fun ColumnScope.PlusSettingsContent(
    contentFocusRequester: FocusRequester,
    sidebarFocusRequester: FocusRequester,
    viewModel: PlusSettingsViewModel = viewModel(),
) {
    val status = viewModel.status.collectAsStateWithLifecycle()
    val checkout = viewModel.checkout.collectAsStateWithLifecycle()
    val current = status.value
    val sellPlans = current.paywall && !current.owned
    LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item(key = "status") {
            ReadBlock(contentFocusRequester) {
                Text(
                    text = when {
                        current.owned -> "Plus is active" + (current.plan?.let { " · $it plan" } ?: "") +
                            (current.validUntil?.let { if (current.cancelAtPeriodEnd) ", ends $it" else ", renews $it" } ?: "")
                        current.paywall -> "Your account is not on Plus."
                        else -> "Plus"
                    },
                    color = textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        if (sellPlans) item(key = "checkout") { PlusSettingsCheckoutItem(viewModel, sidebarFocusRequester, checkout) }
        item(key = "note") { PlusSettingsSellNote(sellPlans, status) }
    }
}
