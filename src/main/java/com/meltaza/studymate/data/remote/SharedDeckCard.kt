package com.meltaza.studymate.data.remote

/**
 * Question/answer card of a shared deck. The defaults give it a no-arg
 * constructor.
 */
data class SharedDeckCard(
    val question: String = "",
    val answer: String = ""
)
