/*
 * Lays out the Focus tab from FocusViewModel's state. It shows a header and today's summary, then
 * either an add-subject prompt or the study setup with the controls for the selected mode. Every
 * control calls a view-model method, and the screen redraws from the state that comes back, so
 * timer, dialog and selection flags live in the view model. Locally the screen holds only the
 * date-picker flag and the snackbar host. While hasActiveSession is true, the subject, chapter and
 * date chips are disabled and a cancel button appears.
 */
package com.meltaza.studymate.presentation.focus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.studyContentBottomPadding
import com.meltaza.studymate.ui.theme.Lime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.compose.viewmodel.koinViewModel

/** The Focus tab: pick what to study, run a timer in one of the modes, then log the session. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FocusScreen(onNavigateToAddSubject: () -> Unit, modifier: Modifier = Modifier) {
    val viewModel: FocusViewModel = koinViewModel()
    val state by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    var showDatePicker by remember { mutableStateOf(false) }
    // The strings are read during composition because stringResource cannot be called inside the
    // coroutine that shows the snackbar.
    val savedText = stringResource(R.string.focus_session_saved)
    val undoText = stringResource(R.string.session_undo)
    // Each newly saved session offers an undo; undoLastSession clears it, which ends the effect.
    LaunchedEffect(state.lastSavedSession?.id) {
        // A null key, as when nothing has been saved yet, shows no snackbar.
        if (state.lastSavedSession == null) return@LaunchedEffect
        // showSnackbar suspends until the snackbar is dismissed or its action is tapped; only a
        // tapped undo reaches the view model. A newer saved session changes the key, which cancels
        // this wait and its snackbar.
        if (snackbar.showSnackbar(savedText, undoText, duration = SnackbarDuration.Long) == SnackbarResult.ActionPerformed) {
            viewModel.undoLastSession()
        }
    }

    // The snackbar host gets the same bottom padding as the scroll content, so it sits above that
    // space. The transparent container lets the background behind the screen show.
    Scaffold(modifier = modifier, containerColor = Color.Transparent, snackbarHost = { SnackbarHost(snackbar, Modifier.padding(bottom = studyContentBottomPadding)) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = studyContentBottomPadding),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            FocusHomeHeader()
            TodayFocusSummary(state.todayProgress)
            // With no subjects there is nothing to study, so the setup is replaced by a prompt
            // leading to the add-subject screen.
            if (state.subjects.isEmpty()) {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(stringResource(R.string.focus_no_subjects))
                        Button(onClick = onNavigateToAddSubject) { Text(stringResource(R.string.focus_add_subject)) }
                    }
                }
            } else {
                StudySetup(state, viewModel) { showDatePicker = true }
            }
        }
    }

    // The log dialog opens and closes through the view model's state, not a local flag.
    if (state.isLogDialogOpen) LogSessionDialog(state, viewModel)

    if (showDatePicker) {
        // The picker state is created inside the if block, so it is recreated each time the dialog
        // opens and starts on the currently selected date.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = state.selectedDate.time)
        // Confirming with no date selected just closes the dialog; dismissing leaves the selection
        // unchanged.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    pickerState.selectedDateMillis?.let { viewModel.selectDate(Date(it)) }
                    showDatePicker = false
                }) { Text(stringResource(R.string.focus_ok)) }
            },
        ) { DatePicker(pickerState) }
    }
}

/** Elapsed time with start/pause/resume, reset and "Log progress" (finish). */
@Composable
private fun TimerControls(
    seconds: Long,
    running: Boolean,
    paused: Boolean,
    onStart: () -> Unit,
    onPause: () -> Unit,
    onReset: () -> Unit,
    onFinish: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(formatClock(seconds), style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IconButton(onClick = onReset, content = FocusSessionSlots.ResetIcon)
            // Paused counts as not ticking. The main button pauses only while the timer is
            // actively counting; otherwise it calls onStart, which also serves as resume.
            val ticking = running && !paused
            Button(onClick = if (ticking) onPause else onStart) {
                Text(stringResource(if (ticking) R.string.focus_pause else if (paused) R.string.focus_resume else R.string.focus_start))
            }
            // Logging is allowed only while the caller's running flag is set.
            Button(onClick = onFinish, enabled = running, colors = ButtonDefaults.buttonColors(containerColor = Lime),
                content = FocusSessionSlots.LogProgressLabel)
        }
    }
}

@Composable
private fun LogSessionDialog(state: FocusUiState, viewModel: FocusViewModel) {
    // Tapping outside and Cancel both call closeLogDialog. Saving passes an empty completion
    // callback, and the button is disabled while a save is running, which blocks a second submit.
    AlertDialog(
        onDismissRequest = viewModel::closeLogDialog,
        title = { Text(stringResource(R.string.focus_log_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Text that is not a whole number, including an empty field, becomes 0. The field
                // then redraws from state, so clearing it shows "0" and typing "12a" also leaves
                // 0.
                OutlinedTextField(state.pendingPages.toString(), { viewModel.updatePendingPages(it.toIntOrNull() ?: 0) },
                    label = { Text(stringResource(R.string.focus_pages_label)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                // Minutes follow the same parse rule as pages.
                OutlinedTextField(state.pendingDurationMinutes.toString(), { viewModel.updatePendingDuration(it.toIntOrNull() ?: 0) },
                    label = { Text(stringResource(R.string.focus_minutes_label)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                OutlinedTextField(state.studyNotes, viewModel::updateNotes, label = { Text(stringResource(R.string.log_session_notes_label)) })
                // A save error from the view model appears under the fields in the error colour.
                state.saveError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(onClick = { viewModel.saveStudySession {} }, enabled = !state.isSaving) {
                Text(stringResource(R.string.focus_save_session))
            }
        },
        dismissButton = { TextButton(onClick = viewModel::closeLogDialog) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** Subject, chapter and date, the mode, its set-up and the controls of its timer. */
@Composable
private fun StudySetup(state: FocusUiState, viewModel: FocusViewModel, onPickDate: () -> Unit) {
    // The chips are disabled during an active session, so subject, chapter and date cannot change
    // under a running timer. The date label is formatted on every recomposition with the device
    // locale.
    SubjectChapterRow(
        state.subjects, state.chapters, state.selectedSubjectId, state.selectedChapterId,
        SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(state.selectedDate),
        viewModel::selectSubject, viewModel::selectChapter, onPickDate,
        enabled = !hasActiveSession(state),
    )
    StudyModeCards(state.selectedMode, viewModel::selectMode)
    // The end-page field this section draws is hidden in page-based mode, which shows its own
    // field with a +1 button further down.
    StudyHeroSection(
        state.selectedMode, state.endPage, state.pomodoroFocusMinutes, state.pomodoroShortBreakMinutes,
        state.pomodoroPreset, viewModel::applyPomodoroPreset, viewModel::setCustomPomodoro, viewModel::updateEndPage,
    )
    // Each mode gets its own controls. The stopwatch and the page timer both reuse TimerControls,
    // each with its own elapsed time, flags and view-model methods.
    when (state.selectedMode) {
        StudyMode.STOPWATCH -> TimerControls(
            state.stopwatchElapsedSeconds, state.isStopwatchRunning, state.isStopwatchPaused,
            viewModel::startStopwatch, viewModel::pauseStopwatch, viewModel::resetStopwatch, viewModel::finishStopwatch,
        )
        // The Pomodoro panel appears only once a session is running or paused. While paused, its
        // main button calls startPomodoro to resume; otherwise it pauses.
        StudyMode.POMODORO -> if (state.isPomodoroRunning || state.isPomodoroPaused) {
            PomodoroActiveContent(
                state.pomodoroPhase, state.pomodoroRemainingSeconds, state.pomodoroTargetSeconds,
                state.pomodoroCompletedCycles, state.pomodoroTotalCycles, state.isPomodoroPaused,
                onStartPause = if (state.isPomodoroPaused) viewModel::startPomodoro else viewModel::pausePomodoro,
                onSkip = viewModel::skipPomodoroPhase, onReset = viewModel::resetPomodoro,
                onFinish = viewModel::finishPomodoroSession,
            )
        } else {
            Button(onClick = viewModel::startPomodoro, Modifier.fillMaxWidth()) { Text(stringResource(R.string.focus_start)) }
        }
        StudyMode.PAGE_BASED -> {
            TimerControls(
                state.pageElapsedSeconds, state.isPageTimerRunning, state.isPageTimerPaused,
                viewModel::startPageTimer, viewModel::pausePageTimer, viewModel::resetPageTimer, viewModel::finishPageTimer,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(state.endPage, viewModel::updateEndPage, Modifier.weight(1f),
                    label = FocusSessionSlots.PageTimerEndedAtPageLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                // The button adds one page through nudgeEndPage instead of editing the text
                // directly.
                OutlinedButton(onClick = { viewModel.nudgeEndPage(1) }, content = FocusSessionSlots.AddPageContent)
            }
        }
        // Chapter-based study has no timer; its only control opens the log dialog directly.
        StudyMode.CHAPTER_BASED -> Button(onClick = { viewModel.openLogDialog() }, Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Lime),
            content = FocusSessionSlots.LogProgressLabel)
    }
    if (hasActiveSession(state)) {
        // Cancelling is offered only while hasActiveSession reports a timer or a log in progress.
        TextButton(onClick = viewModel::cancelStudySession, content = FocusSessionSlots.CancelLabel)
    }
}
