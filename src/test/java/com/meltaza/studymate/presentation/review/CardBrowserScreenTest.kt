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
