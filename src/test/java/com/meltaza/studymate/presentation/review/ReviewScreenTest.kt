/*
 * Tests ReviewScreen in four areas: grading a session of due cards and comparing stored schedules
 * with Flashcard.review, reading a card aloud through TextToSpeech, adding a card by hand, and
 * generating cards from a topic or from page photos. AI generation runs with GeminiStandIn
 * installed inside use, so it is closed when the test ends. The tests expect generation only after
 * an API key is stored in the user settings. Robolectric shadows provide the speech engine,
 * content-resolver streams and activity results.
 */
package com.meltaza.studymate.presentation.review

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.ReviewGrade
import com.meltaza.studymate.presentation.common.toJpegBytes
import com.meltaza.studymate.stubs.GeminiStandIn
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

class ReviewScreenTest : AppScreenTest() {

    /**
     * Adds to the labelled field instead of replacing its content; the fields here start empty.
     */
    private fun type(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)

    /**
     * Reads the current settings and writes back a copy with only the key changed.
     */
    private fun setApiKey(key: String) = io { repo.updateUserSettings(repo.getUserSettings().first().copy(geminiApiKey = key)) }

    @Test
    fun gradesRescheduleEachCardAgainComesBackThenReviewAgain() {
        val now = System.currentTimeMillis()
        val s = subject("Biology")
        // Cards in their third review, so each grade gives its own interval.
        cards(s, 4) { copy(repetitions = 2, intervalDays = 6, lastReviewedAtMillis = now - 1, dueAtMillis = now - 1_000) }
        // A snapshot of the cards before grading, keyed by question, so the expected schedules
        // start from the same state.
        val before = cardsOf(s).associateBy { it.question }
        val grades = mapOf("Q1" to ReviewGrade.AGAIN, "Q2" to ReviewGrade.HARD, "Q3" to ReviewGrade.GOOD, "Q4" to ReviewGrade.EASY)
        show { ReviewScreen(subjectId = s, onNavigateBack = {}) }

        // The session order is not fixed, so the helper finds whichever seeded question is on
        // screen. It taps the question to show the answer, then taps the grade's label.
        fun gradeShownCard(grade: (String) -> ReviewGrade): String {
            waitUntil { before.keys.any { rule.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() } }
            val question = before.keys.first { rule.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }
            click(question)
            click(grade(question).label)
            return question
        }
        // Four gradings; the set check proves that each card was shown once.
        val order = (1..4).map { gradeShownCard { grades.getValue(it) } }
        assertEquals(4, order.toSet().size)
        // The lapsed card comes back before the session ends.
        assertEquals("Q1", gradeShownCard { ReviewGrade.GOOD })
        waitForText("All done!")
        // Five reviews: the four first grades plus the lapsed Q1 a second time. One of them is
        // Again.
        waitForText("You reviewed 5 cards. 1 marked again.")

        // On a Map, + replaces an existing key, so Q1's expected state becomes AGAIN followed by
        // GOOD, both at the test's now.
        val expected = grades.mapValues { (q, g) -> before.getValue(q).review(g, now) } +
            ("Q1" to before.getValue("Q1").review(ReviewGrade.AGAIN, now).review(ReviewGrade.GOOD, now))
        // A timeout here is ignored, so the assertions below report which card differs.
        runCatching { waitUntil { cardsOf(s).sumOf { it.totalReviews } == 5 } }
        cardsOf(s).forEach { card ->
            val want = expected.getValue(card.question)
            assertEquals(card.question, want.intervalDays, card.intervalDays)
            assertEquals(card.question, want.lapses, card.lapses)
            // Due times are compared within a minute, because the screen grades slightly later
            // than the test's now.
            assertTrue(card.question, abs(card.dueAtMillis - want.dueAtMillis) < TimeUnit.MINUTES.toMillis(1))
        }

        // The clickable "Review" node starts another session; the test expects nothing to be due
        // after the regrading.
        rule.onNode(hasText("Review") and hasClickAction()).performClick()
        waitForText("Nothing due")
    }

    @Test
    fun readsTheCardAloudAndReleasesTheEngineOnLeaving() {
        cards(subject("History"), 1)
        show {
            // Keeping the screen behind state lets onNavigateBack remove ReviewScreen from
            // composition, which leads to the engine release checked at the end.
            var shown by remember { mutableStateOf(true) }
            if (shown) ReviewScreen(subjectId = null, onNavigateBack = { shown = false })
        }
        clickIcon("Read aloud")
        // The shadow of the last TextToSpeech instance created, which belongs to this screen.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("Q1", tts.lastSpokenText)
        // QUEUE_FLUSH means each request replaces whatever is being spoken.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.queueMode)
        click("Q1")
        clickIcon("Read aloud")
        // Once the answer is revealed, both sides are read, joined with ". ".
        assertEquals("Q1. A1", tts.lastSpokenText)

        click("Easy")
        click("Back")
        // Back removes the screen; the engine ends up shut down and also stopped.
        waitUntil { tts.isShutdown }
        assertTrue(tts.isStopped)
    }

    @Test
    fun addsACardByHand() {
        val s = subject("Chemistry")
        show { ReviewScreen(subjectId = s, onNavigateBack = {}) }
        click("Add cards")
        click("Manual")
        click("Add card")
        waitForText("A card needs both a question and an answer.")
        // The empty form is refused, and nothing is stored.
        assertTrue(cardsOf(s).isEmpty())

        type("Question", "What is H2O?")
        type("Answer", "Water")
        click("Add card")
        waitForText("Card added.")
        val card = cardsOf(s).single()
        assertEquals("What is H2O?" to "Water", card.question to card.answer)
    }

    @Test
    fun generatesCardsFromATopicOnlyWithAnApiKey() = GeminiStandIn().install().use { gemini ->
        val s = subject("Botany")
        show { ReviewScreen(subjectId = s, onNavigateBack = {}) }
        click("Add cards")
        click("Topic")
        type("Topic", "Photosynthesis")
        click("Generate cards")
        waitForText("Add your Gemini API key in Settings to use AI features.")
        // Without a key, no request reaches GeminiStandIn.
        assertEquals(0, gemini.requestCount)
        assertTrue(cardsOf(s).isEmpty())

        setApiKey("test-key")
        click("Generate cards")
        waitForText("Added 10 cards.")
        val generated = cardsOf(s)
        assertEquals(10, generated.size)
        // The test expects every generated question to mention the topic and to belong to this
        // subject.
        assertTrue(generated.all { "Photosynthesis" in it.question && it.subjectId == s })
    }

    /**
     * Native graphics mode gives the bitmap real pixels and real JPEG encoding.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun generatesCardsForAChapterFromPagePhotos() = GeminiStandIn().install().use {
        val s = subject("Biology")
        val chapter = io { repo.insertChapter(Chapter(subjectId = s, chapterNumber = 1, title = "Cells", startPage = 1, endPage = 20)) }
        setApiKey("test-key")
        val pages = listOf(Uri.parse("content://pages/1"), Uri.parse("content://pages/2"))
        // A small 40x60 JPEG, served for both page URIs.
        val jpeg = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).toJpegBytes()
        pages.forEach { shadowOf(rule.activity.contentResolver).registerInputStream(it, ByteArrayInputStream(jpeg)) }
        show { ReviewScreen(subjectId = s, onNavigateBack = {}) }
        click("Add cards")
        click("Ch 1")
        click("Pick page photos")
        // The tap starts the picker for a result, and its intent must use ACTION_GET_CONTENT.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val result = Intent().apply {
            // The two URIs go in as ClipData, the form a multi-select result takes.
            clipData = ClipData.newRawUri(null, pages[0]).apply { addItem(ClipData.Item(pages[1])) }
        }
        // The result is delivered on the UI thread.
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, result) }
        waitForText("2 photos picked")
        click("Generate cards")
        waitForText("Added 10 cards.")
        val generated = cardsOf(s)
        assertEquals(10, generated.size)
        assertTrue(generated.all { it.chapterId == chapter })
        // Questions name the chapter title and the photo's index out of 2. The first question is
        // used as the failure message.
        assertTrue(generated.first().question, generated.all { "of Cells (photo" in it.question && "of 2)" in it.question })
    }
}
