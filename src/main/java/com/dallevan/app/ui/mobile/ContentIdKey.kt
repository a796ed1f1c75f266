/*
 * Supplies each content's id as its key for lazy lists.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal object ContentIdKey : (Content) -> Any {
  override fun invoke(content: Content): Any = content.id
}
