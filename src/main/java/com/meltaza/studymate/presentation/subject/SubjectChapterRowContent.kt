/*
 * Draws one chapter row in a subject's chapter list: a circular badge on the left, the title and
 * page range in the middle, and the progress percentage with a status label on the right. The two
 * flags passed in set the colours and the badge content, while the status label comes from the
 * chapter's own status field. When both flags are true, the completed styling wins everywhere. The
 * class is itself the composable lambda, so a caller builds it with the row's data and then
 * invokes it inside a composition.
 */
package com.meltaza.studymate.presentation.subject

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.ChapterStatus
import com.meltaza.studymate.ui.theme.LimeDeep

/**
 * Implementing a composable function type lets an instance be passed wherever a composable content
 * lambda is expected, with its inputs fixed at construction.
 */
private class SubjectChapterRowContent(
    private val isCompleted: Boolean,
    private val isActive: Boolean,
    private val subjectColor: Color,
    private val chapter: Chapter,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Completed is checked first, so a chapter flagged both completed and active gets the lime
        // badge rather than the subject colour.
        val circleColor = when {
            isCompleted -> LimeDeep.copy(alpha = 0.16f)
            isActive -> subjectColor.copy(alpha = 0.20f)
            else -> MaterialTheme.colorScheme.surfaceVariant
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clip comes before background so the fill is painted inside the circle; in the other
            // order the background would cover the full square.
            Box(
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(circleColor),
                contentAlignment = Alignment.Center,
            ) {
                // A completed chapter shows a check mark with an accessibility description in
                // place of its number.
                if (isCompleted) {
                    Icon(
                        Icons.Filled.Check,
                        contentDescription = stringResource(R.string.cd_completed),
                        modifier = Modifier.size(18.dp),
                        tint = LimeDeep,
                    )
                } else {
                    // Only the active chapter's number takes the subject colour, and upcoming ones
                    // stay muted.
                    val numberColor =
                        if (isActive) subjectColor else MaterialTheme.colorScheme.onSurfaceVariant
                    Text(
                        chapter.chapterNumber.toString(),
                        color = numberColor,
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }
            }
            // The weight gives this column all the width left after the badge and the right
            // column, so a long title wraps instead of pushing the percentage off the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The active chapter's title is bold and the others are medium weight.
                Text(
                    chapter.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall.copy(
                        fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                    ),
                )
                Spacer(Modifier.height(2.dp))
                // The formatted start-end page text gets a page-count suffix appended outside the
                // resource, so totalPages 12 adds " (12p)".
                Text(
                    stringResource(
                        R.string.subject_pages_range_fmt,
                        chapter.startPage,
                        chapter.endPage,
                    ) + " (${chapter.totalPages}p)",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The right column has no weight, so it takes only the width its two labels need and
            // sits at the row's end.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                // This uses the same precedence as the badge colour, so the percentage matches the
                // circle.
                val progressColor = when {
                    isCompleted -> LimeDeep
                    isActive -> subjectColor
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }
                // The progress fraction is scaled and truncated, so 0.456 becomes 45.6 and shows
                // as "45%".
                Text(
                    "${(chapter.progressPercentage * 100).toInt()}%",
                    color = progressColor,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                )
                // The label follows chapter.status and not the flags. Because the when is an
                // expression, every ChapterStatus value needs a branch here.
                Text(
                    stringResource(
                        when (chapter.status) {
                            ChapterStatus.COMPLETED -> R.string.chapter_status_done
                            ChapterStatus.IN_PROGRESS -> R.string.chapter_status_active
                            ChapterStatus.UPCOMING -> R.string.chapter_status_upcoming
                        }
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                )
            }
        }
    }
}
