/*
 * Shows a dialog that edits one StudySession, seeding text-field state from it and re-checking the
 * parsed numbers on every recomposition. On confirm, a copy of the session with the edited values
 * is written through the injected StudyRepository in a coroutine tied to this composition. While
 * that save runs, isSaving disables every input and button and blocks dismissal. A failure sets
 * saveError so the dialog stays open with a message, and a success calls onDismiss.
 */
package com.meltaza.studymate.presentation.session

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.repository.StudyRepository
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Edit an existing study session.
 *
 * Subject and chapter are shown but not editable. Page range, duration, date, and note
 * are all editable.
 */
@Composable
fun EditSessionDialog(
    session: StudySession,
    onDismiss: () -> Unit,
) {
    // The repository comes from Koin, and the coroutine scope is cancelled when this dialog leaves
    // composition.
    val repository = koinInject<StudyRepository>()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // These fields are keyed on session.id, so they reset if the dialog is shown for a different
    // session but keep the user's typing across recompositions of the same one.
    var startPage by remember(session.id) { mutableStateOf(session.startPage.toString()) }
    var endPage by remember(session.id) { mutableStateOf(session.endPage.toString()) }
    var duration by remember(session.id) { mutableStateOf(session.durationMinutes.toString()) }
    var note by remember(session.id) { mutableStateOf(session.note) }
    var dateMillis by remember(session.id) { mutableLongStateOf(session.dateMillis) }
    // These flags are not keyed, so they carry over even if session.id changes.
    var isSaving by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf(false) }

    // The numbers are re-parsed from the raw text on each recomposition, and blank or non-numeric
    // text becomes null, which makes isValid false.
    val startInt = startPage.toIntOrNull()
    val endInt = endPage.toIntOrNull()
    val durationInt = duration.toIntOrNull()
    // For example, start 10 with end 9 passes, start 10 with end 8 fails, and a duration of 0
    // passes while a negative or blank duration fails.
    val isValid = startInt != null && startInt > 0 &&
        endInt != null && endInt >= startInt - 1 && // endPage = startPage - 1 means zero pages
        durationInt != null && durationInt >= 0

    // Tapping outside or pressing back does nothing while a save is pending.
    AlertDialog(
        onDismissRequest = { if (!isSaving) onDismiss() },
        title = { Text(stringResource(R.string.action_edit_session_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = session.subjectName,
                    style = MaterialTheme.typography.titleSmall,
                )
                session.chapterTitle?.let { Text(it) }

                OutlinedTextField(
                    value = startPage,
                    onValueChange = { startPage = it },
                    label = { Text(stringResource(R.string.label_start_page)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    enabled = !isSaving,
                )
                OutlinedTextField(
                    value = endPage,
                    onValueChange = { endPage = it },
                    label = { Text(stringResource(R.string.label_end_page)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    enabled = !isSaving,
                )
                // The !! operators only run when isValid is true, which guarantees both values are
                // non-null. Start 12 with end 20 shows 9 pages, and invalid input shows 0.
                Text(
                    text = stringResource(
                        R.string.session_edit_pages,
                        if (isValid) endInt!! - startInt!! + 1 else 0,
                    ),
                )

                OutlinedTextField(
                    value = duration,
                    onValueChange = { duration = it },
                    label = { Text(stringResource(R.string.label_duration_minutes)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    enabled = !isSaving,
                )

                // The Calendar is seeded from dateMillis so the picker opens on the stored day.
                // Both the picker and Calendar use zero-based months, so the values pass straight
                // through.
                TextButton(
                    onClick = {
                        val cal = Calendar.getInstance().apply { timeInMillis = dateMillis }
                        DatePickerDialog(
                            context,
                            { _, y, m, d ->
                                cal.set(y, m, d)
                                // cal.set(y, m, d) replaces only the date fields, so the hour and
                                // minute of the original dateMillis are kept.
                                dateMillis = cal.timeInMillis
                            },
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH),
                        ).show()
                    },
                    enabled = !isSaving,
                ) {
                    // The date is formatted with the device's default locale and time zone.
                    Text(
                        DateFormat.getDateInstance()
                            .format(Date(dateMillis)),
                    )
                }

                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text(stringResource(R.string.label_note)) },
                    minLines = 2,
                    enabled = !isSaving,
                )

                // saveError is cleared at the start of every save attempt, so this message only
                // reflects the most recent attempt.
                if (saveError) {
                    Text(
                        text = stringResource(R.string.session_edit_error),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = isValid && !isSaving,
                onClick = {
                    isSaving = true
                    saveError = false
                    scope.launch {
                        // The !! operators rely on the button being enabled only when isValid is
                        // true. pagesRead uses the same end − start + 1 formula as the preview, so
                        // start 10 with end 9 saves 0 pages.
                        try {
                            repository.updateSession(
                                session.copy(
                                    startPage = startInt!!,
                                    endPage = endInt!!,
                                    pagesRead = endInt - startInt + 1,
                                    durationMinutes = durationInt!!,
                                    dateMillis = dateMillis,
                                    note = note.trim(),
                                ),
                            )
                            // This is reached only if updateSession returns without throwing.
                            onDismiss()
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so that leaving composition mid-save is not
                            // shown as a save error.
                            throw e
                        } catch (_: Exception) {
                            // Any other exception keeps the dialog open with the user's edits
                            // intact so they can retry.
                            saveError = true
                        } finally {
                            // This runs after onDismiss on success as well as after a failure.
                            isSaving = false
                        }
                    }
                },
            ) {
                // A spinner replaces the label while the save runs, sized to fit the button.
                if (isSaving) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                else Text(stringResource(R.string.action_save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSaving) {
                // Cancel closes the dialog without writing anything; edits live only in local
                // state.
                Text(stringResource(R.string.action_cancel))
            }
        },
    )
}
