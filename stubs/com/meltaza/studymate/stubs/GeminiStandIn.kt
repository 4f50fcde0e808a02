// Stand-in for Gemini's generateContent endpoint
// (POST https://generativelanguage.googleapis.com/v1beta/models/{model}:generateContent), which
// GeminiClient calls for the book scan and for flashcard generation. It listens on 127.0.0.1 and
// computes its answer from the request: the prompt (book-scan schema or flashcard schema, card count,
// topic or chapter, cloze) and the number of images. No key in x-goog-api-key gives HTTP 403.
// Point the app at it with the system property "studymate.gemini.endpoint" = [url].
package com.meltaza.studymate.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class GeminiStandIn : AutoCloseable {

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Number of generateContent requests answered so far. */
    @Volatile var requestCount = 0
        private set

    val url: String get() = "http://127.0.0.1:${server.address.port}$PATH"

    init {
        server.createContext(PATH) { exchange ->
            val request = exchange.requestBody.bufferedReader().use { gson.fromJson(it.readText(), JsonObject::class.java) }
            val parts = request.getAsJsonArray("contents")[0].asJsonObject.getAsJsonArray("parts").map { it.asJsonObject }
            val prompt = parts.firstOrNull { it.has("text") }?.get("text")?.asString.orEmpty()
            val images = parts.count { it.has("inlineData") }
            val key = exchange.requestHeaders.getFirst("x-goog-api-key")
            val (status, reply) = if (key.isNullOrBlank()) {
                403 to """{"error":{"code":403,"message":"Method doesn't allow unregistered callers.","status":"PERMISSION_DENIED"}}"""
            } else {
                requestCount++
                val answer = if (prompt.contains("\"bookTitle\"")) scan(images) else cards(prompt, images)
                200 to gson.toJson(mapOf("candidates" to listOf(mapOf("content" to mapOf("role" to "model",
                    "parts" to listOf(mapOf("text" to gson.toJson(answer))))))))
            }
            val bytes = reply.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /** Two chapters of 20 pages per contents photo. */
    private fun scan(images: Int): Map<String, Any> {
        val chapters = (1..images * 2).map { n ->
            mapOf("chapterNumber" to n, "title" to "Chapter $n of $images-photo scan",
                "startPage" to (n - 1) * 20 + 1, "endPage" to n * 20)
        }
        return mapOf("bookTitle" to "Scanned Book ($images photos)", "author" to "Stand-in Author",
            "totalPages" to chapters.size * 20, "chapters" to chapters)
    }

    /** "up to N" cards on the topic or chapter named in the prompt; cloze prompts get blanks. */
    private fun cards(prompt: String, images: Int): Map<String, Any> {
        val count = Regex("up to (\\d+)").find(prompt)?.groupValues?.get(1)?.toInt() ?: 10
        val subject = Regex("topic \"([^\"]*)\"").find(prompt)?.groupValues?.get(1)
            ?: Regex("chapter \"([^\"]*)\"").find(prompt)?.groupValues?.get(1) ?: "the pages"
        val cloze = prompt.contains("replaced by \"___\"")
        val cards = (1..count).map { n ->
            val where = if (images > 0) " (photo ${(n - 1) % images + 1} of $images)" else ""
            if (cloze) mapOf("question" to "Fact $n of $subject is ___$where.", "answer" to "term $n")
            else mapOf("question" to "What is point $n of $subject$where?", "answer" to "Point $n of $subject.")
        }
        return mapOf("cards" to cards)
    }

    fun install(): GeminiStandIn = apply { System.setProperty(PROPERTY, url) }

    override fun close() {
        System.clearProperty(PROPERTY)
        server.stop(0)
    }

    companion object {
        const val PROPERTY = "studymate.gemini.endpoint"
        private const val PATH = "/v1beta/models/gemini-2.5-flash:generateContent"
    }
}
