package com.brileria.jsq

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** Resets the app's process-wide singletons, which outlive Robolectric's per-test application. */
fun resetSingletons() {
    for (name in listOf(
        "com.brileria.jsq.calendar.data.local.CalendarDatabase",
        "com.brileria.jsq.calendar.data.repository.CalendarRepository"
    )) {
        // Class.forName and getDeclaredField throw if a class moves or loses its INSTANCE field,
        // so a rename fails every test that resets.
        val field = Class.forName(name).getDeclaredField("INSTANCE")
        field.isAccessible = true
        field.set(null, null)
    }
}

/** A loopback HTTP server answering every request with [body], counting the requests. */
class FixedJsonServer(var status: Int = 200, var body: String = "{}") : AutoCloseable {
    val requests = AtomicInteger()
    /**
     * Port 0 lets the system pick a free port, so several servers never clash; baseUrl reads back
     * the port chosen.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.incrementAndGet()
            // status and body are read on each request, so a test may change them between calls.
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            // An empty body gives length 0, which HttpServer takes as a chunked reply of unknown
            // length, not as no body.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/calc-api/"
    override fun close() = server.stop(0)
}

/** The stand-in server of stubs/server on the port that stubs/local.properties names. */
object Stubs {
    const val PORT = 8787
    const val BACKEND_URL = "http://127.0.0.1:$PORT/calc-api/"

    /** Starts the server once per JVM; a second class loader finds the port taken and uses it. */
    @Volatile private var started = false

    fun start() {
        if (started) return
        // The flag is set before the attempt, so a start that fails other than by a taken port is
        // not retried in this class loader.
        started = true
        try {
            stubs.server.StubServer.start(PORT)
        } catch (e: java.net.BindException) {
            // already listening (started from another Robolectric sandbox)
        }
    }
}
