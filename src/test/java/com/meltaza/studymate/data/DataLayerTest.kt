package com.meltaza.studymate.data

import android.app.Application
import com.meltaza.studymate.StudyMateApp
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.data.local.entity.ChallengeEntity
import com.meltaza.studymate.data.local.entity.ChapterEntity
import com.meltaza.studymate.data.local.entity.ExamEntity
import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Exam
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.ReviewGrade
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = StudyMateApp::class)
class DataLayerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: StudyMateDatabase
    private lateinit var repo: StudyRepository
    private val day = TimeUnit.DAYS.toMillis(1)

    /** The same builder call as di/AppModule.kt's, for the upgrade test that runs without the app. */
    private fun open() = Room.databaseBuilder(app, StudyMateDatabase::class.java, "study_mate_db")
        .addMigrations(StudyMateDatabase.MIGRATION_6_7, StudyMateDatabase.MIGRATION_7_8, StudyMateDatabase.MIGRATION_8_9)
        .fallbackToDestructiveMigration()
        .build()

    /** The app's own Koin graph; the app seeds its default challenges at start, so wait for them. */
    @Before fun setUp() {
        val koin = GlobalContext.getOrNull() ?: return
        db = koin.get()
        repo = koin.get()
        io { withTimeout(10_000) { db.challengeDao().getAllChallenges().first { it.isNotEmpty() } } }
    }

    @After fun tearDown() = stopKoin()

    private fun io(block: suspend () -> Unit) = runBlocking(Dispatchers.IO) { block() }

    private suspend fun meta(type: String, id: Long) = db.syncMetaDao().find(type, id)

    @Test fun defaultChallengesSeededAndDaosWriteReadUpdateAndDelete() = io {
        assertEquals(listOf("STREAK" to 21, "HOURS" to 50, "PAGES" to 1500),
            db.challengeDao().getAllChallenges().first().map { it.targetType to it.targetValue })
        db.challengeDao().deleteAllChallenges()
        val subjects = db.subjectDao()
        val sid = subjects.insertSubject(SubjectEntity(name = "Math", bookTitle = "Algebra", totalPages = 200))
        assertEquals(1, subjects.updateSubjectProgress(sid, 40, false))
        subjects.updateSubject(subjects.getSubjectByIdSync(sid)!!.copy(name = "Maths"))
        assertEquals(listOf("Maths" to 40), subjects.getAllSubjects().first().map { it.name to it.currentPage })

        val chapters = db.chapterDao()
        val ids = chapters.insertChapters(listOf(ChapterEntity(subjectId = sid, chapterNumber = 2, title = "B", startPage = 11, endPage = 20),
            ChapterEntity(subjectId = sid, chapterNumber = 1, title = "A", startPage = 1, endPage = 10)))
        assertEquals(listOf("B", "A"), chapters.getChaptersForSubject(sid).first().map { it.title }) // creation order
        assertEquals(1, chapters.updateChapterProgress(ids[1], 10, true))
        assertTrue(chapters.getChapterById(ids[1])!!.isCompleted)
        assertEquals(1, chapters.deleteChapter(ids[0]))
        assertEquals(listOf(ids[1]), chapters.getChapterIdsForSubject(sid))

        val exams = db.examDao()
        val late = exams.insertExam(ExamEntity(subjectId = sid, subjectName = "Maths", examTitle = "Final", examDateMillis = 2 * day))
        exams.insertExam(ExamEntity(subjectId = sid, subjectName = "Maths", examTitle = "Mid", examDateMillis = day))
        exams.updateExam(exams.getExamByIdSync(late)!!.copy(targetGrade = "B"))
        assertEquals(listOf("Mid" to "A+", "Final" to "B"), exams.getAllExams().first().map { it.examTitle to it.targetGrade })
        exams.deleteExam(late)
        assertEquals(1, exams.getExamsForSubject(sid).first().size)

        val challenges = db.challengeDao()
        val cid = challenges.insertChallenge(ChallengeEntity(title = "C", description = "", targetType = "PAGES", targetValue = 5, currentValue = 0))
        challenges.insertAll(listOf(ChallengeEntity(id = cid, title = "C2", description = "", targetType = "HOURS", targetValue = 5, currentValue = 1),
            ChallengeEntity(title = "D", description = "", targetType = "STREAK", targetValue = 3, currentValue = 0)))
        challenges.updateChallenge(challenges.getAllChallenges().first().last().copy(isCompleted = true))
        assertEquals(listOf("D" to false, "C2" to true), challenges.getAllChallenges().first().map { it.title to it.isCompleted })
        challenges.deleteChallenge(cid)
        assertEquals(1, challenges.getAllChallenges().first().size)

        assertEquals(1, subjects.deleteSubject(sid)) // chapters cascade
        assertTrue(chapters.getChaptersForSubjectSync(sid).isEmpty())
    }

    @Config(application = Application::class)
    @Test fun upgradeFromVersion8KeepsData() = io {
        db = open()
        db.subjectDao().insertSubject(SubjectEntity(name = "Kept", bookTitle = "B", totalPages = 10))
        db.openHelper.writableDatabase.run {
            execSQL("DROP TABLE distraction_events")
            execSQL("ALTER TABLE flashcards DROP COLUMN totalReviews")
            version = 8
        }
        db.close()
        db = open()
        assertEquals(listOf("Kept"), db.subjectDao().getAllSubjectsSync().map { it.name })
        assertEquals(0, db.distractionDao().countBetween(0, Long.MAX_VALUE).first())
    }

    /** Two logged sessions move the subject, the chapter, today's progress, the streak and every stat. */
    @Test fun loggingSessionsMovesProgressStreakAndStats() = io {
        val now = System.currentTimeMillis()
        val sid = repo.createSubjectWithChapters(Subject(name = "Bio", bookTitle = "Cells", totalPages = 100),
            listOf(Chapter(subjectId = 0, chapterNumber = 1, title = "One", startPage = 1, endPage = 50),
                Chapter(subjectId = 0, chapterNumber = 2, title = "Two", startPage = 51, endPage = 100)))
        val (ch1, ch2) = repo.getChaptersForSubject(sid).first()
        db.challengeDao().insertAll(listOf(ChallengeEntity(title = "P", description = "", targetType = "PAGES", targetValue = 40,
            currentValue = 0, startDateMillis = now - 3 * day)))
        repo.insertSession(StudySession(subjectId = sid, chapterId = ch1.id, startPage = 1, endPage = 20, durationMinutes = 40, dateMillis = now - day))
        assertEquals(20, repo.getSubjectById(sid).first()!!.currentPage)
        assertTrue(repo.getPendingRevisions().first().isEmpty())
        val s2 = repo.insertSession(StudySession(subjectId = sid, chapterId = ch1.id, startPage = 21, endPage = 50, durationMinutes = 20, dateMillis = now))

        assertEquals(50, repo.getSubjectById(sid).first()!!.currentPage)
        val chapters = repo.getChaptersForSubject(sid).first()
        assertEquals(listOf(true, false), chapters.map { it.isCompleted })
        assertEquals(listOf(1, 3, 7, 14, 30), repo.getPendingRevisions().first().map { it.intervalDay })
        val today = repo.getTodayProgress().first()
        assertEquals(listOf(30, 1, 20), listOf(today.pagesStudied, today.sessionCount, today.durationMinutes))
        assertEquals(listOf(s2), repo.getTodaySessions().first().map { it.id })
        assertEquals(listOf("Bio", "Bio"), repo.getAllSessions().first().map { it.subjectName })
        val streak = repo.streakInfo.first()
        assertEquals(listOf(2, 2), listOf(streak.currentStreakDays, streak.longestStreakDays))
        assertTrue(streak.isStudiedToday)
        val stats = repo.performanceStats.first()
        assertEquals(listOf(50, 60, 2), listOf(stats.totalPagesAllTime, stats.totalStudyMinutesAllTime, stats.totalSessionsAllTime))
        assertEquals("Bio", stats.mostStudiedSubjectName)
        assertEquals(listOf(20, 30), repo.weeklyStudyData.first().takeLast(2).map { it.pages })
        assertEquals(1f, repo.subjectDistributions.first().single().percentage)
        assertEquals(listOf(3, 4), repo.heatmapData.first().takeLast(2).map { it.intensityLevel })
        val pace = repo.pacePredictions.first().single()
        assertEquals(50 to 50f / 14, pace.pagesRemaining to pace.pagesPerDay)
        assertEquals(2, repo.timeOfDayInsight.first().hours.sumOf { it.sessions })
        val challenge = repo.allChallenges.first().first { it.title == "P" }
        assertEquals(50 to true, challenge.currentValue to challenge.isCompleted)
        // 50 pages + 60 minutes + the completed challenge (500) + the first-session badge (100)
        assertEquals(710, repo.gamificationProfile.first().totalXp)
        for ((type, id) in listOf("subject" to sid, "chapter" to ch1.id, "chapter" to ch2.id, "session" to s2))
            assertTrue(type, meta(type, id)!!.isDirty)

        val revision = repo.getPendingRevisions().first().first()
        repo.completeRevision(revision.id)
        assertEquals(4, repo.getPendingRevisions().first().size)
        assertEquals(5, repo.allRevisions.first().size)
        repo.deleteSession(s2)
        assertTrue(meta("session", s2)!!.isDeleted)
        repo.insertExam(Exam(subjectId = sid, subjectName = "Bio", examTitle = "Final", examDateMillis = now + 10 * day))
        assertEquals(50, repo.getAllExams().first().single().remainingPages)
        repo.deleteSubject(sid)
        assertTrue(meta("subject", sid)!!.isDeleted && meta("chapter", ch1.id)!!.isDeleted && meta("revision", revision.id)!!.isDeleted)
        assertTrue(repo.getAllExams().first().isEmpty() && repo.allRevisions.first().isEmpty())
        assertNull(repo.getSubjectById(sid).first())
    }

    @Test fun cardsSettingsAndDistractions() = io {
        val sid = repo.insertSubject(Subject(name = "Lang", bookTitle = "Words", totalPages = 10))
        val ids = repo.insertCards(listOf(Flashcard(subjectId = sid, question = "q1", answer = "a1"),
            Flashcard(subjectId = sid, question = "q2", answer = "a2")))
        assertEquals(2, repo.getDueCardCount().first())
        repo.reviewCard(repo.getDueCards().first().first { it.id == ids[0] }, ReviewGrade.GOOD)
        assertEquals(listOf(ids[1]), repo.getDueCardsForSubject(sid).first().map { it.id })
        assertEquals(1, repo.getDeckSummaryForSubject(sid).first()!!.dueCards)
        assertEquals(1, repo.retentionStats.first().single().totalReviews)
        repo.deleteCard(ids[1])
        assertEquals(listOf("q1"), repo.getAllCards().first().map { it.question })
        assertTrue(meta("flashcard", ids[1])!!.isDeleted)

        assertFalse(repo.getUserSettings().first().hasCompletedOnboarding)
        repo.updateUserSettings(repo.getUserSettings().first().copy(userName = "Ada", dailyPageGoal = 7))
        assertEquals("Ada" to 7, repo.getUserSettings().first().let { it.userName to it.dailyPageGoal })
        assertTrue(meta("settings", 1)!!.isDirty)

        repeat(2) { repo.recordDistraction("com.video") }
        repo.recordDistraction("com.chat")
        val focus = repo.focusInsight.first()
        assertEquals(listOf(3, 3, 0), listOf(focus.today, focus.thisWeek, focus.lastWeek))
        assertEquals("com.video", focus.worstApp)
    }

    @Test fun exportImportRoundTripAndBadInput() = io {
        repo.seedDemoData()
        repo.updateUserSettings(repo.getUserSettings().first().copy(userName = "Ada"))
        val json = repo.exportDataAsJson()
        val before = repo.getAllSessions().first()
        val chapters = repo.getAllSubjects().first().map { repo.getChaptersForSubject(it.id).first() }

        for (bad in listOf("not json", "{}", "null", """{"subjects":[{"id":1}]}""")) assertFalse(bad, repo.importDataFromJson(bad))
        assertEquals(before, repo.getAllSessions().first()) // a failed import leaves the data alone

        repo.resetDatabase()
        assertTrue(repo.getAllSubjects().first().isEmpty() && repo.getAllSessions().first().isEmpty())
        repo.updateUserSettings(repo.getUserSettings().first().copy(userName = "Other"))
        assertTrue(repo.importDataFromJson(json))
        assertEquals(before, repo.getAllSessions().first())
        assertEquals(chapters, repo.getAllSubjects().first().map { repo.getChaptersForSubject(it.id).first() })
        assertEquals(5, repo.getPendingRevisions().first().size) // demo chapter 1 completed
        assertEquals("Ada", repo.getUserSettings().first().userName)
        assertFalse(meta("subject", before.first().subjectId)!!.isDeleted)
    }
}
