/*
 * Outcome of a book scan: parsed book data or a user-facing error message.
 */
package com.meltaza.studymate.data.remote

sealed class BookScanResult {
    data class Success(val data: ScannedBookData) : BookScanResult()
    data class Failure(val message: String) : BookScanResult()
}
