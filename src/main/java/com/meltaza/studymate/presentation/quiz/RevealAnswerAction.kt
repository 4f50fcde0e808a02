/*
 * Adapts QuizViewModel.revealAnswer into a no-argument callback that shows the current card's
 * answer.
 */
package com.meltaza.studymate.presentation.quiz

internal class RevealAnswerAction(private val viewModel: QuizViewModel) : () -> Unit {
    override fun invoke() = viewModel.revealAnswer()
}
