/*
 * Defines reusable composable slot lambdas (icons, labels and button content) and two preview
 * layouts for the focus screen. Each val is created once, when the object is first initialized, so
 * callers that pass one as a slot argument reuse the same instance. The vals with a RowScope
 * receiver fit slots that expect row content, such as button content. The preview lambdas build
 * the setup and Pomodoro pieces from fixed sample values and no-op callbacks.
 */
package com.meltaza.studymate.presentation.focus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.TodayProgress
import com.meltaza.studymate.ui.theme.Ink

/**
 * Composable lambdas shared by FocusSessionComponents.kt and its previews.
 */
object FocusSessionSlots {
    /**
     * This lambda has the same content as PageTimerEndedAtPageLabel. Each call site keeps its own
     * instance.
     */
    internal val EndedAtPageLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.focus_ended_at_page_label))
    }

    /**
     * Both icons take their content descriptions from string resources so screen readers announce
     * the action, and both are tinted Ink.
     */
    internal val ResetIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, stringResource(R.string.cd_reset), tint = Ink)
    }

    internal val SkipIcon: @Composable () -> Unit = {
        Icon(Icons.Default.SkipNext, stringResource(R.string.cd_skip), tint = Ink)
    }

    internal val PageTimerEndedAtPageLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.focus_ended_at_page_label))
    }

    /**
     * The RowScope receiver lets this lambda be passed straight into a slot typed as row content;
     * the body itself does not use the scope.
     */
    internal val CancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    internal val SetupPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The sample pieces are stacked in screen order, with a 20.dp gap between them from
            // spacedBy.
            FocusHomeHeader()
            // Positions 1 and 4 keep their default values
            TodayFocusSummary(
                TodayProgress(
                    24,
                    sessionCount = 2,
                    timeGoalMinutes = 45
                )
            )
            // Passes one subject and no chapters, with 1L matching that subject's id and null in
            // the following position; the empty lambdas ignore every callback.
            SubjectChapterRow(
                listOf(
                    Subject(
                        1L,
                        "Biology",
                        "The living world",
                        totalPages = 240
                    )
                ),
                emptyList<Chapter>(),
                1L,
                null,
                "Thu, Sep 24",
                {},
                {},
                {},
                true
            )
            StudyModeCards(StudyMode.STOPWATCH, {})
            // StudyModeCards and StudyHeroSection both receive STOPWATCH, so the preview shows a
            // consistent mode selection.
            StudyHeroSection(
                StudyMode.STOPWATCH,
                "24",
                25,
                5,
                PomodoroPreset.CLASSIC,
                {},
                { _, _ -> },
                {}
            )
        }
    }

    internal val PomodoroPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            // A fixed FOCUS-phase sample with four no-op callbacks, so taps in the preview change
            // nothing.
            PomodoroActiveContent(
                PomodoroPhase.FOCUS,
                1080,
                1500,
                1,
                4,
                false,
                {},
                {},
                {},
                {}
            )
        }
    }

    /**
     * The icon has a null contentDescription because the Text beside it already carries the label;
     * the Spacer puts an 8.dp gap between them.
     */
    internal val AddPageContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.focus_page_button), fontWeight = FontWeight.Bold)
    }

    internal val LogProgressLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.focus_log_progress), color = Ink)
    }
}
