/*
 * Defines the single data contract the app uses for subjects, chapters, sessions, flashcards,
 * revisions, challenges, exams, settings, analytics and gamification. Reads are Flow values,
 * either properties or functions taking an id, and deliver nothing until collected. Every write,
 * bulk or maintenance operation is a suspend function, so it must be called from a coroutine.
 */
package com.meltaza.studymate.domain.repository

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.DayStudyData
import com.meltaza.studymate.domain.model.DeckSummary
import com.meltaza.studymate.domain.model.Exam
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.FocusInsight
import com.meltaza.studymate.domain.model.GamificationProfile
import com.meltaza.studymate.domain.model.HeatmapDay
import com.meltaza.studymate.domain.model.PacePrediction
import com.meltaza.studymate.domain.model.PerformanceStats
import com.meltaza.studymate.domain.model.RetentionStat
import com.meltaza.studymate.domain.model.ReviewGrade
import com.meltaza.studymate.domain.model.RevisionItem
import com.meltaza.studymate.domain.model.StreakInfo
import com.meltaza.studymate.domain.model.StudyChallenge
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.SubjectDistribution
import com.meltaza.studymate.domain.model.TimeOfDayInsight
import com.meltaza.studymate.domain.model.TodayProgress
import com.meltaza.studymate.domain.model.UserSettings
import kotlinx.coroutines.flow.Flow

interface StudyRepository {
    fun getTodayProgress(): Flow<TodayProgress>
    val streakInfo: Flow<StreakInfo>
    val weeklyStudyData: Flow<List<DayStudyData>>
    fun getPendingRevisions(): Flow<List<RevisionItem>>
    val subjectDistributions: Flow<List<SubjectDistribution>>
    /**
     * The nullable element type means a collector can receive null instead of a Subject and must
     * handle that case.
     */
    fun getSubjectById(subjectId: Long): Flow<Subject?>
    suspend fun completeRevision(revisionId: Long)
    fun getAllSubjects(): Flow<List<Subject>>
    
    fun getAllSessions(): Flow<List<StudySession>>
    fun getTodaySessions(): Flow<List<StudySession>>
    fun getUserSettings(): Flow<UserSettings>
    
    /**
     * As with getSubjectById, the element type is nullable, so a subject can yield null rather
     * than a DeckSummary.
     */
    fun getDeckSummaryForSubject(subjectId: Long): Flow<DeckSummary?>

    // Chapters
    fun getChaptersForSubject(subjectId: Long): Flow<List<Chapter>>
    suspend fun insertChapter(chapter: Chapter): Long
    suspend fun updateChapter(chapter: Chapter)
    suspend fun deleteChapter(chapterId: Long)
    /**
     * Callers pass the chapter title and subject name alongside both ids, so the strings they
     * supply should belong to those same ids.
     */
    suspend fun scheduleRevisionsForChapter(
        chapterId: Long,
        subjectId: Long,
        chapterTitle: String,
        subjectName: String
    )

    suspend fun insertSubject(subject: Subject): Long
    /**
     * Takes the subject and its whole chapter list in one suspend call and returns one Long,
     * instead of an insertSubject call followed by separate insertChapter calls.
     */
    suspend fun createSubjectWithChapters(subject: Subject, chapters: List<Chapter>): Long
    suspend fun updateSubject(subject: Subject)
    suspend fun deleteSubject(subjectId: Long)
    
    // Revisions & Flashcards
    val allRevisions: Flow<List<RevisionItem>>
    fun getAllCards(): Flow<List<Flashcard>>
    val allChallenges: Flow<List<StudyChallenge>>
    fun getDueCards(): Flow<List<Flashcard>>
    fun getDueCardCount(): Flow<Int>
    fun getDueCardsForSubject(subjectId: Long): Flow<List<Flashcard>>
    fun getDueCardsForChapter(chapterId: Long): Flow<List<Flashcard>>
    fun getCardsForSubject(subjectId: Long): Flow<List<Flashcard>>
    
    suspend fun insertCard(card: Flashcard): Long
    /**
     * Returns a List<Long> for the batch, where insertCard returns a single Long.
     */
    suspend fun insertCards(cards: List<Flashcard>): List<Long>
    suspend fun updateCard(card: Flashcard)
    suspend fun deleteCard(cardId: Long)
    /**
     * Takes the full Flashcard plus a ReviewGrade rather than an id, so the card passed in is the
     * one the caller currently holds.
     */
    suspend fun reviewCard(card: Flashcard, grade: ReviewGrade)

    suspend fun insertSession(session: StudySession): Long
    suspend fun updateSession(session: StudySession)
    suspend fun deleteSession(sessionId: Long)
    
    /**
     * Only a whole UserSettings can be written, so to change one field a caller takes the current
     * value from getUserSettings, copies it with that field changed and passes the result.
     */
    suspend fun updateUserSettings(settings: UserSettings)

    // Analytics
    val performanceStats: Flow<PerformanceStats>
    val focusInsight: Flow<FocusInsight>
    val heatmapData: Flow<List<HeatmapDay>>
    val pacePredictions: Flow<List<PacePrediction>>
    fun getSessionsForSubject(subjectId: Long): Flow<List<StudySession>>
    val timeOfDayInsight: Flow<TimeOfDayInsight>
    val retentionStats: Flow<List<RetentionStat>>
    
    // Gamification
    val gamificationProfile: Flow<GamificationProfile>
    /**
     * The package name is a String, the same type as the entries in UserSettings.blockedApps.
     */
    suspend fun recordDistraction(packageName: String)
    suspend fun exportDataAsJson(): String
    /**
     * The Boolean is the only outcome import gives, with no message explaining a false result.
     */
    suspend fun importDataFromJson(json: String): Boolean
    suspend fun resetDatabase()

    // Exams
    fun getAllExams(): Flow<List<Exam>>
    suspend fun insertExam(exam: Exam): Long
    suspend fun deleteExam(examId: Long)

    // Seed demo data
    suspend fun seedDemoData()
}
