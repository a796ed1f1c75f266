/*
 * Opens a YouTube watch URL for a video id through an ACTION_VIEW intent.
 */
package com.dallevan.app.data.trailer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/** Opens a YouTube trailer in whatever app plays it (the YouTube app or a browser). */
object TrailerLauncher {
    fun launch(context: Context, youtubeVideoId: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$youtubeVideoId"))
        try {
            // startActivity throws when no app can handle the URL. The user then sees a short
            // toast instead of a crash.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app here can play the trailer", Toast.LENGTH_SHORT).show()
        }
    }
}
