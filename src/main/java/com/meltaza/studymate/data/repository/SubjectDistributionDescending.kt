package com.meltaza.studymate.data.repository

import com.meltaza.studymate.domain.model.SubjectDistribution
import kotlin.comparisons.compareValues

/**
 * Orders subject distributions by total pages, highest first.
 */
class SubjectDistributionDescending : Comparator<SubjectDistribution> {
    /**
     * Arguments are swapped to sort highest first. Equal totals return 0, so a stable sort keeps
     * their order.
     */
    override fun compare(a: SubjectDistribution, b: SubjectDistribution): Int =
        compareValues(b.totalPages, a.totalPages)
}
