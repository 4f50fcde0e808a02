/*
 * Queries StudyMateProvider through the content resolver, as another app would. The data is seeded
 * through the Koin repository: two subjects, one chapter and one 12-page session. The tests read
 * each table URI, a single row by appended id, and a selection with one argument. A selection
 * outside the accepted shape, or a projection that isn't a column, must throw
 * IllegalArgumentException. Switching one table, or the whole provider, off in
 * ProviderAccessSettings must throw SecurityException.
 */
package com.meltaza.studymate.platform

import android.app.Application
import android.content.ContentUris
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.data.provider.ProviderAccessSettings
import com.meltaza.studymate.data.provider.StudyMateContract
import com.meltaza.studymate.data.provider.StudyMateProvider
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Other apps' queries on the read-only provider, over the app's own database. */
@Config(application = StudyMateApp::class)
@RunWith(RobolectricTestRunner::class)
class ProviderTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repo: StudyRepository get() = GlobalContext.get().get()
    /**
     * Id of the seeded Biology subject, set in seed() and used to build the single-row URI.
     */
    private var biology = 0L

    @Before fun seed() {
        // Registers the provider under its authority, so resolver queries to that authority reach
        // it.
        Robolectric.setupContentProvider(StudyMateProvider::class.java, StudyMateContract.AUTHORITY)
        runBlocking(Dispatchers.IO) {
            biology = repo.createSubjectWithChapters(Subject(name = "Biology", bookTitle = "Cells", totalPages = 100),
                listOf(Chapter(subjectId = 0, chapterNumber = 1, title = "Cells", startPage = 1, endPage = 50)))
            repo.insertSubject(Subject(name = "Maths", bookTitle = "Algebra", totalPages = 80))
            repo.insertSession(StudySession(subjectId = biology, startPage = 1, endPage = 12, durationMinutes = 20))
        }
    }
    /**
     * Stops Koin so the next test's StudyMateApp can start it again.
     */
    @After fun stop() = stopKoin()

    /** Another app's query, which reaches the provider off the main thread. */
    private fun column(uri: Uri, name: String, selection: String? = null, vararg args: String): List<String> = runBlocking(Dispatchers.IO) {
        // Null selectionArgs are passed when none are given; !! fails the test on a null cursor,
        // and use closes the cursor. Values come back as strings in cursor order.
        app.contentResolver.query(uri, arrayOf(name), selection, args.takeIf { it.isNotEmpty() }, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
    }

    @Test
    fun answersEachTableAndOneRow() {
        // Both seeded subjects come back, Biology first.
        assertEquals(listOf("Biology", "Maths"), column(StudyMateContract.SUBJECTS_URI, "name"))
        assertEquals(listOf("Cells"), column(StudyMateContract.CHAPTERS_URI, "title"))
        // The session covering pages 1 to 12 reads as 12 pages, returned as text.
        assertEquals(listOf("12"), column(StudyMateContract.SESSIONS_URI, "pagesRead"))
        assertEquals(listOf("Biology"), column(ContentUris.withAppendedId(StudyMateContract.SUBJECTS_URI, biology), "name"))
        // With 100 as the argument, Biology (100 pages) is excluded and Maths (80 pages) remains.
        assertEquals(listOf("Maths"), column(StudyMateContract.SUBJECTS_URI, "name", "totalPages < ?", "100"))
    }

    @Test
    fun refusesOtherSelectionsAndSwitchedOffTables() {
        // Adding an OR clause makes the selection unacceptable, even though its argument count
        // fits.
        assertThrows(IllegalArgumentException::class.java) { column(StudyMateContract.SUBJECTS_URI, "name", "1 = 1 OR name = ?", "x") }
        // A projection that calls a function instead of naming a column is refused.
        assertThrows(IllegalArgumentException::class.java) { column(StudyMateContract.SUBJECTS_URI, "sqlite_version()") }
        ProviderAccessSettings.setEnabled(app, "chapters", false)
        assertThrows(SecurityException::class.java) { column(StudyMateContract.CHAPTERS_URI, "title") }
        // Turning off chapters leaves subjects answering, with both rows.
        assertEquals(2, column(StudyMateContract.SUBJECTS_URI, "name").size)
        // The ENABLED key turns off every table at once.
        ProviderAccessSettings.setEnabled(app, ProviderAccessSettings.ENABLED, false)
        assertThrows(SecurityException::class.java) { column(StudyMateContract.SUBJECTS_URI, "name") }
    }
}
