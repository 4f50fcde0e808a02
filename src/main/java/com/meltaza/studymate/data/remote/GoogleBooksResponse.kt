/*
 * Holds search results; items is null, not empty, when no list is present.
 */
package com.meltaza.studymate.data.remote

internal data class GoogleBooksResponse(
    val items: List<GoogleBooksItem>? = null
)
