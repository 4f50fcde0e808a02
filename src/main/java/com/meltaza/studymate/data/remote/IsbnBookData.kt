/*
 * Holds non-null book details; totalPages defaults to 0 when not supplied.
 */
package com.meltaza.studymate.data.remote

data class IsbnBookData(
    val title:      String = "",
    val author:     String = "",
    val totalPages: Int    = 0
)
