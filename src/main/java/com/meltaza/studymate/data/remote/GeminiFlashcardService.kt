/*
 * Builds a prompt from either page photos or a typed topic, sends it through GeminiClient and
 * turns the JSON reply into draft flashcards. Both public entry points check their input first,
 * then assemble GeminiPart values with the prompt text first and any images after it. They pass
 * those parts to generate, which forwards a client failure unchanged and sends a successful JSON
 * string to parse. parse decodes with the shared Gson, cleans the cards and turns an empty result
 * into a failure.
 */
package com.meltaza.studymate.data.remote

import com.google.gson.Gson

/**
 * Turns raw material into draft flashcards.
 *
 * Two entry points:
 *  - [generateFromPages]: photos of textbook pages, read as one continuous passage.
 *  - [generateFromTopic]: a text topic, optionally within a subject.
 *
 * Both return a [CardGenerationResult]; the cards in a success are trimmed, non-blank
 * and unique by question.
 */
class GeminiFlashcardService(
    private val gson: Gson = Gson(),
) {
    /**
     * The client receives the same Gson instance that parse uses to decode the card batch.
     */
    private val client = GeminiClient(gson)

    suspend fun generateFromPages(
        apiKey: String,
        jpegImages: List<ByteArray>,
        chapterTitle: String,
        cloze: Boolean = false,
        cardCount: Int = DEFAULT_CARD_COUNT,
    ): CardGenerationResult {
        // An empty list is rejected before the client is called, so the photo prompt is never sent
        // without photos.
        if (jpegImages.isEmpty()) {
            return CardGenerationResult.Failure("Add at least one photo of the pages to turn into cards.")
        }
        // The images follow the prompt in the caller's order, and the prompt tells the model that
        // this is reading order; three photos give four parts.
        val parts = listOf(client.textPart(pagesPrompt(chapterTitle, cardCount, cloze))) +
            jpegImages.map { client.imagePart(it) }
        return generate(apiKey, parts)
    }

    suspend fun generateFromTopic(
        apiKey: String,
        topic: String,
        subjectName: String,
        cloze: Boolean = false,
        cardCount: Int = DEFAULT_CARD_COUNT,
    ): CardGenerationResult {
        // A whitespace-only topic such as "   " counts as blank and is rejected before any client
        // call.
        if (topic.isBlank()) {
            return CardGenerationResult.Failure("Type what the cards should cover.")
        }
        return generate(apiKey, listOf(client.textPart(topicPrompt(topic, subjectName, cardCount, cloze))))
    }

    private suspend fun generate(apiKey: String, parts: List<GeminiPart>): CardGenerationResult =
        when (val call = client.generateJson(apiKey, parts)) {
            is GeminiCallResult.Failure -> CardGenerationResult.Failure(call.message)
            is GeminiCallResult.Success -> parse(call.json)
        }

    private fun parse(json: String): CardGenerationResult {
        // A malformed reply makes Gson throw, and empty input makes it return null; both lead to
        // the same failure.
        val batch = runCatching { gson.fromJson(json, GeneratedCardBatch::class.java) }.getOrNull()
            ?: return CardGenerationResult.Failure("Could not understand the AI response.")

        // Trimming comes before filtering so whitespace-only text is dropped; distinctBy keeps the
        // first card of each group, so " What is ATP? " and "what is atp?" leave one card, "What
        // is ATP?".
        val cards = batch.cards
            .map { GeneratedCard(question = it.question.trim(), answer = it.answer.trim()) }
            // Drop cards with a blank question or answer.
            .filter { it.question.isNotBlank() && it.answer.isNotBlank() }
            // Dedupe on the question, ignoring case.
            .distinctBy { it.question.lowercase() }

        // A reply that parsed but left nothing after cleanup is still a failure, never an empty
        // success.
        return if (cards.isEmpty()) {
            CardGenerationResult.Failure("No usable cards came back. Try clearer photos, or fewer pages at a time.")
        } else {
            CardGenerationResult.Success(cards)
        }
    }

    companion object {
        /** Number of cards asked for when the caller gives no count. */
        const val DEFAULT_CARD_COUNT = 10

        /**
         * Describes the expected shape to the model; its field names match the question and answer
         * that parse reads.
         */
        private const val SCHEMA = """{"cards": [{"question": string, "answer": string}]}"""

        /**
         * The raw string starts and ends on a newline, so it sits as whole lines between SCHEMA
         * and the optional cloze lines.
         */
        private const val SHARED_RULES = """
Rules:
- Each card tests exactly ONE fact, definition, cause, formula or distinction. Never combine two ideas in one question.
- Questions must be answerable from memory in a sentence or less. No "list all…", no essay prompts, no multi-part questions.
- Answers must be self-contained: no "see above", no references to page or figure numbers.
- Prefer why/how over what where the material supports it, since recall of reasoning survives longer than recall of labels.
- Do not invent facts that are not in the source material.
- Return JSON only. No markdown formatting, no explanation text.
"""

        /**
         * Each line starts with "- " so it continues the shared rules list when appended.
         */
        private const val CLOZE_RULES = """
- Write each question as a single sentence from the material with ONE key term replaced by "___".
- The answer is only the missing term, nothing else.
- Keep enough of the sentence intact that the blank is unambiguous.
"""

        /**
         * A blank chapter title drops the chapter clause; the count only appears in the text as
         * "up to", and parse does not enforce it.
         */
        private fun pagesPrompt(chapterTitle: String, count: Int, cloze: Boolean = false) = """
You are reading photos of textbook pages${if (chapterTitle.isBlank()) "" else " from the chapter \"$chapterTitle\""}. The photos are in reading order — treat them as one continuous passage.
Write up to $count flashcards covering the most important, examinable points in this material.
Return ONLY valid JSON matching exactly this schema, nothing else:
$SCHEMA
$SHARED_RULES${clozeOrDefault(cloze)}
- Cover the material evenly rather than clustering on the first page.
"""

        /**
         * The topic is inserted between quotes as given; a blank subject name drops the subject
         * clause.
         */
        private fun topicPrompt(topic: String, subjectName: String, count: Int, cloze: Boolean = false) = """
Write up to $count study flashcards on the topic "$topic"${if (subjectName.isBlank()) "" else ", in the context of the subject \"$subjectName\""}.
Return ONLY valid JSON matching exactly this schema, nothing else:
$SCHEMA
$SHARED_RULES${clozeOrDefault(cloze)}
- Aim at the level a student studying this subject at school or university would be examined on.
"""

        /**
         * An empty string when cloze is off, so the last rule follows the shared rules directly.
         */
        private fun clozeOrDefault(cloze: Boolean) = if (cloze) CLOZE_RULES else ""
    }
}
