/*
 * Turns a per-item key function into an index-based key lambda by reading items[i].
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal fun ItemKeyLambda(
key: (Content) -> Any,
items: List<Content>,
): (Int) -> Any =
{
i: Int ->
key(items[i])
}
