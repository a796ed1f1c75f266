/*
 * Lays out a cast list as one horizontally scrolling lazy row and draws each member with CastTile.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable

import com.dallevan.app.data.model.CastMember

@Composable
internal fun CastMemberItem(cast: List<CastMember>) {
    LazyRow {
        items(cast) { member ->
            CastTile(member)
        }
    }
}
