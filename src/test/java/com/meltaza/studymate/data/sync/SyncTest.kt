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
    private val uid = "u${System.nanoTime()}"

    /** One install of the app: its own database and prefs, the one shared cloud store. */
    private inner class Device(name: String) {
        val db = Room.inMemoryDatabaseBuilder(context, StudyMateDatabase::class.java).build()
        val repo = StudyRepositoryImpl(database = db, context = context, syncTracker = SyncTracker(db))
        val prefs = SyncPrefs(object : ContextWrapper(context) {
            override fun getSharedPreferences(file: String, mode: Int) = super.getSharedPreferences("$name-$file", mode)
        })
        val engine = SyncEngine(db, FirebaseFirestore.getInstance(), prefs)
        suspend fun sync() = engine.sync(uid).getOrThrow()
    }


    @Test
    fun theSameSubjectMadeOnTwoDevicesEndsAsOne() = runBlocking(Dispatchers.IO) {
        val a = Device("a")
        val b = Device("b")
        for (d in listOf(a, b)) {
            d.repo.createSubjectWithChapters(
                Subject(name = "Physics", bookTitle = "Waves", totalPages = 90, createdAt = 1_700_000_000_000),
                listOf(Chapter(subjectId = 0, chapterNumber = 1, title = "Sound", startPage = 1, endPage = 30)),
            )
        }
        a.sync()
        b.sync()
        a.sync()
        for (d in listOf(a, b)) {
            val subject = d.repo.getAllSubjects().first().single()
            assertEquals(1, d.repo.getChaptersForSubject(subject.id).first().size)
        }
    }


    @After
    fun signOut() {
        stopKoin()
        FirebaseAuth.getInstance().signOut()
    }
}
