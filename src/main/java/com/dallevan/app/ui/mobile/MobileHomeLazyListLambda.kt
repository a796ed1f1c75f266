/*
 * Captures the home screen's hero items, sections, saved ids and callbacks so that a LazyListScope
 * builder can hand them to MobileHomeLazyList.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyListScope
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection

internal class MobileHomeLazyListLambda(
    private val heroItems: List<Content>,
    private val sections: List<HomeSection>,
    private val savedIds: Set<String>,
    private val onOpen: (Content) -> Unit,
    private val onPlay: (Content) -> Unit,
    private val onToggleMyList: (Content) -> Unit,
    private val onResume: (Content) -> Unit
) : Function1<LazyListScope, Unit> {
  /**
   * Each call forwards the same captured values plus the given scope.
   */
  override fun invoke(scope: LazyListScope) {
    MobileHomeLazyList(heroItems, sections, savedIds, onOpen, onPlay, onToggleMyList, onResume, scope)
  }
}
