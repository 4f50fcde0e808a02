/*
 * Supplies the building blocks of the Focus tab: a header, a summary card, the
 * subject/chapter/date chips, the mode cards, the per-mode set-up, the running Pomodoro panel and
 * the shared clock formatter. None of them holds study data. Each draws from its parameters and
 * reports taps through callbacks, so FocusScreen and its view model own every choice. The only
 * local state is which chip list is open and the custom Pomodoro text. Both use remember and are
 * lost when the component leaves composition.
 */
package com.meltaza.studymate.presentation.focus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.TodayProgress
import com.meltaza.studymate.presentation.common.rememberStudyHaptics
import com.meltaza.studymate.ui.theme.Lime

/** A selectable chip used for subjects, chapters, presets and the date. */
@Composable
fun MaterialChoice(label: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // A thin FilterChip wrapper; a disabled chip ignores taps, which is how an active session
    // locks the choices.
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, enabled = enabled)
}

@Composable
fun FocusHomeHeader() {
    Column {
        Text(stringResource(R.string.focus_title), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.focus_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun TodayFocusSummary(progress: TodayProgress) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The plural form is chosen by session count. The format gets pages studied, session
            // count and formatted duration, in that order.
            Text(pluralStringResource(R.plurals.focus_today_fmt, progress.sessionCount, progress.pagesStudied, progress.sessionCount, progress.durationFormatted),
                fontWeight = FontWeight.SemiBold)
            // The indicator reads pageProgressRatio through a lambda, the Material 3 form that
            // defers reading the value until the indicator draws.
            LinearProgressIndicator(progress = { progress.pageProgressRatio }, modifier = Modifier.fillMaxWidth())
            // The goal line receives the page goal first, then the time goal in minutes.
            Text(stringResource(R.string.focus_today_goal_fmt, progress.pageGoal, progress.timeGoalMinutes),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The selected subject, chapter and date as chips; tapping the subject or chapter chip opens its
 * list, and choosing an item closes it again.
 */
@Composable
fun SubjectChapterRow(
    subjects: List<Subject>,
    chapters: List<Chapter>,
    selectedSubjectId: Long?,
    selectedChapterId: Long?,
    dateLabel: String,
    onSelectSubject: (Long) -> Unit,
    onSelectChapter: (Long) -> Unit,
    onPickDate: () -> Unit,
    enabled: Boolean,
) {
    val haptics = rememberStudyHaptics()
    // Which list is open is plain remembered state, so it resets when the row leaves composition.
    val showSubjects = remember { mutableStateOf(false) }
    val showChapters = remember { mutableStateOf(false) }
    // An id that is null or not in the list falls back to the pick prompts.
    val subject = subjects.firstOrNull { it.id == selectedSubjectId }
    val chapter = chapters.firstOrNull { it.id == selectedChapterId }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MaterialChoice(subject?.name ?: stringResource(R.string.focus_pick_subject), showSubjects.value, enabled) {
                // Opening one list always closes the other, so at most one list shows at a time.
                showSubjects.value = !showSubjects.value
                showChapters.value = false
            }
            // The chapter chip appears only when the chapter list passed in is not empty.
            if (chapters.isNotEmpty()) {
                MaterialChoice(
                    chapter?.let { stringResource(R.string.focus_chapter_chip_fmt, it.chapterNumber, it.title) }
                        ?: stringResource(R.string.focus_pick_chapter),
                    showChapters.value, enabled,
                ) {
                    showChapters.value = !showChapters.value
                    showSubjects.value = false
                }
            }
            // The date chip is never drawn as selected; tapping it only asks the caller to show a
            // picker.
            MaterialChoice(dateLabel, false, enabled, onPickDate)
        }
        if (showSubjects.value) {
            // The list is viewed as List<Any> to suit the key and content-type helpers, and the
            // key lambda casts each entry back to Subject to read its id.
            val items: List<Any> = subjects
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    items.size,
                    key = SubjectListKeyAt({ (it as Subject).id }, items),
                    contentType = SubjectListContentTypeAt(SubjectListDefaultContentType, items),
                ) {
                    // The item-content helper returns a function that is invoked with the
                    // LazyItemScope and the index. The helper receives the open-list state as well
                    // as the selection callback.
                    SubjectListItemContent(items, selectedSubjectId, enabled, haptics, onSelectSubject, showSubjects)(this, it)
                }
            }
        }
        if (showChapters.value) {
            val items: List<Any> = chapters
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The default content type passed in here returns null for any item.
                items(
                    items.size,
                    key = ChapterListKeyAt({ (it as Chapter).id }, items),
                    contentType = ChapterListContentTypeAt(ChapterListDefaultContentType, items),
                ) {
                    ChapterListItemContent(items, selectedChapterId, enabled, haptics, onSelectChapter, showChapters)(this, it)
                }
            }
        }
    }
}

@Composable
fun StudyModeCards(selectedMode: StudyMode, onSelectMode: (StudyMode) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) lays the modes out two per row. With an odd count the last card fills its row
        // alone, because weight 1 takes the whole width.
        StudyMode.entries.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { mode ->
                    val selected = mode == selectedMode
                    Card(
                        onClick = { onSelectMode(mode) },
                        modifier = Modifier.weight(1f),
                        colors = CardDefaults.cardColors(
                            containerColor = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                            contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        ),
                    ) {
                        Text(mode.label, Modifier.padding(16.dp), fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * Set-up for the chosen mode: Pomodoro presets and custom minutes, or the page the reader ended at.
 */
@Composable
fun StudyHeroSection(
    mode: StudyMode,
    endPage: String,
    focusMinutes: Int,
    shortBreakMinutes: Int,
    preset: PomodoroPreset,
    onApplyPreset: (PomodoroPreset) -> Unit,
    onCustomPomodoro: (Int, Int) -> Unit,
    onEndPageChange: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (mode == StudyMode.POMODORO) {
            Text(stringResource(R.string.focus_pomodoro_plan_fmt, focusMinutes, shortBreakMinutes), fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each preset chip is always enabled and is marked selected when it equals the
                // current preset.
                PomodoroPreset.entries.forEach { MaterialChoice(it.label, it == preset, true) { onApplyPreset(it) } }
            }
            if (preset == PomodoroPreset.CUSTOM) {
                // Typed values stay local until Apply and are seeded from the current minutes when
                // the custom row first appears.
                var focus by remember { mutableStateOf(focusMinutes.toString()) }
                var pause by remember { mutableStateOf(shortBreakMinutes.toString()) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(focus, { focus = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.focus_custom_focus)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                    OutlinedTextField(pause, { pause = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.focus_custom_break)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                    // Empty or non-numeric text falls back to the current value. For example,
                    // "abc" in the focus field with 25 current minutes sends 25.
                    Button(onClick = { onCustomPomodoro(focus.toIntOrNull() ?: focusMinutes, pause.toIntOrNull() ?: shortBreakMinutes) }) {
                        Text(stringResource(R.string.focus_custom_apply))
                    }
                }
            }
        } else if (mode != StudyMode.PAGE_BASED) {
            // Stopwatch and chapter-based modes get the end-page field here; page-based mode draws
            // its own in FocusScreen beside a +1 button.
            OutlinedTextField(endPage, onEndPageChange, Modifier.fillMaxWidth(),
                label = FocusSessionSlots.EndedAtPageLabel,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        }
    }
}

/** The running Pomodoro: phase, countdown, cycle and its controls. */
@Composable
fun PomodoroActiveContent(
    phase: PomodoroPhase,
    remainingSeconds: Int,
    targetSeconds: Int,
    completedCycles: Int,
    totalCycles: Int,
    isPaused: Boolean,
    onStartPause: () -> Unit,
    onSkip: () -> Unit,
    onReset: () -> Unit,
    onFinish: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(phase.label, fontWeight = FontWeight.SemiBold)
        // The countdown uses the same formatter as the other timers, so 1500 seconds shows 25:00.
        Text(formatClock(remainingSeconds.toLong()), style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Bold)
        // Progress is the share of the phase already spent: a target of 1500 with 1200 remaining
        // gives 0.2. A zero target shows 0 instead of dividing by zero.
        LinearProgressIndicator(
            progress = { if (targetSeconds > 0) 1f - remainingSeconds.toFloat() / targetSeconds else 0f },
            modifier = Modifier.fillMaxWidth(),
        )
        Text(stringResource(R.string.focus_cycle_fmt, completedCycles, totalCycles), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IconButton(onClick = onReset, content = FocusSessionSlots.ResetIcon)
            // The callback decides between resume and pause; this only picks the label.
            Button(onClick = onStartPause) {
                Text(stringResource(if (isPaused) R.string.focus_resume else R.string.focus_pause))
            }
            IconButton(onClick = onSkip, content = FocusSessionSlots.SkipIcon)
        }
        // Unlike TimerControls, this finish button has no enabled condition.
        Button(onClick = onFinish, colors = ButtonDefaults.buttonColors(containerColor = Lime),
            content = FocusSessionSlots.LogProgressLabel)
    }
}

/** mm:ss, or h:mm:ss from an hour on. */
internal fun formatClock(seconds: Long): String {
    // Hours are whole 3600-second blocks and minutes are what is left divided by 60, so 3725 gives
    // 1:02:05 and 125 gives 02:05.
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}
