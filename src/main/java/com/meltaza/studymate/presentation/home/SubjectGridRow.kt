/*
 * Renders one row of subject cards in which every card and every filler spacer takes weight 1f, so
 * each cell has the same width however many subjects arrive. Opening a card sends the subject id
 * to the navigation callback, and logging calls the view model's openLogSession.
 */
package com.meltaza.studymate.presentation.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.domain.model.Subject

/** One row of the two-pane subject grid: [columnCount] equal cells, a short last row padded with spacers. */
@Composable
fun SubjectGridRow(
    subjects: List<Subject>,
    columnCount: Int,
    onNavigateToSubjectDetail: (Long) -> Unit,
    viewModel: HomeViewModel,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        subjects.forEach { subject ->
            Box(Modifier.weight(1f)) {
                WideSubjectCard(
                    subject = subject,
                    onOpen = { onNavigateToSubjectDetail(subject.id) },
                    onLog = { viewModel.openLogSession(subject.id) },
                )
            }
        }
        // Fills a short row, so 3 columns with 1 subject adds 2 spacers. A negative count adds
        // none.
        repeat(columnCount - subjects.size) { Spacer(Modifier.weight(1f)) }
    }
}
