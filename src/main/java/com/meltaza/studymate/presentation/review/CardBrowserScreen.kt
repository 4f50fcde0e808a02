package com.meltaza.studymate.presentation.review

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.GlassCard
import com.meltaza.studymate.presentation.common.StudyIcons
import com.meltaza.studymate.presentation.common.StudyTopBar
import com.meltaza.studymate.presentation.common.motion.MotionIconButton
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.presentation.common.motion.motionItem
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** Browses the deck of one subject (or every card): filter, edit, reset, delete, export, share. */
@Composable
fun CardBrowserScreen(
    subjectId: Long?,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val viewModel: CardBrowserViewModel = koinViewModel { parametersOf(subjectId) }
    val state by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val notify: (String) -> Unit = { text -> scope.launch { snackbar.showSnackbar(text) } }
    var editing by remember { mutableStateOf<Flashcard?>(null) }
    var exported by remember { mutableStateOf<String?>(null) }
    var shareCode by remember { mutableStateOf<String?>(null) }
    // true: import Anki text; false: import a shared deck by its code; null: no dialog.
    var importingAnki by remember { mutableStateOf<Boolean?>(null) }

    editing?.let { card ->
        var question by remember(card.id) { mutableStateOf(card.question) }
        var answer by remember(card.id) { mutableStateOf(card.answer) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text("Edit card") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(question, { question = it }, label = { Text("Question") })
                    OutlinedTextField(answer, { answer = it }, label = { Text("Answer") })
                }
            },
            confirmButton = {
                MotionTextButton(onClick = {
                    viewModel.saveEdit(card, question, answer)
                    editing = null
                }) { Text("Save") }
            },
            dismissButton = { MotionTextButton(onClick = { editing = null }) { Text("Cancel") } },
        )
    }
    exported?.let { text ->
        AlertDialog(
            onDismissRequest = { exported = null },
            title = { Text("Anki text") },
            text = { SelectionContainer { Text(text.ifEmpty { "No cards to export." }) } },
            confirmButton = { MotionTextButton(onClick = { exported = null }) { Text("Done") } },
        )
    }
    shareCode?.let { code ->
        AlertDialog(
            onDismissRequest = { shareCode = null },
            title = { Text("Deck shared") },
            text = { SelectionContainer { Text("Share code: $code") } },
            confirmButton = { MotionTextButton(onClick = { shareCode = null }) { Text("Done") } },
        )
    }
    importingAnki?.let { anki ->
        ImportDialog(
            title = if (anki) "Import Anki text" else "Import shared deck",
            label = if (anki) "One card a line: question<TAB>answer" else "Share code",
            subjects = state.subjects,
            initialSubjectId = subjectId,
            onDismiss = { importingAnki = null },
        ) { text, target ->
            importingAnki = null
            if (anki) {
                viewModel.importAnkiText(text, target) { count -> notify("Imported $count cards.") }
            } else {
                viewModel.importSharedDeck(text, target) { result ->
                    notify(result.fold({ "Imported $it cards." }, { it.message ?: "Import failed." }))
                }
            }
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            StudyTopBar(
                title = state.subjects.find { it.id == subjectId }?.name ?: "All cards",
                subtitle = "${state.totalCount} cards · ${state.leechCount} troublesome",
                onNavigateBack = onNavigateBack,
            ) {
                MotionIconButton(onClick = { viewModel.exportAsAnkiText { exported = it } }) {
                    Icon(Icons.Outlined.Upload, contentDescription = "Export as Anki text")
                }
                MotionIconButton(onClick = { importingAnki = true }) {
                    Icon(Icons.Outlined.Download, contentDescription = "Import Anki text")
                }
                MotionIconButton(onClick = {
                    viewModel.shareDeck { result ->
                        result.fold({ shareCode = it }, { notify(it.message ?: "Sharing failed.") })
                    }
                }) {
                    Icon(Icons.Outlined.Share, contentDescription = "Share deck")
                }
                MotionIconButton(onClick = { importingAnki = false }) {
                    Icon(Icons.Outlined.Group, contentDescription = "Import shared deck")
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CardFilter.entries.forEach { filter ->
                        FilterChip(
                            selected = state.filter == filter,
                            onClick = { viewModel.setFilter(filter) },
                            label = { Text(filter.label) },
                        )
                    }
                }
            }
            items(state.cards, key = { it.id }) { card ->
                GlassCard(modifier = Modifier.fillMaxWidth().then(motionItem())) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(card.question, style = MaterialTheme.typography.titleMedium)
                        Text(card.answer, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                listOfNotNull(
                                    card.chapterId?.let { state.chapterLabels[it] },
                                    if (card.isNew) "New" else "Every ${card.intervalDays} d",
                                    if (card.isLeech) "Missed ${card.lapses}×" else null,
                                ).joinToString(" · "),
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.labelMedium,
                            )
                            MotionIconButton(onClick = { editing = card }) {
                                Icon(StudyIcons.Edit, contentDescription = "Edit card")
                            }
                            MotionIconButton(onClick = { viewModel.resetSchedule(card) }) {
                                Icon(Icons.Outlined.Replay, contentDescription = "Reset card")
                            }
                            MotionIconButton(onClick = { viewModel.delete(card) }) {
                                Icon(StudyIcons.Delete, contentDescription = "Delete card")
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Text or code to import, and the subject that receives the cards. */
@Composable
private fun ImportDialog(
    title: String,
    label: String,
    subjects: List<Subject>,
    initialSubjectId: Long?,
    onDismiss: () -> Unit,
    onImport: (String, Long) -> Unit,
) {
    var text by remember { mutableStateOf("") }
    var target by remember { mutableStateOf(initialSubjectId ?: subjects.firstOrNull()?.id) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(text, { text = it }, label = { Text(label) })
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    subjects.forEach { subject ->
                        FilterChip(
                            selected = subject.id == target,
                            onClick = { target = subject.id },
                            label = { Text(subject.name) },
                        )
                    }
                }
            }
        },
        confirmButton = {
            MotionTextButton(
                onClick = { target?.let { onImport(text, it) } },
                enabled = text.isNotBlank() && target != null,
            ) { Text("Import") }
        },
        dismissButton = { MotionTextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
