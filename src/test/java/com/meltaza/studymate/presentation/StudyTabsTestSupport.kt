package com.meltaza.studymate.presentation

import android.os.SystemClock
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/** The repository of the app's own Koin graph (started by StudyMateApp). */
fun repository(): StudyRepository = GlobalContext.get().get()

fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

fun seedSubject(name: String, currentPage: Int = 40, totalPages: Int = 200, chapters: List<Pair<String, IntRange>> = emptyList()): Long = io {
    repository().createSubjectWithChapters(
        Subject(name = name, bookTitle = "$name book", totalPages = totalPages, currentPage = currentPage),
        chapters.mapIndexed { i, (title, pages) ->
            Chapter(subjectId = 0, chapterNumber = i + 1, title = title, startPage = pages.first, endPage = pages.last)
        },
    )
}

fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Lets the ViewModel's one-second tickers run for [seconds] of main-looper time. The choreographer
 * is paused meanwhile: unpaused, Robolectric moves the clock 15 ms on for each frame a tick asks
 * for, so each tick would land late and fewer would fit. A frame still waiting for its vsync is let
 * through before unpausing, or the choreographer would wait for it forever.
 */
fun ComposeContentTestRule.advanceSeconds(seconds: Long) {
    mainClock.advanceTimeBy(seconds * 1000)
    ShadowChoreographer.setPaused(true)
    ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    while (ShadowChoreographer.getNextVsyncTime() > SystemClock.uptimeMillis()) {
        ShadowLooper.idleMainLooper(ShadowChoreographer.getNextVsyncTime() - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
    }
    ShadowChoreographer.setPaused(false)
    waitForIdle()
}
