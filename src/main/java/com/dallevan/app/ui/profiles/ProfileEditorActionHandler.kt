/*
 * Packs a fixed set of editor values, a view model, a profile and a callback into a no-argument
 * function object. Calling it forwards all of them to handleEditorAction and returns that
 * function's result.
 */
package com.dallevan.app.ui.profiles

import androidx.compose.runtime.MutableState
import com.dallevan.app.data.profile.Profile

internal class ProfileEditorActionHandler(
    private val flag: Boolean,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val model: ProfilesViewModel,
    private val profile: Profile,
    private val function: () -> Unit,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>
) : () -> Any? {
    /**
     * No state is read here; each MutableState reference is handed over as is, so the values seen
     * are those current at call time.
     */
    override fun invoke(): Any? {
        return handleEditorAction(
            flag,
            state,
            state1,
            state2,
            state3,
            model,
            profile,
            function,
            state4,
            state5,
            state6
        )
    }
}
