// Stand-in for the Google Books volumes API (https://www.googleapis.com/books/v1/volumes?q=isbn:…),
// which IsbnLookupService calls. It serves the same request shape on 127.0.0.1 from its own data file
// (stubs/google-books-volumes.json, keyed by ISBN); an ISBN not in it gets a reply without items.
// Point the app at it with the system property "studymate.books.endpoint" = [url].
package com.meltaza.studymate.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class GoogleBooksStandIn(dataFile: File = File("stubs/google-books-volumes.json")) : AutoCloseable {

    private val volumes: JsonObject = Gson().fromJson(dataFile.readText(), JsonObject::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL IsbnLookupService appends "?q=isbn:…" to. */
    val url: String get() = "http://127.0.0.1:${server.address.port}$PATH"

    init {
        server.createContext(PATH) { exchange ->
            val query = URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty(), "UTF-8")
            val isbn = query.substringAfter("q=isbn:", "").substringBefore('&')
            val volumeInfo = volumes.getAsJsonObject(isbn)
            val reply = JsonObject().apply {
                addProperty("kind", "books#volumes")
                addProperty("totalItems", if (volumeInfo == null) 0 else 1)
                if (volumeInfo != null) {
                    add("items", Gson().toJsonTree(listOf(mapOf("kind" to "books#volume", "volumeInfo" to volumeInfo))))
                }
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /** Starts answering for the app: sets the endpoint property to this server. */
    fun install(): GoogleBooksStandIn = apply { System.setProperty(PROPERTY, url) }

    override fun close() {
        System.clearProperty(PROPERTY)
        server.stop(0)
    }

    companion object {
        const val PROPERTY = "studymate.books.endpoint"
        private const val PATH = "/books/v1/volumes"
    }
}
