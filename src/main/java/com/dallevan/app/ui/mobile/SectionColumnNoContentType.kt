/*
 * Stateless object, so one shared instance serves every section column.
 */
package com.dallevan.app.ui.mobile

/**
 * Returns null for every item, so all column items share one content type.
 */
internal object SectionColumnNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
