/*
 * Holds book metadata; each field is nullable and defaults to null when absent.
 */
package com.meltaza.studymate.data.remote

internal data class GoogleBooksVolumeInfo(
    val title: String? = null,
    val authors: List<String>? = null,
    val pageCount: Int? = null
)
