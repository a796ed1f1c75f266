/*
 * Tracks a card action menu's observable state: the content it targets, whether its actions may
 * take focus, and where focus returns on close. open sets a new target and clears any earlier
 * arming, armFocus records the requester to return to, and dismiss clears everything, optionally
 * handing that requester to restoreRequester.
 */
package com.dallevan.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import com.dallevan.app.data.model.Content

// 메뉴 열림 상태와 focus 복귀 위치를 화면 바깥에서도 공유하기 위한 상태 객체.
class CardActionsMenuState {
    var target: Content? by mutableStateOf(null)
        private set
    var canFocusActions: Boolean by mutableStateOf(false)
        private set
    var fallbackFocus: (() -> Unit)? = null

    private var originFocusRequester: FocusRequester? = null

    internal var restoreRequester: FocusRequester? = null
        private set
    /**
     * restoreRequester is a plain field, so this Compose state counter is the only observable
     * change on a restoring dismiss.
     */
    var restoreTick by mutableIntStateOf(0)
        private set

    fun open(content: Content) {
        target = content
        canFocusActions = false
        originFocusRequester = null
    }

    fun armFocus(requester: FocusRequester) {
        canFocusActions = true
        originFocusRequester = requester
    }

    fun dismiss(restoreFocus: Boolean = true) {
        // This must run before originFocusRequester is cleared below; if armFocus never ran after
        // open, the result is null even when restoring.
        restoreRequester = if (restoreFocus) originFocusRequester else null
        if (restoreFocus) {
            restoreTick++
        }
        target = null
        canFocusActions = false
        originFocusRequester = null
    }
}
