/*
 * Draws one chapter chip in a lazy list, taking the chapter at the given index. Its label is
 * formatted from the chapter number and title, and its click goes to a remembered
 * ChapterChoiceClick. The shared showChapters state both enables the chips and is cleared by a
 * click, so every chip turns disabled once a choice is made.
 */
package com.meltaza.studymate.presentation.focus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.presentation.common.StudyHaptics

class ChapterListItemContent(
    private val items: List<Any>,
    private val selectedChapterId: Long?,
    private val enabled: Boolean,
    private val selectionHaptics: StudyHaptics,
    private val onSelectChapter: (Long) -> Unit,
    private val showChapters: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Every item must be a Chapter, or this cast throws ClassCastException.
        val chapter = items[index] as Chapter
        val label = stringResource(R.string.focus_chapter_chip_fmt, chapter.chapterNumber, chapter.title)
        // A null selection leaves every chip unselected.
        val selected = selectedChapterId != null && chapter.id == selectedChapterId
        // A chip is clickable only while the list is shown and the caller enables it.
        val chipEnabled = enabled && showChapters.value
        val onClick =
            remember(chapter, selectedChapterId, selectionHaptics, onSelectChapter) {
                ChapterChoiceClick(
                    item = chapter,
                    selectedChapterId = selectedChapterId,
                    selectionHaptics = selectionHaptics,
                    onSelectChapter = onSelectChapter,
                    showChapters = showChapters,
                )
            }
        MaterialChoice(
            label = label,
            selected = selected,
            enabled = chipEnabled,
            onClick = onClick,
        )
    }
}
