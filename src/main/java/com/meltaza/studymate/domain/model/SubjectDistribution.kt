/*
 * Carries one subject's slice of study totals; percentage is a fraction, so 0.25 formats as 25%.
 */
package com.meltaza.studymate.domain.model

data class SubjectDistribution(
    val subjectId: Long,
    val subjectName: String,
    val colorHex: String,
    val totalPages: Int,
    val totalMinutes: Int,
    val percentage: Float
) {
    val percentageFormatted: String
        get() = "%.0f%%".format(percentage * 100)
}
