/*
 * Stand-in for the hospital's server, which can't be had here. It serves every ApiClient endpoint
 * (POST api/<name> with form or multipart fields, GET api/<name>) on this machine, answering from
 * the data it keeps in memory and changing that data as requests come in. Tests and the start
 * command run it on the port of BuildConfig.BASE_URL.
 */
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

/** One request: its form, query or multipart fields, its files and the caller's token. */
class Call(val params: Map<String, String>, val files: Map<String, ByteArray>, val token: String?) {
    operator fun get(name: String): String = params[name] ?: ""
}

class Reply(val code: Int, val body: Any?)

class HospitalServer(private val port: Int) {
    private val routes = HashMap<String, (Call) -> Reply>()
    private var http: HttpServer? = null
    private val gson = Gson()

    /** Set by a test: every request (only those to forcedOn, when it is set) is answered with this HTTP code instead. */
    var forcedCode: Int? = null
    var forcedOn: String? = null

    /** The account data every part shares: users (the Login fields), passwords by user ID, tokens. */
    val users = mutableListOf<MutableMap<String, Any?>>()
    val passwords = HashMap<String, String>()
    val tokens = HashMap<String, String>()
    private var lastId = 0

    fun nextId(): String = (++lastId).toString()

    fun route(name: String, handler: (Call) -> Reply) {
        routes[name] = handler
    }

    fun ok(data: Any?, message: String = "Berhasil") = Reply(200, mapOf("status" to true, "message" to message, "data" to data))
    fun fail(message: String) = Reply(200, mapOf("status" to false, "message" to message, "data" to null))

    /** The user the request's token belongs to, or null. */
    fun caller(call: Call): MutableMap<String, Any?>? = users.firstOrNull { it["ID"] == tokens[call.token] }

    init {
        registerHome()
        registerAccounts()
        registerInfo()
        registerVisits()
        registerAps()
        registerProfile()
        registerBpjs()
    }

    fun start(): HospitalServer {
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            val name = exchange.requestURI.path.removePrefix("/").removePrefix("api/")
            val handler = routes[name]
            when {
                forcedCode != null && (forcedOn ?: name) == name -> Reply(forcedCode!!, mapOf("message" to "forced"))
                handler == null -> Reply(404, mapOf("message" to "no endpoint $name"))
                else -> handler(read(exchange))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, mapOf("message" to e.toString()))
        }
        val bytes = gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun read(exchange: HttpExchange): Call {
        val params = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        exchange.requestURI.rawQuery?.let { decodeForm(it, params) }
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/")) {
            readMultipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        } else if (body.isNotEmpty()) {
            decodeForm(String(body), params)
        }
        val token = exchange.requestHeaders.getFirst("token")?.let { String(Base64.getMimeDecoder().decode(it)) }
        return Call(params, files, token)
    }

    private fun decodeForm(text: String, into: MutableMap<String, String>) {
        text.split("&").filter { it.isNotEmpty() }.forEach {
            val key = URLDecoder.decode(it.substringBefore("="), "UTF-8")
            into[key] = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }

    private fun readMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").forEach { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (head.contains("filename=")) files[name] = content.toByteArray(Charsets.ISO_8859_1)
            else params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }
}
