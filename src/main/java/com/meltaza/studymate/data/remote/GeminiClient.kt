package com.meltaza.studymate.data.remote

import android.util.Base64
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends one generateContent request to Gemini and returns the model's JSON text.
 * The endpoint can be pointed elsewhere with the system property [ENDPOINT_PROPERTY].
 */
class GeminiClient(private val gson: Gson) {

    fun textPart(text: String): GeminiPart = GeminiPart(text = text)

    fun imagePart(jpeg: ByteArray): GeminiPart =
        GeminiPart(inlineData = GeminiInlineData("image/jpeg", Base64.encodeToString(jpeg, Base64.NO_WRAP)))

    suspend fun generateJson(apiKey: String?, parts: List<GeminiPart>): GeminiCallResult = withContext(Dispatchers.IO) {
        if (apiKey.isNullOrBlank()) {
            return@withContext GeminiCallResult.Failure("Add your Gemini API key in Settings to use AI features.")
        }
        val body = gson.toJson(GeminiRequest(listOf(GeminiContent(parts)), GeminiGenerationConfig()))
        val raw = runCatching {
            val conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 30_000
                readTimeout = 90_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("x-goog-api-key", apiKey.trim())
            }
            try {
                conn.outputStream.use { it.write(body.toByteArray()) }
                if (conn.responseCode !in 200..299) {
                    return@withContext GeminiCallResult.Failure("The AI service refused the request (HTTP ${conn.responseCode}). Check your API key.")
                }
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }
        }.getOrElse {
            return@withContext GeminiCallResult.Failure("Couldn't reach the AI service. Check your connection.")
        }
        val text = runCatching { gson.fromJson(raw, GeminiResponse::class.java) }.getOrNull()
            ?.candidates?.firstOrNull()?.content?.parts?.mapNotNull { it.text }?.joinToString("")
        if (text.isNullOrBlank()) GeminiCallResult.Failure("The AI returned an empty answer. Try again.")
        else GeminiCallResult.Success(text)
    }

    companion object {
        const val ENDPOINT_PROPERTY = "studymate.gemini.endpoint"
        private const val DEFAULT_ENDPOINT =
            "https://generativelanguage.googleapis.com/v1beta/models/gemini-2.5-flash:generateContent"
        private val endpoint: String get() = System.getProperty(ENDPOINT_PROPERTY) ?: DEFAULT_ENDPOINT
    }
}
