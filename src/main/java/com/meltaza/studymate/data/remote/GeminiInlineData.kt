/*
 * Inline payload of a request part: a MIME type and a data string.
 */
package com.meltaza.studymate.data.remote

data class GeminiInlineData(val mimeType: String, val data: String)
