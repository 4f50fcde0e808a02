/*
 * Models a lookup outcome as Success carrying book data or Failure carrying a message.
 */
package com.meltaza.studymate.data.remote

sealed class IsbnLookupResult {
    data class Success(val data: IsbnBookData) : IsbnLookupResult()
    data class Failure(val message: String)    : IsbnLookupResult()
}
