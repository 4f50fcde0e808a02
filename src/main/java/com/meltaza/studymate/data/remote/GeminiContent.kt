package com.meltaza.studymate.data.remote

/** One request turn: the prompt text first, then any images, as Gson writes them. */
data class GeminiContent(val parts: List<GeminiPart>)
