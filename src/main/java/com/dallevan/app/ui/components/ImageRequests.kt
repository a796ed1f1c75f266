/*
 * Builds Coil requests for opaque artwork and keeps one request per URL across recompositions.
 */
package com.dallevan.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import coil.request.ImageRequest

/**
 * A Coil request for artwork at [url] that may decode into the smaller RGB_565 format, since
 * posters and backdrops have no transparency. A null URL draws nothing.
 */
@Composable
fun rememberOpaqueImageRequest(url: String?): ImageRequest {
    val context = LocalContext.current
    // Keyed on url only: a new URL builds a new request, and the same URL reuses the old one.
    return remember(url) {
        ImageRequest.Builder(context).data(url).allowRgb565(true).crossfade(true).build()
    }
}
