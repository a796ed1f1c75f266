/*
 * Shows two pills whose labels carry the like and dislike counts from summary. Clicking a pill
 * writes the shared tab state, which the rated items section reads to choose its note and its
 * liked flag.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.recommend.RecommendationSummary

/** The Liked / Not-for-me selector pills. */
@Composable
internal fun RecommendationsPillRow(
    summary: RecommendationSummary,
    contentFocusRequester: FocusRequester,
    sidebarFocusRequester: FocusRequester,
    tab: MutableState<RatingTab>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only this first pill links focus outward, with up going to the content requester and
        // left going to the sidebar.
        RecsPill(
            text = "Liked (${summary.likes})",
            selected = tab.value == RatingTab.LIKED,
            onClick = { tab.value = RatingTab.LIKED },
            upFocusRequester = contentFocusRequester,
            leftFocusRequester = sidebarFocusRequester,
        )
        // This pill passes no requesters, so its up and left movement is left to whatever RecsPill
        // does with null.
        RecsPill(
            text = "Not for me (${summary.dislikes})",
            selected = tab.value == RatingTab.NOT_FOR_ME,
            onClick = { tab.value = RatingTab.NOT_FOR_ME },
            upFocusRequester = null,
            leftFocusRequester = null,
        )
    }
}
