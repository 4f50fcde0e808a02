/*
 * Tests CardBrowserScreen on one subject's cards: the filter chips, editing, resetting and
 * deleting a card, Anki text export and import, and sharing a deck by code. Cards are seeded with
 * scheduling fields chosen to land in particular filters. Each action's effect is checked on
 * screen and in the database through cardsOf. Many checks use waitUntil, which idles the main
 * looper while polling, so the app's posted work gets to run.
 */
package com.meltaza.studymate.presentation.review

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.firebase.auth.FirebaseAuth
import com.meltaza.studymate.domain.repository.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config

// Three cards fit on the list only on a taller screen than Robolectric's default 320x470 dp.
@Config(qualifiers = "h800dp")
class CardBrowserScreenTest : AppScreenTest() {

    /**
     * A single check, with no waiting.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * rule.onNode needs exactly one match, so this expects the open dialog to have the only
     * editable field on screen.
     */
    private fun pasteIntoDialog(text: String) = rule.onNode(hasSetTextAction()).performTextInput(text)

    @Test
    fun filtersASubjectsCards() {
        val now = System.currentTimeMillis()
        val s = subject("Physics")
        // A card in another subject, which must never appear in this browser.
        cards(subject("Other"), 1) { copy(question = "Elsewhere") }
        cards(s, 1) { copy(question = "Fresh") }
        // Later was reviewed and is due a day (86,400,000 ms) from now. Leech has 4 lapses and was
        // due 1 ms ago. Fresh keeps the defaults.
        cards(s, 1) { copy(question = "Later", repetitions = 1, intervalDays = 3, lastReviewedAtMillis = now, dueAtMillis = now + 86_400_000) }
        cards(s, 1) { copy(question = "Leech", lapses = 4, lastReviewedAtMillis = now - 1, dueAtMillis = now - 1) }
        show { CardBrowserScreen(subjectId = s, onNavigateBack = {}) }
        // There are three cards in this subject, and only Leech counts as troublesome.
        waitForText("3 cards · 1 troublesome")
        listOf("Fresh", "Later", "Leech").forEach { waitForText(it) }
        assertEquals(false, shown("Elsewhere"))

        // The sets the test expects per chip: Fresh and Leech are due, only Fresh is new, only
        // Leech is troublesome, and All shows all three.
        val expected = mapOf("Due" to setOf("Fresh", "Leech"), "New" to setOf("Fresh"), "Troublesome" to setOf("Leech"), "All" to setOf("Fresh", "Later", "Leech"))
        expected.forEach { (filter, visible) ->
            rule.onNode(hasText(filter) and hasClickAction()).performClick() // the chip, not a card's "New" label
            // Each chip's result is awaited before the next chip is tapped. Every card must be
            // shown exactly when it is in that chip's set.
            waitUntil { listOf("Fresh", "Later", "Leech").all { shown(it) == it in visible } }
        }
    }

    @Test
    fun editsResetsAndDeletesACard() {
        val s = subject("Maths")
        // Both cards start with 5 lapses and a due time far in the future, so a reset shows up as
        // 0 lapses and a due time no later than now.
        cards(s, 2) { copy(lapses = 5, repetitions = 0, intervalDays = 1, lastReviewedAtMillis = 1, dueAtMillis = Long.MAX_VALUE / 2) }
        show { CardBrowserScreen(subjectId = s, onNavigateBack = {}) }
        waitForText("Q1")
        rule.onAllNodesWithContentDescription("Edit card")[0].performClick()
        // The edit dialog's first editable field takes the new question; it is cleared and then
        // typed into.
        rule.onAllNodes(hasSetTextAction())[0].apply { performTextClearance(); performTextInput("What is pi?") }
        click("Save")
        waitForText("What is pi?")

        rule.onAllNodesWithContentDescription("Reset card")[0].performClick()
        // Only one card was reset, and the other keeps its 5 lapses, so the card with 0 lapses is
        // the reset one.
        waitUntil { cardsOf(s).any { it.lapses == 0 } }
        val reset = cardsOf(s).first { it.lapses == 0 }
        assertEquals(listOf(0, 0), listOf(reset.repetitions, reset.intervalDays))
        assertNull(reset.lastReviewedAtMillis)
        assert(reset.dueAtMillis <= System.currentTimeMillis())

        // Deletes the first card, which by now carries the edited question.
        rule.onAllNodesWithContentDescription("Delete card")[0].performClick()
        // The delete resumes on the main looper between its queries; reading the screen lets it run.
        waitUntil { !shown("What is pi?") }
        assertEquals(listOf("Q2"), cardsOf(s).map { it.question })
    }

    @Test
    fun exportsAnkiTextAndImportsItIntoAnotherSubject() {
        val s = subject("German")
        val target = subject("Spanish")
        cards(s, 2)
        // A question with a line break, to check how export flattens it.
        cards(s, 1) { copy(question = "Two\nlines", answer = "Three") }
        show { CardBrowserScreen(subjectId = s, onNavigateBack = {}) }
        waitForText("Q2")
        clickIcon("Export as Anki text")
        // The export lists each card as its question and answer separated by a tab.
        waitForText("Q1\tA1", substring = true)
        waitForText("Q2\tA2", substring = true)
        waitForText("Two lines\tThree", substring = true) // a line break in a field would split the card
        click("Done")

        clickIcon("Import Anki text")
        // Four lines: two cards, a line starting with #, and a line with no tab. The test expects
        // only the two cards to be imported.
        pasteIntoDialog("Q1\tA1\nQ2\tA2\n# comment\nno answer")
        // Chooses the target subject in the import dialog.
        click("Spanish")
        click("Import")
        waitForText("Imported 2 cards.")
        assertEquals(listOf("Q1" to "A1", "Q2" to "A2"), cardsOf(target).map { it.question to it.answer }.sortedBy { it.first })
        // Importing into another subject leaves the source subject's three cards in place.
        assertEquals(3, cardsOf(s).size)
    }

    @Test
    fun sharesADeckWhileSignedInAndImportsItByCode() {
        val s = subject("Geography")
        val target = subject("Travel")
        cards(s, 3)
        show { CardBrowserScreen(subjectId = s, onNavigateBack = {}) }
        waitForText("Q3")
        clickIcon("Share deck")
        // While signed out, sharing shows a prompt instead of a code.
        waitForText("Sign in to share a deck.")

        val auth = GlobalContext.get().get<AuthRepository>()
        // Signs up through the app's AuthRepository with an address made unique by nanoTime.
        io { auth.signUp("sharer-${System.nanoTime()}@example.com", "secret123") }
        try {
            clickIcon("Share deck")
            waitForText("Share code: ", substring = true)
            // The Text property is a list of strings; they are joined and the visible prefix is
            // removed, which leaves the code.
            val code = rule.onAllNodesWithText("Share code: ", substring = true).fetchSemanticsNodes().single()
                .config[SemanticsProperties.Text].joinToString("").removePrefix("Share code: ")
            click("Done")

            clickIcon("Import shared deck")
            pasteIntoDialog(code)
            click("Travel")
            click("Import")
            waitForText("Imported 3 cards.")
            assertEquals(listOf("Q1", "Q2", "Q3"), cardsOf(target).map { it.question }.sorted())

            clickIcon("Import shared deck")
            // A code that matches no deck gives the not-found message.
            pasteIntoDialog("no-such-deck")
            click("Import")
            waitForText("No shared deck found for that code.")
        } finally {
            // The app's signOut also clears Credential Manager, which answers on the main looper this test blocks.
            FirebaseAuth.getInstance().signOut()
        }
    }
}
