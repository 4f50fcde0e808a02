package com.meltaza.studymate.data.remote

/** A shared deck's metadata. */
data class SharedDeckSummary(
    val deckId: String,
    val title: String,
    val subjectName: String,
    val cardCount: Int,
)
