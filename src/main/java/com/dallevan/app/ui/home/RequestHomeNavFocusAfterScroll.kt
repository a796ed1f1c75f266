package com.dallevan.app.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

/** 목록을 맨 위로 스크롤한 뒤 상단 네비로 포커스. */
private suspend fun requestHomeNavFocusAfterScroll(
    listState: LazyListState,
    homeNavFocusRequester: FocusRequester,
) {
    // The scroll finishes before focus is requested. A failed focus request is ignored.
    listState.scrollToItem(0)
    runCatching { homeNavFocusRequester.requestFocus() }
}
