/*
 * Wraps one search result; volumeInfo stays null when the result lacks it.
 */
package com.meltaza.studymate.data.remote

internal data class GoogleBooksItem(
    val volumeInfo: GoogleBooksVolumeInfo? = null
)
