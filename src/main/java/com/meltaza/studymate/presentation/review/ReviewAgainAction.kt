/*
 * Wraps a ReviewViewModel as a no-argument callback that calls reviewAgain when invoked.
 */
package com.meltaza.studymate.presentation.review

/** Bound reference to [ReviewViewModel.reviewAgain]. */
private class ReviewAgainAction(private val receiver: ReviewViewModel) : () -> Unit {
    override fun invoke() = receiver.reviewAgain()
}
