package com.meltaza.studymate.presentation.quiz

/**
 * Runs the quiz again with a fresh deck.
 */
internal class RetakeQuizAction(private val viewModel: QuizViewModel) : () -> Unit {
    /**
     * Reloads from the repository, so the deck is reshuffled and the score reset.
     */
    override fun invoke() = viewModel.retake()
}
