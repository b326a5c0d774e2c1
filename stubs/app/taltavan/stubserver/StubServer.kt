// Stand-in for the app's own backend, which this repository does not hold: every route that
// ApiService calls, with its state in memory, plus the push channel that the messaging stand-in
// reads and the payment callback that the payment provider's servers would send.
// Start it alone with: mvn -q compile exec:java -Dexec.mainClass=app.taltavan.stubserver.StubServerKt [-Dexec.args=PORT]
package app.taltavan.stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

class StubServer(port: Int = 0) {
    private class Account(val id: Long, val authToken: String, var logins: Int = 0)
    private class CodeRequest(val code: String, var used: Boolean = false)
    private class Order(val id: String, val accountId: Long, var status: String = "PENDING")
    private class Refused(val status: Int, reason: String) : Exception(reason)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val ids = AtomicLong(1000)
    private val accounts = ConcurrentHashMap<String, Account>()
    private val codeRequests = ConcurrentHashMap<String, CodeRequest>()
    private val pushes = ConcurrentHashMap<String, List<Map<String, String>>>()
    private val orders = ConcurrentHashMap<String, Order>()

    private companion object {
        const val PAY_ENDPOINT = "/pg/v1/pay"
        const val SALT = "stub-salt"
    }

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val (status, answer) = try {
                200 to route(exchange)
            } catch (e: Refused) {
                e.status to mapOf("reason" to e.message)
            } catch (e: Exception) {
                400 to mapOf("reason" to "Bad request: $e")
            }
            val bytes = gson.toJson(answer).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        fun field(name: String) = body.get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        return when {
            path == "/login/code" -> requestLoginCode(query["token"].orEmpty())
            path.startsWith("/push/") -> pushes.remove(path.removePrefix("/push/")) ?: emptyList<Any>()
            path == "/login/device/v1" -> loginWithCode(field("deviceId"), field("requestId"), field("gcmCode"))
            path == "/login/device" -> login("device", field("deviceId"))
            path == "/login/google" -> login("google", claim(field("payload"), "Google ID token", 1, "sub"))
            path == "/login/truecaller" -> login("truecaller", claim(field("payload"), "Truecaller profile", 0, "phoneNumber"))
            path == "/orders" -> createOrder(exchange.requestHeaders.getFirst("Authorization").orEmpty(), query["topUpId"]!!.toLong())
            path.startsWith("/orders/") && path.endsWith("/status") -> orderStatus(path.split('/')[2], query["userId"].orEmpty())
            path.startsWith("/orders/") && path.endsWith("/final") -> settleOrder(path.split('/')[2])
            path == "/payments/callback" -> paymentCallback(field("orderId"), field("status"))
            else -> throw Refused(404, "No such route: $path")
        }
    }

    /** Makes a request id and a code, and queues a push carrying both for the device's push token. */
    private fun requestLoginCode(token: String): Any {
        if (token.isEmpty()) throw Refused(400, "Push token missing")
        val requestId = UUID.randomUUID().toString()
        val code = Random.nextInt(100000, 1000000).toString()
        codeRequests[requestId] = CodeRequest(code)
        pushes.merge(token, listOf(mapOf("requestId" to requestId, "code" to code))) { queued, push -> queued + push }
        return mapOf("requestId" to requestId)
    }

    /** Device login: only the code issued for that request id passes, and only once. */
    private fun loginWithCode(deviceId: String, requestId: String, code: String): Any {
        val request = codeRequests[requestId]
        synchronized(this) {
            if (request == null || request.used || request.code != code) throw Refused(400, "Invalid or expired login code")
            request.used = true
        }
        return login("device", deviceId)
    }

    /** An order for that top-up and the account that [authToken] belongs to, with the signed payment request. */
    private fun createOrder(authToken: String, topUpId: Long): Any {
        val account = accounts.values.firstOrNull { it.authToken == authToken } ?: throw Refused(401, "Not logged in")
        val order = Order("ORD" + ids.incrementAndGet(), account.id).also { orders[it.id] = it }
        val request = mapOf("merchantTransactionId" to order.id, "merchantUserId" to account.id, "topUpId" to topUpId, "callbackUrl" to "${url}payments/callback")
        val body = Base64.getEncoder().encodeToString(gson.toJson(request).toByteArray())
        val checksum = MessageDigest.getInstance("SHA-256").digest((body + PAY_ENDPOINT + SALT).toByteArray()).joinToString("") { "%02x".format(it) }
        return mapOf("orderId" to order.id, "base64Body" to body, "checksum" to "$checksum###1", "callbackUrl" to request["callbackUrl"], "apiEndPoint" to PAY_ENDPOINT)
    }

    private fun order(orderId: String) = orders[orderId] ?: throw Refused(404, "Unknown order")

    private fun orderStatus(orderId: String, userId: String): Any {
        val order = order(orderId)
        if (order.accountId.toString() != userId) throw Refused(404, "Unknown order")
        return mapOf("paymentStatus" to order.status, "message" to order.status)
    }

    /** The order's final state: an order not paid by now is cancelled. */
    private fun settleOrder(orderId: String): Any = synchronized(this) {
        val order = order(orderId)
        if (order.status == "PENDING") order.status = "CANCELLED"
        mapOf("paymentStatus" to order.status, "message" to if (order.status == "SUCCESS") "PAYMENT_SUCCESSFUL" else "PAYMENT_CANCELLED")
    }

    /** What the payment provider's servers send once the user has paid or the payment failed. */
    private fun paymentCallback(orderId: String, status: String): Any = synchronized(this) {
        val order = order(orderId)
        if (status !in setOf("SUCCESS", "FAILED")) throw Refused(400, "Unknown payment status")
        if (order.status != "PENDING") throw Refused(409, "Order already ${order.status}")
        order.status = status
        mapOf("orderId" to orderId, "paymentStatus" to status)
    }

    /**
     * Reads [name] from part [part] of a dot-separated, base64 encoded token: the payload of a
     * Google ID token (a JWT, its signature not checked without network), or the profile that the
     * Truecaller SDK hands over.
     */
    private fun claim(token: String, what: String, part: Int, name: String): String = try {
        val json = String(Base64.getUrlDecoder().decode(token.split('.')[part].replace('+', '-').replace('/', '_').trimEnd('=')))
        gson.fromJson(json, JsonObject::class.java).get(name).asString
    } catch (e: Exception) {
        throw Refused(400, "Unreadable $what")
    }

    /** Finds or creates the account known by [key] and answers as LoginResponse. */
    private fun login(kind: String, key: String): Any {
        if (key.isEmpty()) throw Refused(400, "Missing $kind identity")
        val account = accounts.computeIfAbsent("$kind:$key") { Account(ids.incrementAndGet(), UUID.randomUUID().toString()) }
        val logins = synchronized(account) { ++account.logins }
        return mapOf(
            "id" to account.id, "authToken" to account.authToken, "streamer" to false,
            "newUser" to (logins == 1), "isEmpty" to true
        )
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Stub server listening on ${server.url}")
}
