/*
 * Adapts QuizViewModel.answer into a Boolean callback that records whether each answer was
 * correct.
 */
package com.meltaza.studymate.presentation.quiz

internal class AnswerAction(private val viewModel: QuizViewModel) : (Boolean) -> Unit {
    override fun invoke(wasCorrect: Boolean) = viewModel.answer(wasCorrect)
}
