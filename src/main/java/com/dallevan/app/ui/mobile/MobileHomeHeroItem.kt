/*
 * Renders MobileHero as the body of a lazy-list item, using the captured hero items, saved ids and
 * callbacks. It skips the work when the composer reports that nothing changed.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dallevan.app.data.model.Content

internal class MobileHomeHeroItem(
    private val heroItems: List<Content>,
    private val savedIds: Set<String>,
    private val onOpen: (Content) -> Unit,
    private val onPlay: (Content) -> Unit,
    private val onToggleMyList: (Content) -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
    // The body runs unless the changed flags report no change and the composer is skipping. In
    // that case skipToGroupEnd keeps the earlier output.
    if(changed and 0b00010001 != 0b00010000 || !composer.skipping) {
      if(isTraceInProgress()) traceEventStart(-1223631544, changed, -1, "com.dallevan.app.ui.mobile.MobileHomeContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MobileHome.kt:80)")
      // Passing 0 as the changed flags leaves MobileHero to compare its own inputs.
      MobileHero(heroItems, savedIds, onOpen, onPlay, onToggleMyList, composer, 0)
      if(isTraceInProgress()) traceEventEnd()
    } else composer.skipToGroupEnd()
  }
}
