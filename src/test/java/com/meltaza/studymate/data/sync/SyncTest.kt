/*
 * Simulates two installs of the app that sync through one Firestore store under a shared user id.
 * Each Device has its own in-memory Room database, repository, prefixed prefs and SyncEngine.
 * Order matters: the writing device syncs first to push its changes, then the reading device syncs
 * to pull them. The tests check that records and deletions travel between devices, that identical
 * subjects merge into one, that revisions wait for their chapter's sync id, and what SyncManager
 * reports before and after syncing.
 */
package com.meltaza.studymate.data.sync

import org.koin.core.context.stopKoin
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.meltaza.studymate.data.auth.FirebaseAuthRepository
import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.data.local.entity.ChapterEntity
import com.meltaza.studymate.data.repository.StudyRepositoryImpl
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Exam
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.SyncStage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The uid is unique to each test instance, so pulls see only this test's cloud data; otherwise
     * single() below would fail on leftovers.
     */
    private val uid = "u${System.nanoTime()}"

    /** One install of the app: its own database and prefs, the one shared cloud store. */
    private inner class Device(name: String) {
        /**
         * An in-memory database means each Device starts empty and leaves nothing behind.
         */
        val db = Room.inMemoryDatabaseBuilder(context, StudyMateDatabase::class.java).build()
        val repo = StudyRepositoryImpl(database = db, context = context, syncTracker = SyncTracker(db))
        /**
         * Prefixing each file name with the device name keeps the two devices from sharing
         * SharedPreferences in one process. For example, Device("a") asking for a file named prefs
         * opens a-prefs.
         */
        val prefs = SyncPrefs(object : ContextWrapper(context) {
            override fun getSharedPreferences(file: String, mode: Int) = super.getSharedPreferences("$name-$file", mode)
        })
        val engine = SyncEngine(db, FirebaseFirestore.getInstance(), prefs)
        /**
         * getOrThrow turns a failed sync into a test failure that carries the engine's exception.
         */
        suspend fun sync() = engine.sync(uid).getOrThrow()
    }

    @Test
    fun whatOneDeviceWritesReachesTheOther() = runBlocking(Dispatchers.IO) {
        val a = Device("a")
        val b = Device("b")
        // subjectId = 0 in the chapter is a placeholder; finding the chapter under the returned id
        // below shows that the repository fills in the real id.
        val subjectId = a.repo.createSubjectWithChapters(
            Subject(name = "Biology", bookTitle = "Cells", totalPages = 200),
            listOf(Chapter(subjectId = 0, chapterNumber = 1, title = "Membranes", startPage = 1, endPage = 40)),
        )
        val chapter = a.repo.getChaptersForSubject(subjectId).first().single()
        a.repo.scheduleRevisionsForChapter(chapter.id, subjectId, chapter.title, "Biology")
        // Pages 1 to 12 count as 12 pages read, the value checked on device b.
        a.repo.insertSession(StudySession(subjectId = subjectId, chapterId = chapter.id, startPage = 1, endPage = 12, durationMinutes = 30))
        a.repo.insertExam(Exam(subjectId = subjectId, subjectName = "Biology", examTitle = "Midterm", examDateMillis = 2_000_000_000_000))
        val cardId = a.repo.insertCard(Flashcard(subjectId = subjectId, chapterId = chapter.id, question = "Q", answer = "A"))
        // This second card has no chapter, so sync has to carry cards both with and without a
        // chapter link.
        a.repo.insertCard(Flashcard(subjectId = subjectId, question = "Q2", answer = "A2"))
        a.repo.updateUserSettings(a.repo.getUserSettings().first().copy(userName = "Ada", dailyPageGoal = 42))
        // Device a pushes first, then device b pulls.
        a.sync()
        b.sync()

        val subject = b.repo.getAllSubjects().first().single()
        assertEquals("Cells", subject.bookTitle)
        val bChapter = b.repo.getChaptersForSubject(subject.id).first().single()
        assertEquals("Membranes", bChapter.title)
        assertEquals(listOf(12), b.repo.getAllSessions().first().map { it.pagesRead })
        assertEquals(listOf("Midterm"), b.repo.getAllExams().first().map { it.examTitle })
        // Local ids can differ between devices, so revisions are compared by count and must point
        // at b's own id for the chapter.
        assertEquals(a.repo.allRevisions.first().size, b.repo.allRevisions.first().count { it.chapterId == bChapter.id })
        assertEquals(setOf("Q", "Q2"), b.repo.getAllCards().first().map { it.question }.toSet())
        assertEquals("Ada" to 42, b.repo.getUserSettings().first().let { it.userName to it.dailyPageGoal })

        a.repo.deleteCard(cardId)
        a.sync()
        b.sync()
        assertEquals(listOf("Q2"), b.repo.getAllCards().first().map { it.question })
        // Deleting the subject on b, then syncing b and then a, must leave a with no subjects,
        // cards, exams or revisions.
        b.repo.deleteSubject(subject.id)
        b.sync()
        a.sync()
        assertEquals(0, a.repo.getAllSubjects().first().size + a.repo.getAllCards().first().size + a.repo.getAllExams().first().size + a.repo.allRevisions.first().size)
    }

    @Test
    fun theSameSubjectMadeOnTwoDevicesEndsAsOne() = runBlocking(Dispatchers.IO) {
        val a = Device("a")
        val b = Device("b")
        for (d in listOf(a, b)) {
            // Both devices create the same subject, including createdAt, so the two copies are
            // identical.
            d.repo.createSubjectWithChapters(
                Subject(name = "Physics", bookTitle = "Waves", totalPages = 90, createdAt = 1_700_000_000_000),
                listOf(Chapter(subjectId = 0, chapterNumber = 1, title = "Sound", startPage = 1, endPage = 30)),
            )
        }
        a.sync()
        b.sync()
        // Device a syncs again to pull whatever b's sync left in the cloud; after that, each side
        // must have one subject with one chapter.
        a.sync()
        for (d in listOf(a, b)) {
            val subject = d.repo.getAllSubjects().first().single()
            assertEquals(1, d.repo.getChaptersForSubject(subject.id).first().size)
        }
    }

    @Test
    fun aRevisionWaitsUntilItsChapterHasASyncId() = runBlocking(Dispatchers.IO) {
        val a = Device("a")
        val subjectId = a.repo.insertSubject(Subject(name = "Biology", bookTitle = "Cells", totalPages = 200))
        // Written past the repository, so the chapter has no sync_meta row.
        val chapterId = a.db.chapterDao().insertChapter(ChapterEntity(subjectId = subjectId, chapterNumber = 1, title = "Membranes", startPage = 1, endPage = 40))
        // The revisions point at a chapter that has no sync_meta row.
        a.repo.scheduleRevisionsForChapter(chapterId, subjectId, "Membranes", "Biology")
        a.sync()
        // After a sync that doesn't fail, every revision is still dirty: none was pushed while its
        // chapter lacks a sync id.
        assertEquals(a.repo.allRevisions.first().size, a.db.syncMetaDao().dirtyOf("revision").size)
    }

    @Test
    fun syncStateReportsPendingChangesAndTheLastSyncTime() = runBlocking(Dispatchers.IO) {
        // WorkManager can be initialized only once per process, so it is set up only when nothing
        // else has done it.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Gives the active network the internet and validated capabilities, so the device appears
        // online.
        shadowOf(cm).setNetworkCapabilities(
            cm!!.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            },
        )
        val auth = FirebaseAuthRepository(context)
        // Signs up a fresh account so that SyncManager has a signed-in user.
        auth.signUp("sync${System.nanoTime()}@example.com", "secret1")
        val a = Device("a")
        val manager = SyncManager(context, auth, a.db, a.engine, a.prefs)
        a.repo.insertSubject(Subject(name = "Chemistry", bookTitle = "Atoms", totalPages = 50))

        // The timeout makes a state that never arrives fail the test instead of hanging it.
        withTimeout(10_000) {
            // The single inserted subject is one pending change, made before any sync, so
            // lastSyncedAtMillis is still 0.
            assertEquals(0L, manager.syncState.first { it.pendingChanges == 1 }.lastSyncedAtMillis)
            manager.syncNow()
            val synced = manager.syncState.first { it.stage == SyncStage.IDLE && it.pendingChanges == 0 }
            assertTrue(synced.lastSyncedAtMillis > 0)
        }
    }

    @After
    fun signOut() {
        stopKoin()
        // testSyncStateReportsPendingChangesAndTheLastSyncTime signs up a user, so signing out
        // here keeps that user out of the next test.
        FirebaseAuth.getInstance().signOut()
    }
}
