/*
 * Draws one download option per lazy-list index as a file row, marked as started when its stream
 * id is in the shared started set. The started, season and episode state holders are passed
 * unchanged to a FileDownloadClick, which reads and writes them only when tapped.
 */
package com.dallevan.app.ui.mobile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dallevan.app.data.download.DownloadOption

class DownloadOptionItemContent(
    private val items: List<DownloadOption>,
    private val context: Context,
    private val onFileStarted: (season: Int, episode: Int) -> Unit,
    private val started: MutableState<Set<String>>,
    private val season: MutableState<Int>,
    private val episode: MutableState<Int>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list, so the list's item count must match items.size or
        // this lookup throws.
        val option = items[index]

        // The started flag is recomputed from started.value on each composition, so the row
        // updates once a click adds its stream id.
        FileRow(
            option = option,
            started = option.stream.id in started.value,
            onClick = remember(context, option, onFileStarted) {
                // Season and episode are not keys because the handler reads their current values
                // at click time rather than capturing them now.
                FileDownloadClick(
                    context = context,
                    option = option,
                    onFileStarted = onFileStarted,
                    started = started,
                    season = season,
                    episode = episode
                )
            }
        )
    }

}
