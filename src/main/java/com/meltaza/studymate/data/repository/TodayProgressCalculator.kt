package com.meltaza.studymate.data.repository

import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.TodayProgress
import com.meltaza.studymate.domain.model.UserSettings

/**
 * Pure calculator that projects a list of today's sessions and a UserSettings snapshot into
 * a TodayProgress value.
 */
internal class TodayProgressCalculator {

    /**
     * Goals are copied from settings unclamped, so pagesCompleted may exceed pagesGoal. An empty
     * list yields zero pages, minutes and sessions.
     */
    operator fun invoke(sessions: List<StudySession>, settings: UserSettings): TodayProgress {
        val pagesDone = sessions.sumOf { it.pagesRead }
        val minutesDone = sessions.sumOf { it.durationMinutes }
        return TodayProgress(
            pagesStudied = pagesDone,
            pageGoal = settings.dailyPageGoal,
            sessionCount = sessions.size,
            durationMinutes = minutesDone,
            timeGoalMinutes = settings.dailyMinutesGoal
        )
    }
}
