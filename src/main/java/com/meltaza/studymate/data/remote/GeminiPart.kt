package com.meltaza.studymate.data.remote

/** One request part: text, inline data, or neither when left at the defaults. */
data class GeminiPart(val text: String? = null, val inlineData: GeminiInlineData? = null)
