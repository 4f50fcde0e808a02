package com.meltaza.studymate.presentation.focus

/** Default content type for subject list items: always null. */
object SubjectListDefaultContentType : (Any) -> Nothing? {
    /**
     * Ignores the item, so every entry gets the same result.
     */
    override fun invoke(item: Any): Nothing? = null
}
