package com.meltaza.studymate.data.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.tasks.await

/**
 * Study-deck sharing over Firestore. A shared deck lives at
 * `shared_decks/{deckId}` (ownerUid, title, subjectName, cardCount, createdAt)
 * with its cards in the `cards` subcollection.
 *  - **share** -- [shareDeck] uploads a deck and returns its generated id,
 *    which serves as the share code.
 *  - **fetch** -- [fetchDeck] reads a deck back by that code.
 */
class SharedDeckService(private val firestore: FirebaseFirestore) {

    /**
     * Uploads [cards] as a new shared snapshot owned by [ownerUid] and returns
     * the generated deck id (the share code).
     * Cards are written in batches of at most [BATCH_SIZE].
     */
    suspend fun shareDeck(
        ownerUid: String,
        title: String,
        subjectName: String,
        cards: List<Flashcard>,
    ): Result<String> = runCatching {
        // runCatching turns this into a failure Result before anything is written.
        require(cards.isNotEmpty()) { "Nothing to share yet -- add some cards first." }

        // document() with no path generates an id, which becomes the share code.
        val deckRef = firestore.collection(DECKS).document()
        // The deck document is written before any card, so a later failure leaves it with fewer
        // cards than cardCount.
        deckRef.set(
            mapOf(
                "ownerUid" to ownerUid,
                "title" to title,
                "subjectName" to subjectName,
                "cardCount" to cards.size,
                "createdAt" to System.currentTimeMillis(),
            ),
        ).await()

        // Each batch commits on its own, so cards are not written atomically. For example, 1,000
        // cards become chunks of 450, 450 and 100, which is three commits.
        cards.chunked(BATCH_SIZE).forEach { chunk ->
            val batch = firestore.batch()
            chunk.forEach { card ->
                val cardRef = deckRef.collection(CARDS).document()
                batch.set(cardRef, mapOf("question" to card.question, "answer" to card.answer))
            }
            batch.commit().await()
        }
        deckRef.id
    }

    /** Downloads a shared deck by its [deckId] (the share code). */
    suspend fun fetchDeck(deckId: String): Result<Pair<SharedDeckSummary, List<SharedDeckCard>>> =
        runCatching {
            // Trimmed so a pasted code with surrounding spaces still matches.
            val deckRef = firestore.collection(DECKS).document(deckId.trim())
            val deckSnapshot = deckRef.get().await()
            require(deckSnapshot.exists()) { "No shared deck found for that code." }

            // Cards with a missing or blank side are dropped.
            val cards = deckSnapshot.reference.collection(CARDS).get().await().documents.mapNotNull { doc ->
                val question = doc.getString("question")
                val answer = doc.getString("answer")
                if (question.isNullOrBlank() || answer.isNullOrBlank()) null
                else SharedDeckCard(question, answer)
            }
            require(cards.isNotEmpty()) { "That shared deck has no cards in it." }

            // cardCount counts the cards kept here rather than reading the stored field.
            val summary = SharedDeckSummary(
                deckId = deckSnapshot.id,
                title = deckSnapshot.getString("title").orEmpty().ifBlank { "Shared deck" },
                subjectName = deckSnapshot.getString("subjectName").orEmpty(),
                cardCount = cards.size,
            )
            summary to cards
        }

    private companion object {
        const val DECKS = "shared_decks"
        const val CARDS = "cards"

        // Maximum number of card writes per batch.
        const val BATCH_SIZE = 450
    }
}
