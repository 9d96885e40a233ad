// Stand-in for the app's backend, which can't be had here, and for Firebase's push delivery: a small
// HTTP server on this machine that serves the login calls of ApiService. The pushes it would send
// through Firebase wait in `pushes` until a run or test delivers them to FirebaseNotificationService.
package stub.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

class BackendStub(port: Int) {

    /** A push for the device with the given token, as Firebase would deliver it. */
    data class Push(val token: String, val data: Map<String, String>)

    val pushes = LinkedBlockingQueue<Push>()

    /** How a push leaves the server: queued by default; a test may hand it straight to the app. */
    var deliver: (Push) -> Unit = { pushes.add(it) }

    /** Keys (device id, or Google / Truecaller payload) the server refuses with 403. */
    val blocked: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val codes = ConcurrentHashMap<String, String>()
    private val accounts = ConcurrentHashMap<String, Long>()
    private val ids = AtomicLong(1000)
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        route("/login/gcm-code") { exchange, _ ->
            val token = exchange.requestURI.query?.split("&")
                ?.firstOrNull { it.startsWith("gcmId=") }?.substringAfter("=").orEmpty()
            val requestId = UUID.randomUUID().toString()
            val code = "%06d".format(Random.nextInt(1_000_000))
            codes[requestId] = code
            deliver(Push(token, mapOf("requestId" to requestId, "gcmCode" to code)))
            200 to mapOf("requestId" to requestId)
        }
        route("/login/device/v1") { _, body ->
            val requestId = body.text("requestId")
            if (codes[requestId] == null || codes[requestId] != body.text("gcmCode")) {
                400 to mapOf("reason" to "Invalid login code")
            } else {
                codes.remove(requestId)
                login(body.text("deviceId"))
            }
        }
        route("/login/device") { _, body -> login(body.text("deviceId")) }
        route("/login/google") { _, body -> login(body.text("payload")) }
        route("/login/truecaller") { _, body ->
            if (body.text("signature").isEmpty()) 400 to mapOf("reason" to "Unsigned profile")
            else login(body.text("payload"))
        }
        server.start()
    }

    private fun JsonObject.text(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun login(key: String): Pair<Int, Any> {
        if (key.isEmpty()) return 400 to mapOf("reason" to "Missing credentials")
        if (key in blocked) return 403 to mapOf("reason" to "Account blocked")
        var newUser = false
        val id = accounts.computeIfAbsent(key) { newUser = true; ids.incrementAndGet() }
        // Profile details are entered on screens outside this build, so no account has them yet.
        return 200 to mapOf(
            "id" to id,
            "authToken" to UUID.randomUUID().toString(),
            "streamer" to false,
            "isEmpty" to true,
            "newUser" to newUser
        )
    }

    private fun route(path: String, handle: (HttpExchange, JsonObject) -> Pair<Int, Any>) {
        server.createContext(path) { exchange ->
            val text = exchange.requestBody.bufferedReader().readText()
            val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
            val (status, reply) = handle(exchange, body)
            val bytes = gson.toJson(reply).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.responseHeaders.add("Connection", "close")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun stop() = server.stop(0)
}

/** Runs the stand-in on its own: `BackendStub <port>` (8089, the app's base_url, by default). */
fun main(args: Array<String>) {
    BackendStub(args.firstOrNull()?.toInt() ?: 8089)
    println("backend stand-in listening")
}
