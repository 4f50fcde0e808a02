/*
 * Renders the editable card for one chapter draft: a header with the chapter number and a remove
 * button, a title field, and start and end page fields. Each edit calls viewModel.updateChapter
 * with the draft's tempId, the changed value and the draft's other current values, so the whole
 * chapter is sent every time. The fields display only what the passed draft holds, so typed text
 * appears once a new draft arrives from the updated state. The remove button depends on the
 * chapter count in the shared ui state, not on the draft.
 */
package com.meltaza.studymate.presentation.subject

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.motion.MotionIconButton
import com.meltaza.studymate.ui.theme.LimeDeep

@Composable
internal fun ChapterFieldsContent(
    draft: ChapterDraft,
    viewModel: AddEditSubjectViewModel,
    state: State<AddEditSubjectUiState>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // SpaceBetween pushes the chapter label to the start and the remove button to the end of
        // the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Formats the draft's chapterNumber into the localized label rather than deriving it
            // from list position here.
            Text(
                stringResource(R.string.focus_chapter_number_fmt, draft.chapterNumber),
                style = MaterialTheme.typography.titleSmall.copy(
                    color = LimeDeep, fontWeight = FontWeight.Bold),
            )
            // The last remaining chapter cannot be removed
            if (state.value.chapters.size > 1) {
                // Removal is keyed by tempId, so it targets this draft even if chapters are
                // reordered or renumbered.
                MotionIconButton(
                    onClick = remember(viewModel, draft) { { viewModel.removeChapter(draft.tempId) } },
                    modifier = Modifier.size(28.dp),
                ) {
                    Icon(Icons.Outlined.RemoveCircle, contentDescription = null,
                        tint = MaterialTheme.colorScheme.error)
                }
            }
        }
        // Each callback is remembered with draft as a key, because the lambda captures the draft's
        // other fields. For example, with title "Intro", pages 5 and 12, typing "Intro 1" sends
        // ("Intro 1", 5, 12). A lambda kept from an older draft would write its old pages back
        // over newer ones.
        OutlinedTextField(
            value = draft.title,
            onValueChange = remember(viewModel, draft) { { value: String -> viewModel.updateChapter(draft.tempId, value, draft.startPage, draft.endPage) } },
            label = { Text(stringResource(R.string.syllabus_chapter_title)) },
            placeholder = { Text(stringResource(R.string.syllabus_chapter_title_hint)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = LimeDeep,
                unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
            ),
        )
        // Both page fields use weight(1f), so they split the row width equally.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxWidth()) {
            // A page of 0 means none entered yet, shown as an empty field
            OutlinedTextField(
                value = if (draft.startPage == 0) "" else draft.startPage.toString(),
                onValueChange = remember(viewModel, draft) { { value: String -> viewModel.updateChapter(draft.tempId, draft.title, value.toIntOrNull() ?: 0, draft.endPage) } },
                label = { Text(stringResource(R.string.syllabus_page_start)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = LimeDeep,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                ),
            )
            // Input that does not parse, such as an empty field, "12a" or a number too large for
            // Int, is stored as 0 and then shown as an empty field. A negative entry like "-3"
            // parses and is passed on unchanged.
            OutlinedTextField(
                value = if (draft.endPage == 0) "" else draft.endPage.toString(),
                onValueChange = remember(viewModel, draft) { { value: String -> viewModel.updateChapter(draft.tempId, draft.title, draft.startPage, value.toIntOrNull() ?: 0) } },
                label = { Text(stringResource(R.string.syllabus_page_end)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = LimeDeep,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                ),
            )
        }
    }
}
