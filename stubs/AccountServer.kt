/*
 * Stand-in for the outside account backend (README "Stubs"), on 127.0.0.1 at a free port.
 * Sign-in is a plain stand-in: register, log in (a wrong password is refused) and refresh hand out
 * random tokens kept in memory. The watch history is real: the player's progress reports are
 * stored per account (a later report of the same title or episode replaces the earlier one) and
 * served newest first, in pages before a cursor. Plus status is a billing stand-in: every account
 * is unpaid unless a test's own call to [setPaid] says otherwise. A checkout hands out the address
 * of a payment page that this stand-in does not serve, so no checkout is ever paid.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class AccountServer : AutoCloseable {
    private class Account(val email: String, val password: String) {
        val history = mutableListOf<JsonObject>()
        var paid = false
    }

    private val accounts = mutableMapOf<String, Account>()
    private val accessTokens = mutableMapOf<String, Account>()
    private val refreshTokens = mutableMapOf<String, Account>()
    private var lastStamp = 0L
    private val server = loopbackServer(::handle)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): AccountServer = apply { server.start() }

    override fun close() {
        server.stop(0)
    }

    /** The billing stand-in's only way to paid: a test's own call. */
    @Synchronized
    fun setPaid(email: String, paid: Boolean) {
        accounts.getValue(email.lowercase()).paid = paid
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimEnd('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString()
            .let { if (it.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(it).jsonObject }
        val account = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
        val method = exchange.requestMethod
        val (status, answer) = when {
            method == "POST" && path == "/auth/register" -> register(body)
            method == "POST" && path == "/auth/login" -> logIn(body)
            method == "POST" && path == "/auth/refresh" ->
                refreshTokens.remove(body.text("refreshToken"))?.let { 200 to session(it) } ?: error(401, "Your session has ended; log in again")
            path == "/history" || path.startsWith("/plus/") -> when {
                account == null -> error(401, "Your session has ended; log in again")
                method == "POST" && path == "/history" -> report(account, body)
                method == "GET" && path == "/history" -> history(account, query["limit"]?.toIntOrNull() ?: 50, query["cursor"])
                method == "GET" && path == "/plus/status" -> 200 to plusStatus(account)
                method == "POST" && path == "/plus/checkout" -> 200 to buildJsonObject { put("url", "$baseUrl/plus/pay/${UUID.randomUUID()}") }
                else -> error(405, "Method not allowed")
            }
            else -> error(404, "Not found")
        }
        exchange.answerJson(status, answer.toString())
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun error(status: Int, message: String): Pair<Int, JsonObject> = status to buildJsonObject { put("error", message) }

    private fun register(body: JsonObject): Pair<Int, JsonObject> {
        val email = body.text("email")?.trim()?.lowercase().orEmpty()
        val password = body.text("password").orEmpty()
        return when {
            !Regex("[^@\\s]+@[^@\\s]+").matches(email) -> error(400, "Enter a valid email address")
            password.length < 6 -> error(400, "Choose a password of at least 6 characters")
            email in accounts -> error(409, "An account with this email already exists")
            else -> 200 to session(Account(email, password).also { accounts[email] = it })
        }
    }

    private fun logIn(body: JsonObject): Pair<Int, JsonObject> {
        val account = accounts[body.text("email")?.trim()?.lowercase()]
        return if (account == null || account.password != body.text("password")) {
            error(401, "Wrong email or password")
        } else {
            200 to session(account)
        }
    }

    private fun session(account: Account): JsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = account
        refreshTokens[refresh] = account
        return buildJsonObject {
            put("email", account.email)
            put("accessToken", access)
            put("refreshToken", refresh)
            put("expiresIn", 3600)
        }
    }

    /** Stores a progress report as the newest entry; the stamps strictly increase, so cursors never tie. */
    private fun report(account: Account, body: JsonObject): Pair<Int, JsonObject> {
        val keys = listOf("providerId", "contentId", "contentType", "seasonNumber", "episodeNumber")
        if (body.text("providerId") == null || body.text("contentId") == null) return error(400, "providerId and contentId are needed")
        account.history.removeAll { entry -> keys.all { entry[it] == body[it] } }
        lastStamp = maxOf(System.currentTimeMillis(), lastStamp + 1)
        account.history += buildJsonObject {
            keys.forEach { key -> body[key]?.let { put(key, it) } }
            put("positionMs", body["positionMs"] ?: JsonPrimitive(0))
            put("durationMs", body["durationMs"] ?: JsonPrimitive(0))
            put("completed", (body["completed"] as? JsonPrimitive)?.booleanOrNull ?: false)
            put("watchedAt", Instant.ofEpochMilli(lastStamp).toString())
        }
        return 200 to JsonObject(emptyMap())
    }

    private fun history(account: Account, limit: Int, cursor: String?): Pair<Int, JsonObject> {
        val before = cursor?.let { Instant.parse(it) }
        val page = account.history.asReversed()
            .filter { before == null || Instant.parse(it.text("watchedAt")).isBefore(before) }
            .take(limit.coerceIn(1, 500))
        return 200 to buildJsonObject { put("items", buildJsonArray { page.forEach { add(it) } }) }
    }

    private fun plusStatus(account: Account): JsonObject = buildJsonObject {
        put("paywall", true)
        put("active", account.paid)
        put("plan", if (account.paid) "yearly" else null)
        put("trialDays", 7)
    }
}
