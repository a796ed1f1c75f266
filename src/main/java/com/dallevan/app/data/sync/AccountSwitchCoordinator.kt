/*
 * Signs the active user out in two phases that run one after the other. First it flushes the four
 * sync repositories concurrently, and that flush is capped by a timeout. Then it launches the auth
 * sign-out, every store clear, every pending-queue drop and both state resets concurrently, and
 * waits for all of them. The order matters: pending sync work gets its bounded chance to go out
 * before the queues that hold it are emptied.
 */
package com.dallevan.app.data.sync

import com.dallevan.app.data.addon.AddonRepository
import com.dallevan.app.data.auth.AuthRepository
import com.dallevan.app.data.feedback.FeedbackRepository
import com.dallevan.app.data.history.ContinueWatchingRepository
import com.dallevan.app.data.player.LastSourceRepository
import com.dallevan.app.data.player.PlayerPreferencesRepository
import com.dallevan.app.data.plus.PlusPromoRepository
import com.dallevan.app.data.plus.PlusRepository
import com.dallevan.app.data.profile.ProfileRepository
import com.dallevan.app.data.provider.BlockedGenresRepository
import com.dallevan.app.data.provider.HomeRowPreferencesRepository
import com.dallevan.app.data.provider.MyListRepository
import com.dallevan.app.data.recommend.PickedStateRepository
import com.dallevan.app.data.search.SearchHistoryRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Coordinates the reset of every account-scoped repository when the active user
 * signs out.
 *
 * New persisted stores plug into [AccountSwitchCoordinator] as constructor
 * parameters, so their teardown is wired in one place.
 */
class AccountSwitchCoordinator(
    private val authRepository: AuthRepository,
    private val firstSyncState: FirstSyncState,
    private val watchedBackfillState: WatchedBackfillState,
    private val myListRepository: MyListRepository,
    private val continueWatchingRepository: ContinueWatchingRepository,
    private val lastSourceRepository: LastSourceRepository,
    private val addonRepository: AddonRepository,
    private val homeRowPreferencesRepository: HomeRowPreferencesRepository,
    private val playerPreferencesRepository: PlayerPreferencesRepository,
    private val blockedGenresRepository: BlockedGenresRepository,
    private val feedbackRepository: FeedbackRepository,
    private val plusRepository: PlusRepository,
    private val profileRepository: ProfileRepository,
    private val pickedStateRepository: PickedStateRepository,
    private val searchHistoryRepository: SearchHistoryRepository,
    private val plusPromoRepository: PlusPromoRepository,
    private val settingsSyncRepository: SettingsSyncRepository,
    private val watchlistSyncRepository: WatchlistSyncRepository,
    private val continueWatchingSyncRepository: ContinueWatchingSyncRepository,
    private val addonSyncRepository: AddonSyncRepository,
) {
    /**
     * A private companion keeps the timeout constant out of the class's public surface, and const
     * makes it a compile-time value.
     */
    private companion object {
        /**
         * Upper bound on how long [signOut] waits for the pre-sign-out flush of the
         * `*SyncRepository` family before the wipe proceeds.
         */
        @Deprecated(
            level = DeprecationLevel.WARNING,
            replaceWith = ReplaceWith(
                expression = "TAIL_FLUSH_TIMEOUT_MS",
                imports = ["com.dallevan.app.data.sync.TAIL_FLUSH_TIMEOUT_MS",
                ],
            ),
            message = "PR #463 round-4 codex-relay L-1: signOut uses this 5s " +
                "ceiling. Prefer TAIL_FLUSH_TIMEOUT_MS (2500/5000 amber/red B6) " +
                "unless you are explicitly preserving the signOut 5s semantics " +
                "in AuthRepository.signOut(). Unifying the two is " +
                "asymmetric: signOut has a user-watching-loading-spinner " +
                "affordance so 5s is acceptable; reconcile tail cannot stall " +
                "the app so 2.5s/5s is chosen. See companion doc above for " +
                "the full reasoning.",
        )
        /**
         * The value is in milliseconds, so 5_000 means five seconds for all four flushes together.
         */
        const val PRE_SIGN_OUT_FLUSH_TIMEOUT_MS: Long = 5_000L
    }

    /**
     * The call returns only after every launched child in both scopes has finished. If any child
     * throws, its coroutineScope cancels the sibling children and rethrows the error out of
     * signOut.
     */
    suspend fun signOut() {
        // Flush pending sync work first; bounded so sign-out cannot hang on it.
        withTimeoutOrNull(PRE_SIGN_OUT_FLUSH_TIMEOUT_MS) {
            // Here coroutineScope makes the timeout cover the wait for all four launches. When
            // time runs out, withTimeoutOrNull cancels them and the result is dropped. A flush
            // that throws is not absorbed by withTimeoutOrNull, so the error leaves signOut before
            // any clearing starts.
            coroutineScope {
                // The flushes run side by side, so the bound applies to the slowest one, not to
                // the sum of their times.
                launch { settingsSyncRepository.flushNow() }
                launch { watchlistSyncRepository.flushNow() }
                launch { continueWatchingSyncRepository.flushNow() }
                launch { addonSyncRepository.flushNow() }
            }
        }

        // Clear every account-scoped store in parallel and wait for all of them.
        coroutineScope {
            // The auth sign-out has no ordering against the clears below; it may finish before or
            // after any of them.
            launch { authRepository.signOut() }
            launch { myListRepository.clear() }
            launch { continueWatchingRepository.clear() }
            launch { lastSourceRepository.clear() }
            launch { addonRepository.clear() }
            // The home-row store is reset through its account-switch method rather than a plain
            // clear.
            launch { homeRowPreferencesRepository.clearForAccountSwitch() }
            launch { playerPreferencesRepository.clear() }
            launch { blockedGenresRepository.clear() }
            launch { feedbackRepository.clear() }
            launch { plusRepository.clear() }
            launch { profileRepository.clear() }
            launch { pickedStateRepository.clear() }
            launch { searchHistoryRepository.clear() }
            launch { plusPromoRepository.clear() }

            // Drop ops queued during this session so they cannot reach the next account.
            launch { feedbackRepository.clearPending() }
            // The clear and clearPending calls on the same repository run as separate launches,
            // with no order between them.
            launch { pickedStateRepository.clearPending() }
            // By this point the earlier flush has either finished or been cancelled, so whatever
            // is still queued here is dropped.
            launch { settingsSyncRepository.clearPending() }
            launch { watchlistSyncRepository.clearPending() }
            launch { continueWatchingSyncRepository.clearPending() }
            launch { addonSyncRepository.clearPending() }
            // Both state resets sit in the same scope, so they are complete by the time signOut
            // returns.
            launch { firstSyncState.reset() }
            launch { watchedBackfillState.reset() }
        }
    }
}
