// The app's replacement backend: JDK HttpServer answering POST /api/{method} from seed.json and in-memory state.
package com.garlador.server

import com.google.gson.JsonElement
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class Fail(val code: Int, msg: String) : Exception(msg)

fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)

class Upload(val fileName: String, val bytes: ByteArray)

class Req(val db: Db, val p: Map<String, String>, val files: Map<String, List<Upload>>, private val headers: Headers) {
    fun h(k: String) = headers.getFirst(k).orEmpty()
    val token = h("Authorization").removePrefix("Bearer ").trim()
    fun s(k: String) = p[k] ?: ""
    fun i(k: String) = s(k).toDoubleOrNull()?.toInt() ?: 0
    fun d(k: String) = s(k).toDoubleOrNull() ?: 0.0
    fun b(k: String) = s(k).let { it == "true" || it == "1" }
    fun arr(k: String) = s(k).let { if (it.isBlank()) emptyList() else gson.fromJson(it, com.google.gson.JsonArray::class.java).map { e -> e.asJsonObject } }
    val userOrNull get() = db.sessions[token]?.takeIf { it.full }?.let { db.customer(it.id) }
    val user get() = userOrNull ?: fail(401, "Login required")
}

class Server private constructor(port: Int) {
    private val http = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val port: Int get() = http.address.port
    val url get() = "http://localhost:$port"
    val db = Db("$url/img")
    private val routes = authRoutes(db) + catalogueRoutes(db) + shopRoutes(db) + carRoutes(db) + contentRoutes(db)

    /** The last OTP "sent" by SMS to +[cc] [mobile] (the SMS gateway is not rebuilt). */
    fun lastOtp(cc: Any, mobile: Any): String? = db.otps["$cc-$mobile"]

    fun stop() = http.stop(0)

    init {
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.createContext("/") { ex -> ex.use { answer(it) } }
    }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path.startsWith("/img/")) return image(ex, path.substring(5))
        val name = path.removePrefix("/api/")
        val (code, body) = try {
            val route = routes[name] ?: fail(404, "No method $name")
            200 to synchronized(db) { route(read(ex)) }.toString()
        } catch (e: Fail) {
            e.code to jsonOf("message" to e.message).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            500 to jsonOf("message" to e.toString()).toString()
        }
        println("${ex.requestMethod} $path -> $code")
        send(ex, code, "application/json; charset=utf-8", body.toByteArray())
    }

    private fun read(ex: HttpExchange): Req {
        val out = LinkedHashMap<String, String>()
        var files = emptyMap<String, List<Upload>>()
        fun form(s: String?) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split('=', limit = 2)
            out[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        form(ex.requestURI.rawQuery)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = ex.requestBody.readBytes()
        if (type.startsWith("multipart/")) files = multipart(body, type.substringAfter("boundary=").trim('"'), out)
        else form(String(body))
        return Req(db, out, files, ex.requestHeaders)
    }

    private fun multipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>): Map<String, List<Upload>> {
        val files = HashMap<String, MutableList<Upload>>()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName == null) fields[name] = String(content.toByteArray(Charsets.ISO_8859_1))
            else files.getOrPut(name) { ArrayList() } += Upload(fileName, content.toByteArray(Charsets.ISO_8859_1))
        }
        return files
    }

    /** Uploaded images by name; any other name gets a small solid placeholder PNG of a colour taken from the name. */
    private fun image(ex: HttpExchange, name: String) {
        val bytes = db.uploads[name] ?: ByteArrayOutputStream().also {
            val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().run { color = Color(name.hashCode() and 0xffffff or 0x404040); fillRect(0, 0, 96, 96); dispose() }
            ImageIO.write(img, "png", it)
        }.toByteArray()
        send(ex, 200, if (name.endsWith(".jpg") || name.endsWith(".jpeg")) "image/jpeg" else "image/png", bytes)
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** Starts a server on localhost; port 0 picks a free one (tests). */
        fun start(port: Int = 0) = Server(port).apply { System.setProperty("java.awt.headless", "true"); http.start() }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start((args.firstOrNull() ?: System.getProperty("server.port") ?: "8080").toInt())
            println("Server running at ${server.url}/api/")
        }
    }
}
