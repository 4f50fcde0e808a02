package com.meltaza.studymate.presentation.focus

// Maps an item index to the key of the item at that index.
class SubjectListKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
