/*
 * Top-level reply holding the candidate list, which defaults to null.
 */
package com.meltaza.studymate.data.remote

internal data class GeminiResponse(val candidates: List<GeminiCandidate>? = null)
