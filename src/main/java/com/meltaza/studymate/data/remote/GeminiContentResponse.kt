package com.meltaza.studymate.data.remote

/** The content of one returned candidate; its parts carry the model's text. */
internal data class GeminiContentResponse(val parts: List<GeminiPartResponse>? = null)
