package com.meltaza.studymate.platform

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.StreakInfo
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.TodayProgress
import com.meltaza.studymate.domain.model.UserSettings
import com.meltaza.studymate.domain.repository.StudyRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf

private fun unused(): StudyRepository = Proxy.newProxyInstance(
    StudyRepository::class.java.classLoader, arrayOf(StudyRepository::class.java),
) { _, m, _ -> throw UnsupportedOperationException(m.name) } as StudyRepository

class FakeRepository : StudyRepository by unused() {
    val subjects = MutableStateFlow(listOf<Subject>())
    val chapters = MutableStateFlow(listOf<Chapter>())
    val cards = MutableStateFlow(listOf<Flashcard>())
    val settings = MutableStateFlow(UserSettings())
    var progress = TodayProgress()
    var streak = StreakInfo()
    var sessions = listOf<StudySession>()
    val distractions = mutableListOf<String>()
    override fun getAllSubjects() = subjects
    override fun getSubjectById(subjectId: Long) = flowOf(subjects.value.find { it.id == subjectId })
    override fun getChaptersForSubject(subjectId: Long) = flowOf(chapters.value.filter { it.subjectId == subjectId })
    override fun getDueCards() = cards
    override fun getUserSettings() = settings
    override fun getTodayProgress() = flowOf(progress)
    override val streakInfo get() = flowOf(streak)
    override fun getTodaySessions() = flowOf(sessions)
    override suspend fun recordDistraction(packageName: String) { distractions += packageName }
}
