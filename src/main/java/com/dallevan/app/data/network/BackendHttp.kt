/*
 * Sends JSON requests to the account backend on the IO dispatcher and returns the answer body as
 * text. get and post both go through call. It opens one connection per request and adds a bearer
 * header when a token is given. It turns any status outside 200..299 into a BackendException
 * carrying the backend's error text.
 */
package com.dallevan.app.data.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** An answer of the account backend outside 2xx, with the backend's own message. */
class BackendException(val code: Int, message: String) : IOException(message)

/** JSON over HTTP to the account backend, with the signed-in user's bearer token where one is given. */
internal object BackendHttp {
    /**
     * encodeDefaults writes fields that still hold their default values, so optional nulls such as
     * seasonNumber are sent explicitly.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    suspend fun get(url: String, accessToken: String? = null): String = call("GET", url, accessToken, null)

    suspend fun post(url: String, body: String, accessToken: String? = null): String = call("POST", url, accessToken, body)

    private suspend fun call(method: String, url: String, accessToken: String?, body: String?): String =
        withContext(Dispatchers.IO) {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            accessToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            try {
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // Reading responseCode sends the request and waits for the status; a network
                // failure throws an IOException here.
                val code = connection.responseCode
                // Error answers arrive on errorStream, which may be null; the ?. chain then yields
                // empty text.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                // Example: a 409 with {"error":"taken"} throws BackendException(409, "taken"). A
                // 502 with an HTML body throws "HTTP 502 from the server".
                if (code !in 200..299) throw BackendException(code, errorMessage(text) ?: "HTTP $code from the server")
                text
            } finally {
                // Runs on success and failure alike and releases the connection.
                connection.disconnect()
            }
        }

    /** The backend's `{"error": "…"}` text, when the answer carries one. */
    private fun errorMessage(text: String): String? = runCatching {
        ((json.parseToJsonElement(text) as? JsonObject)?.get("error") as? JsonPrimitive)?.content
    }.getOrNull()
}
