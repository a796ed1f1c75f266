/*
 * Click handler for one section item. It calls onResume when the section style is
 * CONTINUE_WATCHING and onOpen otherwise, passing the item in both cases.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.data.model.RowStyle

internal class SectionItemClick(
    private val section: HomeSection,
    private val onResume: (Content) -> Unit,
    private val item: Content,
    private val onOpen: (Content) -> Unit
) : () -> Unit {
  override fun invoke() {
    (if (section.style == RowStyle.CONTINUE_WATCHING) onResume else onOpen)(item)
  }
}
