/*
 * Wraps a ReviewViewModel as a function object that forwards every grade to grade.
 */
package com.meltaza.studymate.presentation.review

import com.meltaza.studymate.domain.model.ReviewGrade

/** Bound reference to [ReviewViewModel.grade]. */
private class GradeAction(private val receiver: ReviewViewModel) : (ReviewGrade) -> Unit {
    override fun invoke(grade: ReviewGrade) = receiver.grade(grade)
}
