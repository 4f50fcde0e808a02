package com.meltaza.studymate.data.sync

/** Falls back to descending id order when the previous comparator ties. */
class KeeperThenByDescendingComparator(
    private val thisComparator: Comparator<Long>
) : Comparator<Long> {
    override fun compare(a: Long, b: Long): Int {
        val first = thisComparator.compare(a, b)
        // Arguments are swapped so tied ranks put the larger id first, e.g. 9 before 4.
        return if (first != 0) first else compareValues(b, a)
    }
}
