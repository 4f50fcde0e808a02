/*
 * Outcome of card generation: generated cards or a user-facing error message.
 */
package com.meltaza.studymate.data.remote

sealed class CardGenerationResult {
    data class Success(val cards: List<GeneratedCard>) : CardGenerationResult()
    data class Failure(val message: String) : CardGenerationResult()
}
