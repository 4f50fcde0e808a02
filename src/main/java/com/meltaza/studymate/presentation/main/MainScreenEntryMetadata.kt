/*
 * Returns the same fixed metadata map whatever navigation key is passed.
 */
package com.meltaza.studymate.presentation.main

class MainScreenEntryMetadata(
    private val metadata: Map<String, Any>,
) : (Any?) -> Map<String, Any> {
    override fun invoke(key: Any?): Map<String, Any> =
        metadata
}
