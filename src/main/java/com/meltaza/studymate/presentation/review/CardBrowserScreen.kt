/*
 * Shows a card browser for one subject, or for every card, driven by a CardBrowserViewModel that
 * Koin creates with subjectId as its parameter. The screen renders uiState as a filter chip row
 * above a keyed list of cards. Each action (filter, edit, reset, delete, export, share, import)
 * goes to a view model call. Four nullable local states each drive one dialog: a value opens it
 * and setting the state back to null closes it. Results that come back through view model
 * callbacks are reported either by one of those dialogs or by a snackbar.
 */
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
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
    // The subject id reaches the view model only as a Koin parameter. This screen uses it again
    // just to pick the title and the import dialog's default subject.
    val viewModel: CardBrowserViewModel = koinViewModel { parametersOf(subjectId) }
    val state by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Each call launches its own coroutine in the composition's scope. showSnackbar suspends while
    // its snackbar is visible, so several messages are shown one after another and the caller
    // never waits on them.
    val notify: (String) -> Unit = { text -> scope.launch { snackbar.showSnackbar(text) } }
    // Resources are captured here because the import callbacks run outside composition, where
    // stringResource cannot be called. Those callbacks format their text with getQuantityString
    // and getString instead.
    val resources = LocalContext.current.resources
    // Holds the card whose edit dialog is open. exported holds the export text and shareCode the
    // code from shareDeck, and each shows its own dialog while it is non-null.
    var editing by remember { mutableStateOf<Flashcard?>(null) }
    var exported by remember { mutableStateOf<String?>(null) }
    var shareCode by remember { mutableStateOf<String?>(null) }
    // true: import Anki text; false: import a shared deck by its code; null: no dialog.
    var importingAnki by remember { mutableStateOf<Boolean?>(null) }

    // The text fields start from the card's current question and answer. Keying remember on
    // card.id resets them when a different card is opened. Save passes the original card together
    // with the edited strings, then closes the dialog.
    editing?.let { card ->
        var question by remember(card.id) { mutableStateOf(card.question) }
        var answer by remember(card.id) { mutableStateOf(card.answer) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text(stringResource(R.string.cards_edit_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(question, { question = it }, label = { Text(stringResource(R.string.cards_question_label)) })
                    OutlinedTextField(answer, { answer = it }, label = { Text(stringResource(R.string.cards_answer_label)) })
                }
            },
            confirmButton = {
                MotionTextButton(onClick = {
                    viewModel.saveEdit(card, question, answer)
                    editing = null
                }) { Text(stringResource(R.string.action_save)) }
            },
            dismissButton = { MotionTextButton(onClick = { editing = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // An empty export string is replaced by a nothing-to-export message. SelectionContainer lets
    // the user select and copy the exported text.
    exported?.let { text ->
        AlertDialog(
            onDismissRequest = { exported = null },
            title = { Text(stringResource(R.string.cards_anki_title)) },
            text = { SelectionContainer { Text(text.ifEmpty { stringResource(R.string.cards_nothing_to_export) }) } },
            confirmButton = { MotionTextButton(onClick = { exported = null }) { Text(stringResource(R.string.cards_done)) } },
        )
    }
    // The share code is shown inside a formatted sentence and is selectable, so it can be copied
    // and passed on.
    shareCode?.let { code ->
        AlertDialog(
            onDismissRequest = { shareCode = null },
            title = { Text(stringResource(R.string.cards_shared_title)) },
            text = { SelectionContainer { Text(stringResource(R.string.cards_share_code_fmt, code)) } },
            confirmButton = { MotionTextButton(onClick = { shareCode = null }) { Text(stringResource(R.string.cards_done)) } },
        )
    }
    // One dialog serves both kinds of import: anki chooses its title, its field label and which
    // view model call receives the text. The dialog closes before the import starts, and the
    // outcome arrives later as a snackbar.
    importingAnki?.let { anki ->
        ImportDialog(
            title = stringResource(if (anki) R.string.cards_import_anki else R.string.cards_import_shared),
            label = stringResource(if (anki) R.string.cards_anki_hint else R.string.cards_share_code_label),
            subjects = state.subjects,
            initialSubjectId = subjectId,
            onDismiss = { importingAnki = null },
        ) { text, target ->
            importingAnki = null
            if (anki) {
                // The Anki path reports only a count. For example, 3 picks the plural form for 3
                // and also fills 3 into it.
                viewModel.importAnkiText(text, target) { count -> notify(resources.getQuantityString(R.plurals.cards_imported, count, count)) }
            } else {
                // Shared decks return a Result. Success carries the imported count; failure shows
                // the exception's message, or a generic import-failed string when the message is
                // null.
                viewModel.importSharedDeck(text, target) { result ->
                    notify(result.fold({ resources.getQuantityString(R.plurals.cards_imported, it, it) }, { it.message ?: resources.getString(R.string.cards_import_failed) }))
                }
            }
        }
    }

    // The title is the subject's name when subjectId matches a loaded subject. Otherwise it is the
    // all-cards title, which also shows before subjects have loaded. The subtitle's plural form is
    // chosen by totalCount, with totalCount and leechCount as its format arguments.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            StudyTopBar(
                title = state.subjects.find { it.id == subjectId }?.name ?: stringResource(R.string.cards_all_title),
                subtitle = pluralStringResource(R.plurals.cards_browser_subtitle, state.totalCount, state.totalCount, state.leechCount),
                onNavigateBack = onNavigateBack,
            ) {
                // Export delivers its text through a callback, and setting exported from it opens
                // the export dialog.
                MotionIconButton(onClick = { viewModel.exportAsAnkiText { exported = it } }) {
                    Icon(Icons.Outlined.Upload, contentDescription = stringResource(R.string.cards_export_anki))
                }
                // True opens the import dialog in Anki mode. The group button below sets false
                // instead, which switches the dialog to shared-deck codes.
                MotionIconButton(onClick = { importingAnki = true }) {
                    Icon(Icons.Outlined.Download, contentDescription = stringResource(R.string.cards_import_anki))
                }
                // On success the returned code opens the share dialog. On failure the exception's
                // message, or a generic sharing-failed string, goes to the snackbar.
                MotionIconButton(onClick = {
                    viewModel.shareDeck { result ->
                        result.fold({ shareCode = it }, { notify(it.message ?: resources.getString(R.string.cards_sharing_failed)) })
                    }
                }) {
                    Icon(Icons.Outlined.Share, contentDescription = stringResource(R.string.cards_share_deck))
                }
                MotionIconButton(onClick = { importingAnki = false }) {
                    Icon(Icons.Outlined.Group, contentDescription = stringResource(R.string.cards_import_shared))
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
            // The filter chips sit in the list's first item, so they scroll away with the cards.
            // There is one chip per CardFilter entry, and a chip is selected when its entry equals
            // state.filter.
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
            // Rows are keyed by card id, so a row's state stays with its card when the list is
            // filtered, reordered or shrinks.
            items(state.cards, key = { it.id }) { card ->
                GlassCard(modifier = Modifier.fillMaxWidth().then(motionItem())) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(card.question, style = MaterialTheme.typography.titleMedium)
                        Text(card.answer, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The meta line joins up to three parts with a middle dot: the chapter
                            // label, then either the new-card label or the interval in days, then
                            // the lapse count for leeches only. listOfNotNull drops the missing
                            // parts. A new card with no chapter, or with a chapter missing from
                            // chapterLabels, shows just the new-card label.
                            Text(
                                listOfNotNull(
                                    card.chapterId?.let { state.chapterLabels[it] },
                                    if (card.isNew) stringResource(R.string.review_new_card) else stringResource(R.string.cards_interval_fmt, card.intervalDays),
                                    if (card.isLeech) stringResource(R.string.review_missed_fmt, card.lapses) else null,
                                ).joinToString(" · "),
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.labelMedium,
                            )
                            // Edit opens the dialog above. Reset and delete call the view model
                            // directly, with no confirmation step.
                            MotionIconButton(onClick = { editing = card }) {
                                Icon(StudyIcons.Edit, contentDescription = stringResource(R.string.cards_edit_title))
                            }
                            MotionIconButton(onClick = { viewModel.resetSchedule(card) }) {
                                Icon(Icons.Outlined.Replay, contentDescription = stringResource(R.string.cards_reset))
                            }
                            MotionIconButton(onClick = { viewModel.delete(card) }) {
                                Icon(StudyIcons.Delete, contentDescription = stringResource(R.string.cards_delete))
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
    // Both values are remembered without keys, so they are computed once when the dialog opens. If
    // subjects is still empty at that moment and no initial id was given, target stays null until
    // a chip is tapped.
    var text by remember { mutableStateOf("") }
    var target by remember { mutableStateOf(initialSubjectId ?: subjects.firstOrNull()?.id) }
    // Import is enabled only for non-blank text with a chosen subject. The target?.let in the
    // click repeats the null check, and the text is passed on untrimmed.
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
                    // There is one chip per subject, and tapping one moves the import target to
                    // that subject.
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
            ) { Text(stringResource(R.string.cards_import)) }
        },
        dismissButton = { MotionTextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
