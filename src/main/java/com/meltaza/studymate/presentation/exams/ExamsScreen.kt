/*
 * Shows the exams from ExamsViewModel, lets the user add and delete them, and turns an expanded
 * exam into a day-by-day reading plan. The collected UI state does double duty. Its subject list
 * enables adding and gives studyPlan each subject's current page. Which card is expanded and
 * whether the add dialog shows are local UI state. Adding and deleting go straight to the view
 * model, and its next state redraws the list. An expanded card recomputes its plan on each
 * composition, with dates counted from the current time.
 */
package com.meltaza.studymate.presentation.exams

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Exam
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.StudyIcons
import com.meltaza.studymate.presentation.common.studyContentBottomPadding
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.koin.compose.viewmodel.koinViewModel

/**
 * Holds one day of a plan: pages fromPage to toPage for dayNumber.
 */
private data class StudyPlanDay(
    val dayNumber: Int,
    val dateMillis: Long,
    val fromPage: Int,
    val toPage: Int
)

/** Splits the exam's remaining pages, from the subject's next page on, into daily portions. */
private fun studyPlan(exam: Exam, subject: Subject?): List<StudyPlanDay> {
    /**
     * An exam with no pages left, or a negative count, gets no plan rows at all.
     */
    if (exam.remainingPages <= 0) return emptyList()
    /**
     * Reading resumes after the subject's current page; with no matching subject the plan starts
     * at page 1.
     */
    val first = (subject?.currentPage ?: 0) + 1
    val last = first + exam.remainingPages - 1
    /**
     * Kotlin's step rejects zero or negative values, so the per-day figure is raised to at least
     * 1.
     */
    val perDay = exam.requiredPagesPerDay.coerceAtLeast(1)
    val now = System.currentTimeMillis()
    /**
     * Each step starts a day, and the last day is cut at the final page. Example: current page 40,
     * 25 pages remaining and 10 per day give first 41 and last 65, stepped to 41, 51 and 61. That
     * makes days 41–50, 51–60 and 61–65, dated today, tomorrow and the day after.
     */
    return (first..last step perDay).mapIndexed { i, from ->
        StudyPlanDay(i + 1, now + TimeUnit.DAYS.toMillis(i.toLong()), from, minOf(from + perDay - 1, last))
    }
}

/** The Exams tab: exams nearest first with days left and pages per day, their plans, add and delete. */
@Composable
fun ExamsScreen(modifier: Modifier = Modifier) {
    val viewModel: ExamsViewModel = koinViewModel()
    val state by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the dialog flag and the expanded exam across configuration changes;
    // only one exam id is held, so at most one card is open.
    var showAdd by rememberSaveable { mutableStateOf(false) }
    var expandedId by rememberSaveable { mutableStateOf<Long?>(null) }
    // The formatter is built once and follows the device locale, giving a short weekday, month and
    // day for exam and plan dates.
    val dateFormat = remember { SimpleDateFormat("EEE, MMM d", Locale.getDefault()) }

    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = studyContentBottomPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.exams_title), Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold)
                // The dialog builds the exam from a chosen subject, so adding stays disabled until
                // at least one subject exists.
                Button(onClick = { showAdd = true }, enabled = state.subjects.isNotEmpty()) { Text(stringResource(R.string.exams_add)) }
            }
        }
        // The empty message waits for loading to finish, so it does not flash before the first
        // exams arrive.
        if (!state.isLoading && state.exams.isEmpty()) {
            item { Text(stringResource(R.string.exams_empty), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Rows are keyed by exam id so each card keeps its identity when exams are added or
        // removed. Tapping the open card closes it; tapping another card opens that one instead.
        items(state.exams, key = { it.id }) { exam ->
            Card(onClick = { expandedId = if (expandedId == exam.id) null else exam.id }, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(exam.examTitle, fontWeight = FontWeight.Bold)
                            Text(exam.subjectName + " · " + dateFormat.format(exam.examDateMillis), style = MaterialTheme.typography.bodySmall)
                        }
                        // Deletion goes straight to the view model with no confirmation step.
                        IconButton(onClick = { viewModel.deleteExam(exam.id) }) {
                            Icon(StudyIcons.Delete, stringResource(R.string.exams_delete_cd, exam.examTitle))
                        }
                    }
                    // The format string receives days remaining, pages per day and target grade,
                    // in that order.
                    Text(stringResource(R.string.exams_days_left_fmt, exam.daysRemaining, exam.requiredPagesPerDay, exam.targetGrade))
                    if (exam.notes.isNotBlank()) Text(exam.notes, style = MaterialTheme.typography.bodySmall)
                    if (expandedId == exam.id) {
                        Text(stringResource(R.string.exams_plan_title), fontWeight = FontWeight.SemiBold)
                        // The subject is looked up by id in the current state, and a missing one
                        // passes null, so the plan starts at page 1.
                        studyPlan(exam, state.subjects.firstOrNull { it.id == exam.subjectId }).forEach { day ->
                            Text(stringResource(R.string.exams_plan_day_fmt, day.dayNumber, dateFormat.format(day.dateMillis), day.fromPage, day.toPage))
                        }
                    }
                }
            }
        }
    }

    // A saved exam is handed to the view model and the dialog closes; dismissing only closes it.
    if (showAdd) AddExamDialog(state.subjects, onDismiss = { showAdd = false }) { exam ->
        viewModel.addExam(exam)
        showAdd = false
    }
}

@Composable
private fun AddExamDialog(subjects: List<Subject>, onDismiss: () -> Unit, onAdd: (Exam) -> Unit) {
    // The first subject starts selected. These values use plain remember, so a configuration
    // change resets the form while the dialog stays open.
    var subject by remember { mutableStateOf(subjects.firstOrNull()) }
    var title by remember { mutableStateOf("") }
    var grade by remember { mutableStateOf("A+") }
    var notes by remember { mutableStateOf("") }
    // The exam date defaults to 14 days from now.
    var date by remember { mutableStateOf(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14)) }
    val context = LocalContext.current
    // Save is enabled only with a selected subject and a non-blank title, which is what keeps the
    // non-null assertion in its handler from failing. Title, grade and notes are trimmed, and the
    // exam copies the subject's pages remaining at the moment of saving.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.exams_add)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(subjects, key = { it.id }) {
                        FilterChip(selected = it.id == subject?.id, onClick = { subject = it }, label = { Text(it.name) })
                    }
                }
                OutlinedTextField(title, { title = it }, label = { Text(stringResource(R.string.exams_field_title)) }, singleLine = true)
                // The Calendar is seeded from the current choice, so the platform picker opens on
                // it. The picked year, month and day replace only the date, keeping the time of
                // day. Both sides use Calendar's zero-based months, so no month adjustment is
                // needed.
                TextButton(onClick = {
                    val cal = Calendar.getInstance().apply { timeInMillis = date }
                    DatePickerDialog(context, { _, y, m, d ->
                        cal.set(y, m, d)
                        date = cal.timeInMillis
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
                }) { Text(DateFormat.getDateInstance().format(date)) }
                OutlinedTextField(grade, { grade = it }, label = { Text(stringResource(R.string.exams_field_grade)) }, singleLine = true)
                OutlinedTextField(notes, { notes = it }, label = { Text(stringResource(R.string.exams_field_notes)) })
            }
        },
        confirmButton = {
            val chosen = subject
            Button(enabled = chosen != null && title.isNotBlank(), onClick = {
                onAdd(Exam(subjectId = chosen!!.id, subjectName = chosen.name, examTitle = title.trim(), examDateMillis = date,
                    targetGrade = grade.trim(), notes = notes.trim(), remainingPages = chosen.pagesRemaining))
            }) { Text(stringResource(R.string.exams_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}
