/*
 * Holds one candidate's content from a Gemini response; content may be absent.
 */
package com.meltaza.studymate.data.remote

internal data class GeminiCandidate(val content: GeminiContentResponse? = null)
