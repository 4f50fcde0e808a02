package com.meltaza.studymate.data.remote

/** A single generated question/answer pair. */
data class GeneratedCard(
    val question: String = "",
    val answer:   String = ""
)
