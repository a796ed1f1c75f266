/*
 * Stateless object, so one shared instance serves every section row.
 */
package com.dallevan.app.ui.mobile

/**
 * Returns null for every item, so all row items share one content type.
 */
internal object SectionRowNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
