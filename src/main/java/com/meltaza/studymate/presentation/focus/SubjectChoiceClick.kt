/*
 * Click handler for a subject chip: it always hides the subject list, and only a subject other
 * than the current selection triggers a haptic tick and the selection callback.
 */
package com.meltaza.studymate.presentation.focus

import androidx.compose.runtime.MutableState
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.StudyHaptics

internal class SubjectChoiceClick(
    private val item: Subject,
    private val selectedSubjectId: Long?,
    private val selectionHaptics: StudyHaptics,
    private val onSelectSubject: (Long) -> Unit,
    private val showSubjects: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSubjects.value = false
        // Tapping the already selected subject just closes the list.
        if (selectedSubjectId == null || item.id != selectedSubjectId) {
            selectionHaptics.selection()
            onSelectSubject(item.id)
        }
    }
}
