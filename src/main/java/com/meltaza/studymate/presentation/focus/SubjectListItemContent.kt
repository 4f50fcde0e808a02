/*
 * Renders one subject chip in a lazy list, taking the subject at the given index. That subject
 * supplies the chip's label and selected state, and a remembered SubjectChoiceClick handles taps.
 * The handler clears showSubjects, which also gates chipEnabled, so every chip turns disabled
 * after a pick.
 */
package com.meltaza.studymate.presentation.focus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.StudyHaptics

/** Chip for one subject in the subject list. */
class SubjectListItemContent(
    private val items: List<Any>,
    private val selectedSubjectId: Long?,
    private val enabled: Boolean,
    private val selectionHaptics: StudyHaptics,
    private val onSelectSubject: (Long) -> Unit,
    private val showSubjects: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Every item must be a Subject, or this cast throws ClassCastException.
        val subject = items[index] as Subject
        val name = subject.name
        val selected = selectedSubjectId != null && subject.id == selectedSubjectId
        val chipEnabled = enabled && showSubjects.value
        val onClick =
            remember(subject, selectedSubjectId, selectionHaptics, onSelectSubject) {
                SubjectChoiceClick(
                    item = subject,
                    selectedSubjectId = selectedSubjectId,
                    selectionHaptics = selectionHaptics,
                    onSelectSubject = onSelectSubject,
                    showSubjects = showSubjects,
                )
            }
        MaterialChoice(label = name, selected = selected, enabled = chipEnabled, onClick = onClick)
    }
}
