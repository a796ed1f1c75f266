/*
 * Holds every argument of one MobileHomeContent call so that the call can be run again later with
 * the same inputs.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection

internal class MobileHomeContentLambda(
    private val heroItems: List<Content>,
    private val sections: List<HomeSection>,
    private val savedIds: Set<String>,
    private val onOpen: (Content) -> Unit,
    private val onPlay: (Content) -> Unit,
    private val onToggleMyList: (Content) -> Unit,
    private val onResume: (Content) -> Unit,
    private val onSeeAll: (HomeSection) -> Unit,
    private val modifier: Modifier,
    private val changedMask: Int,
    private val defaultMask: Int
) : Function2<Composer, Int, Unit> {
  /**
   * The incoming changed value is ignored. The stored changedMask and defaultMask are passed
   * instead, so each run reuses the flags captured when the object was built.
   */
  override fun invoke(composer: Composer, changed: Int) {
    MobileHomeContent(heroItems, sections, savedIds, onOpen, onPlay, onToggleMyList, onResume, onSeeAll, modifier, composer, changedMask, defaultMask)
  }
}
