/*
 * Renders a small footnote in a lazy list: with plans for sale it builds payment text from the
 * current status, otherwise it shows one fixed sentence.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.dallevan.app.data.plus.PlusStatus
import com.dallevan.app.ui.theme.textTertiary

/**
 * Footnote: trial and payment details when plans are sold, otherwise a note
 * that Plus features appear on the account by themselves.
 */
@Composable
internal fun LazyItemScope.PlusSettingsSellNote(sellPlans: Boolean, status: State<PlusStatus>) {
    Text(
        text = if (sellPlans) {
            // Status is read only here, so its changes recompose the note only while plans are
            // sold.
            val s by status
            buildString {
                // Added only when trialDays is positive; 14 gives "nothing is charged for 14
                // days", and 0 omits the sentence.
                if (s.trialDays > 0) append(
                    "Yearly free trial: your card is taken at checkout but nothing is charged for ${s.trialDays} days. " +
                        "Cancel before then and you pay nothing. Once per account. ",
                )
                append("Payments are handled by Stripe's secure checkout page; Arc TV never sees your card.")
            }
        } else {
            "Plus features appear on your account by themselves."
        },
        color = textTertiary,
        style = MaterialTheme.typography.bodySmall,
    )
}
