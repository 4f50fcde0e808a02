package com.meltaza.studymate.data.remote

import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves an ISBN to a book's title, authors and page count via the Google
 * Books volumes API.
 */
class IsbnLookupService(private val gson: Gson = Gson()) {

    suspend fun lookup(rawIsbn: String): IsbnLookupResult = withContext(Dispatchers.IO) {
        // Keep only digits and the ISBN-10 check character X, dropping dashes,
        // spaces and anything else.
        val isbn = rawIsbn.filter { it.isDigit() || it == 'X' || it == 'x' }
        // Only the length is checked; no check digit is verified before the request.
        if (isbn.length !in 10..13) {
            return@withContext IsbnLookupResult.Failure("Enter a valid 10 or 13-digit ISBN.")
        }

        // Any exception, including the IOException HttpURLConnection throws for error status
        // codes, becomes this one connection failure.
        val raw = runCatching {
            val url = URL("$ENDPOINT?q=isbn:$isbn")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 15_000
                readTimeout = 15_000
            }
            try {
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }
        }.getOrElse {
            return@withContext IsbnLookupResult.Failure("Couldn't reach the book lookup service.")
        }

        // Malformed JSON yields null, so it is reported as no match rather than as an error.
        val body = runCatching {
            gson.fromJson(raw, GoogleBooksResponse::class.java)
        }.getOrNull()
        val volume = body?.items?.firstOrNull()?.volumeInfo

        // Only the title is required; missing authors and page count fall back to empty and 0.
        if (volume == null || volume.title.isNullOrBlank()) {
            return@withContext IsbnLookupResult.Failure("No book found for that ISBN.")
        }

        IsbnLookupResult.Success(
            IsbnBookData(
                title = volume.title,
                author = volume.authors?.joinToString(", ").orEmpty(),
                totalPages = volume.pageCount ?: 0
            )
        )
    }

    private companion object {
        // The system property points the lookup at another server (a local stand-in).
        val ENDPOINT: String get() = System.getProperty("studymate.books.endpoint") ?: "https://www.googleapis.com/books/v1/volumes"
    }
}
