package com.meltaza.studymate.data.remote

/** Wrapper for a batch of generated cards. */
internal data class GeneratedCardBatch(
    val cards: List<GeneratedCard> = emptyList()
)
