/*
 * Generation settings for a request; by default they ask for JSON replies.
 */
package com.meltaza.studymate.data.remote

data class GeminiGenerationConfig(val responseMimeType: String = "application/json")
