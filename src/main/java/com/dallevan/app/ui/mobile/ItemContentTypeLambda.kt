/*
 * Adapts a per-item content-type function to the grid's index-based form.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal fun ItemContentTypeLambda(
contentType: (Content) -> Any?,
items: List<Content>,
): (Int) -> Any? =
{
i: Int ->
contentType(items[i])
}
