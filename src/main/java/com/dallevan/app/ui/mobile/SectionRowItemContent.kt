/*
 * Draws one MobilePoster for the item at the given index of a section's item list. It uses the
 * composer's changed flags to skip the work when neither scope nor index changed. The click
 * handler is stored as a remembered value, so MobilePoster gets the same instance across
 * recompositions until the section, a callback or the item changes.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection

internal class SectionRowItemContent(
    private val items: List<Content>,
    private val section: HomeSection,
    private val onResume: (Content) -> Unit,
    private val onOpen: (Content) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
    var dirty = changed
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    // When the caller's flags leave the state of scope unknown, the composer is asked and the
    // result is recorded in dirty. The next line does the same for index.
    if(changed and 0b0110 == 0) dirty = dirty or if(composer.changed(scope)) 0b0100 else 0b0010
    if(changed and 0b00110000 == 0) dirty = dirty or if(composer.changed(index)) 0b00100000 else 0b00010000
    if(dirty and 0b10010011 != 0b10010010 || !composer.skipping) {
      if(isTraceInProgress()) traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
      // The variable key holds the item itself, not a list key. An index outside items throws.
      val key = items[index]
      composer.startReplaceGroup(-502505099)
      val shape = section.style
      composer.startReplaceGroup(-16207921)
      // Any changed input invalidates the remembered handler, and a new one is built below.
      // Otherwise the previous instance is reused.
      val invalid = composer.changedInstance(section) or composer.changed(onResume) or composer.changedInstance(key) or composer.changed(onOpen)
      var value = composer.rememberedValue()
      if(invalid || (value == Composer.Empty)) {
        value = SectionItemClick(section, onResume, key, onOpen)
        composer.updateRememberedValue(value)
      }
      composer.endReplaceGroup()
      MobilePoster(key, value as () -> Unit, null, shape, null, false, composer, 0, 52)
      composer.endReplaceGroup()
      if(isTraceInProgress()) traceEventEnd()
    } else composer.skipToGroupEnd()
  }
}
