/*
 * Renders a bottom sheet that edits a LogSessionViewModel's state and asks it to save a study
 * session. The sheet reads uiState and turns every edit into a view model call. The page and
 * duration fields keep local text that is rebuilt whenever the view model's value changes, so the
 * view model stays the holder of the stored numbers. Fixed slot content comes from
 * LogSessionBottomSheetSlots. onSaved is handed to the view model's save, and closing the sheet is
 * left to the caller's onDismiss.
 */
package com.meltaza.studymate.presentation.session

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import com.meltaza.studymate.presentation.common.motion.BusyContent
import com.meltaza.studymate.presentation.common.motion.MotionButton
import com.meltaza.studymate.presentation.common.motion.MotionIconButton
import com.meltaza.studymate.presentation.common.motion.MotionMessage
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.ui.theme.Lime
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.meltaza.studymate.R
import com.meltaza.studymate.ui.theme.Ink

/**
 * Keeps the sheet's fixed slot contents as object properties. The same lambda instances are then
 * passed on every recomposition instead of new ones being built each time.
 */
@OptIn(ExperimentalMaterial3Api::class)
private object LogSessionBottomSheetSlots {
    /**
     * Drag handle tinted with the theme's outlineVariant colour.
     */
    val dragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle(color = MaterialTheme.colorScheme.outlineVariant) }

    /**
     * Close icon with a localized content description, tinted to onSurfaceVariant.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = stringResource(R.string.action_close),
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * "Up to page" label text.
     */
    val upToPageText: @Composable () -> Unit = { Text(stringResource(R.string.log_session_up_to_page)) }

    /**
     * Notes text-field label string.
     */
    val notesLabelText: @Composable () -> Unit = { Text(stringResource(R.string.log_session_notes_label)) }

    /**
     * Notes placeholder string.
     */
    val notesPlaceholderText: @Composable () -> Unit = { Text(stringResource(R.string.log_session_notes_placeholder)) }

    /**
     * Inline error label lambda.
     */
    val errorText: @Composable (String) -> Unit = { err ->
        Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }

    /**
     * Small 24 dp progress indicator in the Ink colour.
     */
    val progressIndicator: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Ink,
            strokeWidth = 2.5.dp,
        )
    }

    /**
     * Save button content: a 20 dp check icon followed by the bold
     * [R.string.focus_save_session] label, laid out in a row.
     */
    val saveButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier,
        ) {
            Icon(
                Icons.Filled.Check,
                contentDescription = stringResource(R.string.action_save),
                modifier = Modifier.size(20.dp),
            )
            Text(
                text = stringResource(R.string.focus_save_session),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            )
        }
    }
}

/**
 * Sheet for logging a study session: subject, chapter, the page reached, duration, date and a
 * note. Saving goes through [LogSessionViewModel.saveSession]; [onSaved] runs once it is stored.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun LogSessionBottomSheet(
    viewModel: LogSessionViewModel,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Local text so the field can be cleared while typing; it follows the view model's end page.
    var endText by remember(state.endPage) { mutableStateOf(state.endPage.toString()) }
    // This follows the end page's pattern. Text that is empty or not a number leaves the view
    // model untouched and stays visible as typed.
    var durationText by remember(state.durationMinutes) { mutableStateOf(state.durationMinutes.toString()) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        dragHandle = LogSessionBottomSheetSlots.dragHandle,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The weighted title takes the spare width, which keeps the close button at the row's
            // end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.focus_log_progress),
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.weight(1f),
                )
                MotionIconButton(onClick = onDismiss, content = LogSessionBottomSheetSlots.closeIcon)
            }
            // FlowRow wraps the subject chips onto further lines instead of scrolling them
            // sideways.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected when its id matches the selected subject's. When nothing is
                // selected, no chip is highlighted.
                state.subjects.forEach { subject ->
                    FilterChip(
                        selected = subject.id == state.selectedSubject?.id,
                        onClick = { viewModel.selectSubject(subject) },
                        label = { Text(subject.name) },
                    )
                }
            }
            // Chapter chips appear only when the state holds chapters, and each one shows the
            // chapter's number and title.
            if (state.chapters.isNotEmpty()) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.chapters.forEach { chapter ->
                        FilterChip(
                            selected = chapter.id == state.selectedChapter?.id,
                            onClick = { viewModel.selectChapter(chapter) },
                            label = { Text(stringResource(R.string.focus_chapter_chip_fmt, chapter.chapterNumber, chapter.title)) },
                        )
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The minus and plus buttons step the end page by one through the view model. The
                // field follows because its text is keyed on state.endPage.
                MotionIconButton(onClick = { viewModel.adjustEndPage(-1) }) { Icon(Icons.Filled.Remove, contentDescription = null) }
                // Every keystroke updates the local text, and only parseable numbers reach
                // updateEndPage. If the view model then holds a different end page than the one
                // typed, that stored number replaces the text.
                OutlinedTextField(
                    value = endText,
                    onValueChange = { text -> endText = text; text.toIntOrNull()?.let(viewModel::updateEndPage) },
                    label = LogSessionBottomSheetSlots.upToPageText,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.weight(1f),
                )
                MotionIconButton(onClick = { viewModel.adjustEndPage(1) }) { Icon(Icons.Filled.Add, contentDescription = null) }
            }
            // Shows the start page and end page with pagesRead, all taken as they are held in the
            // view model's state.
            Text(
                stringResource(R.string.subject_pages_range_fmt, state.startPage, state.endPage) + " \u00b7 " +
                    stringResource(R.string.session_edit_pages, state.pagesRead),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            OutlinedTextField(
                value = durationText,
                onValueChange = { text -> durationText = text; text.toIntOrNull()?.let(viewModel::updateDuration) },
                label = { Text(stringResource(R.string.label_duration_minutes)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            // The picker opens on the currently selected date, read back from selectedDateMillis
            // through a Calendar.
            MotionTextButton(onClick = {
                val cal = Calendar.getInstance().apply { timeInMillis = state.selectedDateMillis }
                DatePickerDialog(context, { _, y, m, d ->
                    cal.set(y, m, d)
                    // The month is zero-based in both Calendar and the picker callback, so it
                    // passes straight through. cal.set changes only the date, so the time of day
                    // from selectedDateMillis is kept.
                    viewModel.updateDate(cal.timeInMillis)
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
            }) { Text(DateFormat.getDateInstance().format(Date(state.selectedDateMillis))) }
            // The note is bound directly to the state with no local copy, because every string is
            // a valid note.
            OutlinedTextField(
                value = state.note,
                onValueChange = viewModel::updateNote,
                label = LogSessionBottomSheetSlots.notesLabelText,
                placeholder = LogSessionBottomSheetSlots.notesPlaceholderText,
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
            )
            // Shows the view model's error message while it is non-null.
            MotionMessage(state.errorMessage, LogSessionBottomSheetSlots.errorText)
            // The button is disabled while saving, so a second tap cannot start another save.
            // onSaved goes to saveSession, which decides when to call it.
            MotionButton(
                onClick = { viewModel.saveSession(onSaved) },
                enabled = !state.isSaving,
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Lime, contentColor = Ink),
            ) {
                // While saving, the progress indicator replaces the check icon and label.
                BusyContent(
                    isBusy = state.isSaving,
                    busyContent = LogSessionBottomSheetSlots.progressIndicator,
                    content = LogSessionBottomSheetSlots.saveButtonContent,
                )
            }
        }
    }
}
