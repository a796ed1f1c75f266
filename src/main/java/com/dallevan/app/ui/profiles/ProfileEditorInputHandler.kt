/*
 * Captures an editor step, view model, profile, callback and seven states in a one-argument
 * function object. Each call passes them to handleEditorInput, with the incoming string appended
 * last, and returns the result.
 */
package com.dallevan.app.ui.profiles

import androidx.compose.runtime.MutableState
import com.dallevan.app.data.profile.Profile

internal class ProfileEditorInputHandler(
    private val step: EditorStep,
    private val model: ProfilesViewModel,
    private val profile: Profile,
    private val function: () -> Unit,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>
) : (String) -> Any? {
    /**
     * Nothing is cached between calls, so every input string goes through handleEditorInput with
     * the same captured references.
     */
    override fun invoke(ch: String): Any? {
        return handleEditorInput(
            step,
            model,
            profile,
            function,
            state,
            state1,
            state2,
            state3,
            state4,
            state5,
            state6,
            ch
        )
    }
}
