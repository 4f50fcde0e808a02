/*
 * Collects input for new flashcards in a modal bottom sheet and passes it to the caller's
 * callbacks; the sheet stores nothing itself. Three tabs pick how cards are made, while the
 * subject chips, the chapter chips and the cloze switch are shared by the tabs. The chosen subject
 * is reported through onSubjectSelected whenever it changes, and the caller answers by supplying
 * that subject's chapters. Progress and outcome of generation flow back in through isGenerating,
 * generationMessage and generationError.
 */
package com.meltaza.studymate.presentation.review

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.loadDownscaledJpeg
import com.meltaza.studymate.presentation.common.motion.BusyContent
import com.meltaza.studymate.presentation.common.motion.MotionButton
import com.meltaza.studymate.presentation.common.motion.MotionMessage

/**
 * Tabs appear in declaration order, and their chip labels come from the names, so PHOTOS shows as
 * Photos.
 */
private enum class ComposerTab { PHOTOS, TOPIC, MANUAL }

/** Sheet for adding cards: page photos or a topic sent to the AI, or one card typed by hand. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CardComposerSheet(
    subjects: List<Subject>,
    chapters: List<Chapter>,
    preselectedSubjectId: Long?,
    isGenerating: Boolean,
    generationMessage: String?,
    generationError: String?,
    onSubjectSelected: (Long) -> Unit,
    onAddCard: (Long, Long?, String, String) -> Unit,
    onGenerateFromTopic: (Long, Long?, String, Boolean) -> Unit,
    onGenerateFromPhotos: (Long, Long?, List<ByteArray>, String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    var tab by remember { mutableStateOf(ComposerTab.PHOTOS) }
    // A subject the user picks wins. Without one the first subject is used, so subjectId can
    // change on its own when the subjects list arrives, and it is null only while there are no
    // subjects.
    var pickedSubjectId by remember { mutableStateOf(preselectedSubjectId) }
    val subjectId = pickedSubjectId ?: subjects.firstOrNull()?.id
    var chapterId by remember { mutableStateOf<Long?>(null) }
    var cloze by remember { mutableStateOf(false) }
    var topic by remember { mutableStateOf("") }
    var question by remember { mutableStateOf("") }
    var answer by remember { mutableStateOf("") }
    var photos by remember { mutableStateOf<List<ByteArray>>(emptyList()) }
    // Each pick replaces the earlier photos. Every chosen image goes through loadDownscaledJpeg,
    // and images that yield null are dropped, so the count can be lower than the number picked.
    val pickPhotos = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        photos = uris.mapNotNull { loadDownscaledJpeg(context, it) }
    }

    // Loads the chapters of whichever subject is chosen, the default one included.
    LaunchedEffect(subjectId) {
        // Resets the chapter, because the previous selection belonged to the old subject's chapter
        // list.
        subjectId?.let(onSubjectSelected)
        chapterId = null
    }

    // The sheet opens fully expanded, skipping the half-height state.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ChipRow {
                ComposerTab.entries.forEach { entry ->
                    FilterChip(
                        selected = tab == entry,
                        onClick = { tab = entry },
                        label = { Text(entry.name.lowercase().replaceFirstChar { it.uppercase() }) },
                    )
                }
            }
            ChipRow {
                subjects.forEach { subject ->
                    FilterChip(
                        selected = subject.id == subjectId,
                        onClick = { pickedSubjectId = subject.id },
                        label = { Text(subject.name) },
                    )
                }
            }
            // Chapter chips appear only once the caller supplies chapters. The first chip stands
            // for the whole subject and sets chapterId to null.
            if (chapters.isNotEmpty()) ChipRow {
                FilterChip(selected = chapterId == null, onClick = { chapterId = null }, label = { Text(stringResource(R.string.cards_whole_subject)) })
                chapters.forEach { chapter ->
                    FilterChip(
                        selected = chapter.id == chapterId,
                        onClick = { chapterId = chapter.id },
                        label = { Text(stringResource(R.string.composer_chapter_chip_fmt, chapter.chapterNumber)) },
                    )
                }
            }

            // Only the active tab's input is shown, but the topic, the photos and the manual
            // fields all keep their values across tab switches.
            when (tab) {
                // Picking is disabled while generation runs. The label switches to the photo count
                // once photos are loaded.
                ComposerTab.PHOTOS -> MotionButton(onClick = { pickPhotos.launch("image/*") }, enabled = !isGenerating) {
                    Text(if (photos.isEmpty()) stringResource(R.string.cards_pick_photos) else pluralStringResource(R.plurals.cards_photos_picked, photos.size, photos.size))
                }
                ComposerTab.TOPIC -> OutlinedTextField(
                    value = topic,
                    onValueChange = { topic = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.cards_topic_label)) },
                )
                ComposerTab.MANUAL -> {
                    OutlinedTextField(question, { question = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.cards_question_label)) })
                    OutlinedTextField(answer, { answer = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.cards_answer_label)) })
                }
            }
            // The cloze switch is offered only for the two AI tabs, and only their callbacks
            // receive its value.
            if (tab != ComposerTab.MANUAL) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.cards_cloze), Modifier.weight(1f))
                    Switch(checked = cloze, onCheckedChange = { cloze = it })
                }
            }

            // The button is disabled without a subject or while generating. The early return
            // repeats the subject check inside the click handler.
            MotionButton(
                onClick = {
                    val id = subjectId ?: return@MotionButton
                    when (tab) {
                        // Photo generation also receives the chosen chapter's title, or an empty
                        // string when the whole subject is selected.
                        ComposerTab.PHOTOS -> onGenerateFromPhotos(
                            id, chapterId, photos, chapters.find { it.id == chapterId }?.title.orEmpty(), cloze,
                        )
                        ComposerTab.TOPIC -> onGenerateFromTopic(id, chapterId, topic, cloze)
                        ComposerTab.MANUAL -> {
                            // The card is passed on even when a field is blank. The fields are
                            // cleared only when both were filled, so incomplete input stays in
                            // place.
                            onAddCard(id, chapterId, question, answer)
                            if (question.isNotBlank() && answer.isNotBlank()) {
                                question = ""
                                answer = ""
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = subjectId != null && !isGenerating,
            ) {
                // While generating, a small spinner replaces the label. The label itself reads
                // add-card on the manual tab and generate on the others.
                BusyContent(
                    isBusy = isGenerating,
                    busyContent = { CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) },
                ) { Text(stringResource(if (tab == ComposerTab.MANUAL) R.string.cards_add_card else R.string.cards_generate)) }
            }
            // An error takes precedence over the message, and the text colour follows whichever of
            // the two is shown.
            MotionMessage(generationError ?: generationMessage) { text ->
                Text(
                    text,
                    color = if (generationError != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Leaves room at the bottom of the scrolling column so the last element does not sit
            // against the sheet's edge.
            Spacer(Modifier.padding(bottom = 16.dp))
        }
    }
}

/**
 * This is the shared horizontally scrolling chip row with 8 dp gaps. Each use keeps its own scroll
 * state.
 */
@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}
