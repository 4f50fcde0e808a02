/*
 * Two composables for a wide home layout: one builds a column with the greeting, the user name,
 * today's study totals and two action buttons, and the other builds a clickable card for a single
 * subject with its reading progress. Both draw only from the values passed in (HomeUiState and
 * Subject). Every user action goes back to the caller through a callback lambda. Neither keeps
 * state of its own, apart from one remembered progress lambda in the card.
 */
package com.meltaza.studymate.presentation.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.motion.MotionButton
import com.meltaza.studymate.ui.theme.BrandBlue
import com.meltaza.studymate.ui.theme.BrandBlueSoft
import com.meltaza.studymate.ui.theme.BrandYellow
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.InkSecondary

/**
 * Lays out its children top to bottom with 24dp gaps. The user name and the numbers come from the
 * state; all other text is loaded from string resources.
 */
@Composable
fun WideHomeOverview(
    state: HomeUiState,
    onSettings: () -> Unit,
    onAddSubject: () -> Unit,
    onLogProgress: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the greeting all leftover width in the row, which pushes the
            // settings button to the right edge.
            Text(
                text = stringResource(state.greetingRes),
                color = InkSecondary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onSettings) {
                Icon(painterResource(R.drawable.ic_settings), null, Modifier.size(20.dp), InkSecondary)
            }
        }
        Text(state.userName, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Text(stringResource(R.string.home_study_today), style = MaterialTheme.typography.titleLarge)
        Surface(shape = MaterialTheme.shapes.extraLarge, color = BrandYellow) {
            Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${state.todayProgress.pagesStudied}", style = MaterialTheme.typography.displayMedium, color = Ink)
                Text(stringResource(R.string.home_pages_today), style = MaterialTheme.typography.bodyMedium, color = Ink)
            }
        }
        Text(state.todayProgress.durationFormatted, style = MaterialTheme.typography.headlineSmall, color = BrandBlue)
        // The count is passed twice. The first argument picks the plural form and the second fills
        // the format placeholder, so a sessionCount of 1 selects the singular form and prints 1.
        Text(
            pluralStringResource(R.plurals.today_hero_sessions_fmt, state.todayProgress.sessionCount, state.todayProgress.sessionCount),
            color = InkSecondary,
        )
        // The log button is enabled only when the state holds at least one subject. With an empty
        // list the button is still drawn but ignores taps.
        val canLog = state.subjects.isNotEmpty()
        MotionButton(
            onClick = onLogProgress,
            modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
            enabled = canLog,
        ) {
            Icon(painterResource(R.drawable.ic_plus), null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.home_log_new_progress))
        }
        // This button has no enabled condition, so it stays usable in the empty-subjects case
        // where the log button is disabled.
        OutlinedButton(
            onClick = onAddSubject,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            shape = CircleShape,
        ) {
            Icon(painterResource(R.drawable.ic_plus), null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.home_add_subject))
        }
    }
}

/**
 * The whole card is clickable and calls onOpen. The inner TextButton handles its own tap and calls
 * only onLog.
 */
@Composable
fun WideSubjectCard(
    subject: Subject,
    onOpen: () -> Unit,
    onLog: () -> Unit,
) {
    Surface(
        onClick = onOpen,
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Surface(shape = CircleShape, color = BrandBlueSoft) {
                    Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                        Icon(painterResource(R.drawable.ic_book), null, tint = BrandBlue, modifier = Modifier.size(20.dp))
                    }
                }
                // progressPercentage is read as a fraction. Multiplying by 100 and calling toInt()
                // truncates, so 0.456 shows as 45%. This text is not clamped like the bar below,
                // so 1.2 would show 120%.
                Text(
                    "${(subject.progressPercentage * 100).toInt()}%",
                    color = BrandBlue,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // Setting minLines and maxLines both to 2 gives every card's title the same height. A
            // one-line name leaves a blank second line, and a longer name is cut off with an
            // ellipsis.
            Text(
                subject.name,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                subject.bookTitle,
                color = InkSecondary,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The lambda is rebuilt only when subject changes by equality. It clamps the value to
            // the 0..1 range the indicator expects, so 1.3 becomes 1.0 and -0.1 becomes 0.
            val progress = remember(subject) {
                { subject.progressPercentage.coerceIn(0f, 1f) }
            }
            // Because progress is passed as a lambda, the indicator reads the clamped value when
            // it draws rather than when this function runs.
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier.fillMaxWidth(),
                color = BrandBlue,
                trackColor = BrandBlueSoft,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows the raw page numbers, for example "40 / 200". weight(1f) fills the
                // leftover width so the log button sits at the right end.
                Text(
                    "${subject.currentPage} / ${subject.totalPages}",
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onLog) {
                    Text(stringResource(R.string.home_log_short))
                    Spacer(Modifier.width(4.dp))
                    Icon(painterResource(R.drawable.ic_plus), null, Modifier.size(14.dp))
                }
            }
        }
    }
}
