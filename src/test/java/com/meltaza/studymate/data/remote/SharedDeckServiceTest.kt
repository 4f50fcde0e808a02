/*
 * Round-trips a flashcard deck through SharedDeckService on the default Firestore instance.
 * shareDeck returns a code, and fetchDeck with that code returns the deck summary and its cards.
 * Both failure cases come back as Result failures that carry a message, not as thrown exceptions.
 */
package com.meltaza.studymate.data.remote

import org.koin.core.context.stopKoin
import com.google.firebase.firestore.FirebaseFirestore
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedDeckServiceTest {
    @After fun stopApp() = stopKoin()

    private val service = SharedDeckService(FirebaseFirestore.getInstance())

    @Test
    fun aSharedDeckIsFetchedBackByItsCode() = runBlocking {
        // Card 7 has a blank answer, and the expected count of 499 out of 500 shows that such a
        // card is left out.
        val cards = (1..500).map { Flashcard(subjectId = 1, question = "Q$it", answer = if (it == 7) " " else "A$it") }
        val code = service.shareDeck("owner1", "Cells", "Biology", cards).getOrThrow()

        // The code is padded with spaces and still finds the deck, so fetchDeck trims it.
        val (summary, fetched) = service.fetchDeck(" $code ").getOrThrow()
        assertEquals(SharedDeckSummary(code, "Cells", "Biology", 499), summary)
        assertEquals(499, fetched.size)
        // Cards are looked up by question, so the test doesn't depend on the order of the fetched
        // list.
        assertEquals(SharedDeckCard("Q1", "A1"), fetched.first { it.question == "Q1" })
    }

    @Test
    fun emptyAndUnknownDecksFailWithAMessage() = runBlocking {
        assertEquals(
            "Nothing to share yet -- add some cards first.",
            service.shareDeck("owner1", "Empty", "Biology", emptyList()).exceptionOrNull()?.message,
        )
        assertEquals("No shared deck found for that code.", service.fetchDeck("nope").exceptionOrNull()?.message)
    }
}
