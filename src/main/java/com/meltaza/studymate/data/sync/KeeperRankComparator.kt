package com.meltaza.studymate.data.sync

/** Compares ids by their pre-computed keeper ranks. */
class KeeperRankComparator(
    private val ranks: Map<Long, Comparable<*>>
) : Comparator<Long> {
    override fun compare(a: Long, b: Long): Int {
        // getValue throws NoSuchElementException for an id without a rank, so every compared id
        // needs one.
        val rankA = ranks.getValue(a)
        val rankB = ranks.getValue(b)
        return compareValues(rankA, rankB)
    }
}
