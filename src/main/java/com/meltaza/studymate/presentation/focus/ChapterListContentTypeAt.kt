/*
 * Turns an item-based content-type function into the index-based lookup lazy lists use.
 */
package com.meltaza.studymate.presentation.focus

class ChapterListContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
