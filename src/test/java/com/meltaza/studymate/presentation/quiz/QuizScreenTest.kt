/*
 * Shows QuizScreen on its own over the app's database. One test answers every card to reach the
 * score and then retakes the quiz; the other checks the minimum deck size for one subject.
 */
package com.meltaza.studymate.presentation.quiz

import com.meltaza.studymate.presentation.review.AppScreenTest
import org.junit.Test

class QuizScreenTest : AppScreenTest() {

    @Test
    fun takesTheQuizToItsScoreAndRetakesIt() {
        cards(subject("Art"), 5)
        // A null subjectId makes the quiz draw on the cards seeded for Art.
        show { QuizScreen(subjectId = null, onNavigateBack = {}) }
        (1..5).forEach { n ->
            waitForText("Card $n of 5")
            click("Show answer")
            // Cards 1 to 3 are marked Right and cards 4 and 5 Wrong, which gives the "3 of 5"
            // score.
            click(if (n <= 3) "Right" else "Wrong")
        }
        waitForText("You got 3 of 5 right.")
        click("Retake quiz")
        waitForText("Card 1 of 5")
        click("Show answer")
        click("Right")
        waitForText("Card 2 of 5")
    }

    @Test
    fun aDeckOfFewerThanFourCardsIsTooSmall() {
        val s = subject("Music")
        cards(s, 3)
        // The five Drama cards belong to another subject, so the reported count of 3 shows the
        // quiz counts only the chosen deck.
        cards(subject("Drama"), 5)
        show { QuizScreen(subjectId = s, onNavigateBack = {}) }
        waitForText("A quiz needs at least 4 cards. This deck has 3.")
    }
}
