/*
 * Emits the content of the profiles flow row: one tile per profile in the current UI state, then
 * an add tile when room remains. Each profile tile gets a click handler that edits the profile in
 * manage mode, asks for a PIN when one is set, or opens the profile otherwise. Handlers are stored
 * in the composer and rebuilt only when their inputs change. Every startReplaceGroup must be
 * paired with an endReplaceGroup in the same branch.
 */
package com.dallevan.app.ui.profiles

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import com.dallevan.app.data.profile.Profile

internal class ProfilesScreenFlowRowContent(
    private val stateDelegate: State<ProfilesUiState>,
    private val firstTile: FocusRequester,
    private val viewModel: ProfilesViewModel,
    private val onFinished: (Boolean) -> Unit,
    private val managingDelegate: MutableState<Boolean>,
    private val editingDelegate: MutableState<EditTarget>,
    private val pinErrorDelegate: MutableState<String>,
    private val askingDelegate: MutableState<Profile>,
    private val errorDelegate: MutableState<String>
) : (FlowRowScope, Composer, Int) -> Unit {
    override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
        // Skip when no input changed and the composer allows skipping
        if ((0x11 and changed) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1599807258,
                    changed,
                    -1,
                    "com.dallevan.app.ui.profiles.ProfilesScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfilesScreen.kt:165)"
                )
            }

            composer.startReplaceGroup(1823231369)
            // The list is read once for the loop, but activeId and the add-tile test reread the
            // state on each use.
            val profiles: List<Profile> = readProfilesState(stateDelegate).profiles
            profiles.forEachIndexed { index, profile ->
                val isActive = profile.id == readProfilesState(stateDelegate).activeId
                val managing = readManaging(managingDelegate)
                // Only the first tile receives firstTile for focus; with an empty list no tile
                // receives it.
                val requester = if (index == 0) firstTile else null
                composer.startReplaceGroup(850774644)
                // Uses or rather than || so every changed check runs and keeps the composer's slot
                // positions aligned.
                val invalid = composer.changed(profile) or composer.changedInstance(viewModel) or composer.changed(onFinished)
                val remembered = composer.rememberedValue()
                val onClick: () -> Unit
                // The stored lambda is reused only when something is stored and the profile, view
                // model and onFinished are all unchanged.
                if (!invalid && remembered !== Composer.Empty) {
                    @Suppress("UNCHECKED_CAST")
                    onClick = remembered as () -> Unit
                } else {
                    onClick = {
                        if (readManaging(managingDelegate)) {
                            setEditing(editingDelegate, EditTarget.Existing(profile))
                        } else if (profile.hasPin) {
                            // Clears any earlier PIN error first, so the prompt does not open with
                            // a stale message.
                            setPinError(pinErrorDelegate, null)
                            setAsking(askingDelegate, profile)
                        } else {
                            openProfile(viewModel, onFinished, errorDelegate, askingDelegate, pinErrorDelegate, profile, null)
                        }
                    }
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                ProfileTile(
                    profile,
                    isActive,
                    managing,
                    requester,
                    onClick,
                    composer,
                    0x0
                )
            }

            composer.endReplaceGroup()
            // The add tile needs support, plus and a count below limit; with limit 5, four
            // profiles show it and five hide it.
            if (readProfilesState(stateDelegate).supported && readProfilesState(stateDelegate).plus && readProfilesState(
                    stateDelegate
                ).profiles.size < readProfilesState(
                    stateDelegate
                ).limit
            ) {
                composer.startReplaceGroup(1823262844)
                val rememberedAdd = composer.rememberedValue()
                val onAdd: () -> Unit
                // This lambda captures only editingDelegate, so it is built on first composition
                // and reused afterwards without any change check.
                if (rememberedAdd === Composer.Empty) {
                    onAdd = { setEditing(editingDelegate, EditTarget.New) }
                    composer.updateRememberedValue(onAdd)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    onAdd = rememberedAdd as () -> Unit
                }
                composer.endReplaceGroup()
                AddTile(onAdd, composer, 0x6)
            }

            if (isTraceInProgress()) {
                traceEventEnd()
            }

        }
    }
}
