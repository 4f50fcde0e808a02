package com.meltaza.studymate.presentation.review

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.meltaza.studymate.domain.repository.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext

class CardBrowserScreenTest : AppScreenTest() {

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun pasteIntoDialog(text: String) = rule.onNode(hasSetTextAction()).performTextInput(text)


    @Test
    fun editsResetsAndDeletesACard() {
        val s = subject("Maths")
        cards(s, 2) { copy(lapses = 5, repetitions = 0, intervalDays = 1, lastReviewedAtMillis = 1, dueAtMillis = Long.MAX_VALUE / 2) }
        show { CardBrowserScreen(subjectId = s, onNavigateBack = {}) }
        waitForText("Q1")
        rule.onAllNodesWithContentDescription("Edit card")[0].performClick()
        rule.onAllNodes(hasSetTextAction())[0].apply { performTextClearance(); performTextInput("What is pi?") }
        click("Save")
        waitUntil { cardsOf(s).any { it.question == "What is pi?" } }

        rule.onAllNodesWithContentDescription("Reset card")[0].performClick()
        waitUntil { cardsOf(s).any { it.lapses == 0 } }
        val reset = cardsOf(s).first { it.lapses == 0 }
        assertEquals(listOf(0, 0), listOf(reset.repetitions, reset.intervalDays))
        assertNull(reset.lastReviewedAtMillis)
        assert(reset.dueAtMillis <= System.currentTimeMillis())

        rule.onAllNodesWithContentDescription("Delete card")[0].performClick()
        waitUntil { cardsOf(s).size == 1 }
    }

    @Test
    fun exportsAnkiTextAndImportsItIntoAnotherSubject() {
        val s = subject("German")
        val target = subject("Spanish")
        cards(s, 2)
        show { CardBrowserScreen(subjectId = s, onNavigateBack = {}) }
        waitForText("Q2")
        clickIcon("Export as Anki text")
        waitForText("Q1\tA1", substring = true)
        waitForText("Q2\tA2", substring = true)
        click("Done")

        clickIcon("Import Anki text")
        pasteIntoDialog("Q1\tA1\nQ2\tA2\n# comment\nno answer")
        click("Spanish")
        click("Import")
        waitForText("Imported 2 cards.")
        assertEquals(listOf("Q1" to "A1", "Q2" to "A2"), cardsOf(target).map { it.question to it.answer }.sortedBy { it.first })
        assertEquals(2, cardsOf(s).size)
    }

}
