// Stand-in for the app's API server (the real one can't be had): a small HTTP server on 127.0.0.1
// for the three calls the app makes (POST api/feedback, POST api/config, GET api/protocols). It
// keeps each feedback it receives and answers the other two calls from its data file.
// Start: ApiStubServer.main([port [data file]]), by default 18089 and stubs/com/stub/server/api-data.json.
package com.stub.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class ApiStubServer(private val port: Int, dataFile: File) {

    private val gson = Gson()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val stored = ArrayList<JsonObject>()
    private var server: HttpServer? = null

    /** The feedback received so far, oldest first, each with the id it was given. */
    val feedbacks: List<JsonObject> get() = synchronized(stored) { stored.toList() }

    fun start(): ApiStubServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            route("/api/feedback", "POST") { feedback(body(it)) }
            route("/api/config", "POST") { config(body(it)) }
            route("/api/protocols", "GET") { answer(200, "success", data.get("protocols")) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Stores the feedback and answers with the number it was given; content is required. */
    private fun feedback(request: JsonObject): JsonObject {
        if (request.get("content")?.takeIf { it.isJsonPrimitive }?.asString.isNullOrBlank()) {
            return answer(400, "content is required", null)
        }
        val id = synchronized(stored) {
            request.addProperty("id", stored.size + 1)
            stored.add(request)
            stored.size
        }
        return answer(200, "success", gson.toJsonTree("反馈已提交，编号 $id，感谢您的反馈"))
    }

    /** The config stored under configKey, its value sent as JSON text; 404 for an unknown key. */
    private fun config(request: JsonObject): JsonObject {
        val key = request.get("configKey")?.takeIf { it.isJsonPrimitive }?.asString
        val entry = data.getAsJsonObject("configs").getAsJsonObject(key ?: "")
            ?: return answer(404, "unknown configKey: $key", null)
        val value = JsonObject()
        value.addProperty("configKey", key)
        value.addProperty("configValue", gson.toJson(entry.get("configValue")))
        value.add("status", entry.get("status"))
        return answer(200, "success", value)
    }

    private fun answer(code: Int, message: String, payload: JsonElement?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", payload)
    }

    private fun body(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(exchange.requestBody.reader(Charsets.UTF_8).readText()).asJsonObject

    private fun HttpServer.route(path: String, method: String, handle: (HttpExchange) -> JsonObject) {
        createContext(path) { exchange ->
            val (status, text) = when {
                exchange.requestURI.path != path -> 404 to "{\"code\":404,\"message\":\"not found\"}"
                exchange.requestMethod != method -> 405 to "{\"code\":405,\"message\":\"use $method\"}"
                else -> 200 to gson.toJson(handle(exchange))
            }
            val bytes = text.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 18089
            val file = File(args.getOrNull(1) ?: "stubs/com/stub/server/api-data.json")
            ApiStubServer(port, file).start()
            println("API server stand-in on http://127.0.0.1:$port/ (data: $file)")
        }
    }
}
