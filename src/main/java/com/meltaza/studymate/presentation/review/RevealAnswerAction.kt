/*
 * Wraps a ReviewViewModel as a no-argument callback that calls revealAnswer when invoked.
 */
package com.meltaza.studymate.presentation.review

/** Bound reference to [ReviewViewModel.revealAnswer]. */
private class RevealAnswerAction(private val receiver: ReviewViewModel) : () -> Unit {
    override fun invoke() = receiver.revealAnswer()
}
