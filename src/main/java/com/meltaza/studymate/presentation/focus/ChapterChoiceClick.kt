/*
 * Click handler for a chapter chip: it always hides the chapter list, and only a chapter other
 * than the current selection triggers a haptic tick and the selection callback.
 */
package com.meltaza.studymate.presentation.focus

import androidx.compose.runtime.MutableState
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.presentation.common.StudyHaptics

internal class ChapterChoiceClick(
    private val item: Chapter,
    private val selectedChapterId: Long?,
    private val selectionHaptics: StudyHaptics,
    private val onSelectChapter: (Long) -> Unit,
    private val showChapters: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showChapters.value = false
        // Tapping the already selected chapter just closes the list.
        if (selectedChapterId == null || item.id != selectedChapterId) {
            selectionHaptics.selection()
            onSelectChapter(item.id)
        }
    }
}
