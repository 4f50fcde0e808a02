/*
 * Raw outcome of a Gemini request: response JSON text or an error message.
 */
package com.meltaza.studymate.data.remote

sealed interface GeminiCallResult {
    data class Success(val json: String) : GeminiCallResult
    data class Failure(val message: String) : GeminiCallResult
}
