/*
 * Request body that pairs the content list with its generation settings.
 */
package com.meltaza.studymate.data.remote

data class GeminiRequest(
    val contents: List<GeminiContent>,
    val generationConfig: GeminiGenerationConfig,
)
