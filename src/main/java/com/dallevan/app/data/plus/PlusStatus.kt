package com.dallevan.app.data.plus

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input fall back to these defaults: inactive, no paywall, zero trial
 * days.
 */
@Serializable
data class PlusStatus(
    val active: Boolean = false,
    val plan: String? = null,
    val validUntil: String? = null,
    val paywall: Boolean = false,
    val cancelAtPeriodEnd: Boolean = false,
    val trialDays: Int = 0,
) {
    // Owned only when the paywall is live and the status is active.
    val owned: Boolean get() = paywall && active
}
