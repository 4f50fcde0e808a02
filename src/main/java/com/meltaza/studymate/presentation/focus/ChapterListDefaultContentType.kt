/*
 * Gives null for every item, so Compose treats all items as one type.
 */
package com.meltaza.studymate.presentation.focus

object ChapterListDefaultContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
