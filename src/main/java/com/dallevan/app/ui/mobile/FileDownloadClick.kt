/*
 * Handles a tap on a download row. It starts the file download, adds the stream id to the shared
 * started set, shows a short toast, then reports the current season and episode. If any step
 * throws, only an error toast is shown.
 */
package com.dallevan.app.ui.mobile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dallevan.app.data.download.DownloadOption
import com.dallevan.app.data.download.FileDownloader

// Enqueues the option's file, marks its stream as started and notifies the caller.
internal class FileDownloadClick(
    private val context: Context,
    private val option: DownloadOption,
    private val onFileStarted: (season: Int, episode: Int) -> Unit,
    private val started: MutableState<Set<String>>,
    private val season: MutableState<Int>,
    private val episode: MutableState<Int>,
) : () -> Unit {

    override fun invoke() {
        // If enqueue throws, the later steps are skipped, so the stream is not marked as started
        // and onFileStarted is not called.
        try {
            FileDownloader.enqueue(context, option.download)
            // Assigns a new set instead of changing the old one, so the state holder receives a
            // new value.
            started.value = started.value + option.stream.id
            Toast.makeText(context, "Downloading ${option.download.filename}", Toast.LENGTH_SHORT)
                .show()
            // Report the currently selected season/episode to the caller.
            onFileStarted(season.value, episode.value)
        } catch (e: Exception) {
            // The exception is swallowed, and the toast gives no detail about the failure.
            Toast.makeText(context, "Couldn't start that download", Toast.LENGTH_SHORT).show()
        }
    }

}
