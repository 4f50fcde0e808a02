/*
 * Turns textbook photos into structured book data by sending one text prompt plus the images to
 * GeminiClient and decoding the returned JSON into ScannedBookData. scanBookImages builds the
 * request and passes any call failure message through unchanged. It hands successful JSON to
 * parse, which does the decoding and a minimal sanity check. Gson decoding errors become a
 * BookScanResult.Failure rather than being thrown.
 */
package com.meltaza.studymate.data.remote

import com.google.gson.Gson

/**
 * Scans photos of a textbook (optional cover plus table of contents pages) and
 * extracts the BookScanResult shape ({bookTitle, author, totalPages, chapters[]}).
 */
class GeminiBookScanService(private val gson: Gson = Gson()) {

    private val client = GeminiClient(gson)

    suspend fun scanBookImages(apiKey: String?, jpegImages: List<ByteArray>): BookScanResult {
        // An empty photo list is rejected before any network call; apiKey is not checked here and
        // is passed on as-is, null included.
        if (jpegImages.isEmpty()) {
            return BookScanResult.Failure("Please add at least one photo of the table of contents.")
        }

        // The prompt part comes first, then the photos in the caller's order, which the prompt
        // relies on to merge contents pages into one list.
        val parts = listOf(client.textPart(SCAN_PROMPT)) + jpegImages.map { client.imagePart(it) }

        return when (val result = client.generateJson(apiKey, parts)) {
            is GeminiCallResult.Failure -> BookScanResult.Failure(result.message)
            is GeminiCallResult.Success -> parse(result.json)
        }
    }

    private fun parse(json: String): BookScanResult {
        // Any exception thrown while decoding becomes null and ends in this generic failure.
        val data = runCatching { gson.fromJson(json, ScannedBookData::class.java) }.getOrNull()
            ?: return BookScanResult.Failure("Could not understand the AI response.")

        // Rejected only when both are missing: a title with no chapters, or chapters under a blank
        // title, still succeed.
        if (data.chapters.isEmpty() && data.bookTitle.isBlank()) {
            return BookScanResult.Failure("Couldn't find a book title or chapters. Try clearer, well-lit photos.")
        }

        return BookScanResult.Success(data)
    }

    companion object {
        /**
         * parse feeds the response straight to Gson without stripping markdown, so this prompt
         * demands bare JSON in the ScannedBookData shape.
         */
        private const val SCAN_PROMPT = """
You are analyzing photos of a textbook: optionally a cover page, followed by one or more photos of the table of contents (index) page. The table of contents may span multiple photos in the order given — treat them as one continuous, ordered list, not separate books.
Extract structured data and return ONLY valid JSON matching exactly this schema, nothing else:
{"bookTitle": string, "author": string, "totalPages": number, "chapters": [{"chapterNumber": number, "title": string, "startPage": number, "endPage": number}]}
Rules:
- Merge chapters found across all table-of-contents photos into a single sequential list, in reading order.
- chapterNumber starts at 1 and increases sequentially for each real chapter/unit found, with no duplicates or gaps.
- endPage of a chapter is the page before the next chapter's startPage; the last chapter's endPage should equal totalPages.
- If the author is not visible, use an empty string.
- If totalPages is not explicitly stated, estimate it from the last chapter's page number.
- Skip preface, index, appendix or bibliography entries unless it's clearly a main chapter.
- Return JSON only. No markdown formatting, no explanation text.
"""
    }
}
