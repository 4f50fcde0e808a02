/*
 * Text of one reply part; it defaults to null.
 */
package com.meltaza.studymate.data.remote

internal data class GeminiPartResponse(val text: String? = null)
