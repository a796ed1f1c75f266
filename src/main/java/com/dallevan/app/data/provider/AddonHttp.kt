/*
 * Fetches one JSON document with an HTTP GET on the IO dispatcher and returns its top-level
 * object. Every failure, from a status outside 200 to 299 to a body that isn't a JSON object,
 * reaches the caller as an IOException.
 */
package com.dallevan.app.data.provider

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** GETs an addon's JSON documents. */
internal object AddonHttp {
    suspend fun getJson(url: String): JsonObject = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.setRequestProperty("Accept", "application/json")
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code from $url")
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            try {
                // Valid JSON that is an array or a primitive fails the cast to null. Unparsable
                // text is turned into null too, and both end in the IOException below.
                Json.parseToJsonElement(text) as? JsonObject
            } catch (e: SerializationException) {
                null
            } ?: throw IOException("$url did not answer with a JSON object")
        } finally {
            // The connection is released on every path: success, a bad status, or a body that
            // can't be read.
            connection.disconnect()
        }
    }
}
