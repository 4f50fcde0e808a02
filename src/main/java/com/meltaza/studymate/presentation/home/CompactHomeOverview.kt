/*
 * Renders the compact home header from a HomeUiState. It has a greeting row with the streak and an
 * initial avatar that opens settings, a large two-line headline with the subject count, and a date
 * pill beside three timeline-style metrics for today's pages, sessions and focus time. A footer
 * shows the page total with buttons to log progress and add a subject. All shown values are read
 * from state, resources or the clock on each recomposition, and the three callbacks are only
 * passed to buttons, never stored. OverviewMetric draws each metric row's marker and its text.
 */
package com.meltaza.studymate.presentation.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.StudyIcons
import com.meltaza.studymate.presentation.common.motion.MotionIconButton
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.presentation.common.motion.appearOnce
import com.meltaza.studymate.ui.theme.InkTertiary
import com.meltaza.studymate.ui.theme.LimeBackground
import com.meltaza.studymate.ui.theme.LimeSurfaceSoft
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.Lime
import java.text.SimpleDateFormat
import java.util.Date

@Composable
fun CompactHomeOverview(
    state: HomeUiState,
    onSettings: () -> Unit,
    onAddSubject: () -> Unit,
    onLogProgress: () -> Unit,
) {
    val muted = InkTertiary
    // The primary locale of the configuration drives three things below: the date format, the
    // casing of the avatar initial and the headline letter spacing.
    val locale = LocalConfiguration.current.locales[0]
    // Builds a new formatter and reads the current time on every recomposition, so the pill
    // changes only when the composable recomposes; pattern "MMM, dd" gives output such as "Mar,
    // 05" in an English locale.
    val date = SimpleDateFormat("MMM, dd", locale).format(Date())
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp).appearOnce(),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the greeting column take only the width left over, so a long user
            // name ellipsizes on its one line instead of pushing the streak and avatar off screen.
            Column(Modifier.weight(1f)) {
                Text(stringResource(state.greetingRes), color = muted, style = MaterialTheme.typography.labelMedium)
                Text(
                    state.userName,
                    color = Ink,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.today_hero_streak_fmt, state.streakInfo.currentStreakDays),
                    color = Ink,
                    style = MaterialTheme.typography.labelSmall,
                )
                Icon(Icons.Default.LocalFireDepartment, null, Modifier.size(14.dp), tint = Ink)
            }
            Spacer(Modifier.width(8.dp))
            val settingsLabel = stringResource(R.string.settings_title)
            // The avatar shows only a letter, so the settings title is attached as the button's
            // content description to give it an accessible label.
            MotionIconButton(onSettings, modifier = Modifier.semantics { contentDescription = settingsLabel }) {
                Box(Modifier.size(40.dp).background(Ink, CircleShape), contentAlignment = Alignment.Center) {
                    // take(1) gives an empty string for an empty userName, leaving the circle
                    // blank rather than failing; uppercasing with the locale applies that
                    // language's casing rules.
                    Text(state.userName.take(1).uppercase(locale), color = Lime, fontWeight = FontWeight.Bold)
                }
            }
        }
        Column(Modifier.fillMaxWidth()) {
            // Step-based auto-size shrinks the headline from 40sp toward 28sp until it fits on one
            // line; letter spacing is 0sp when the language code is "bn" and -1.5sp otherwise.
            Text(
                stringResource(R.string.home_all_subjects),
                color = muted,
                fontWeight = FontWeight.Normal,
                lineHeight = 48.sp,
                letterSpacing = if (locale.language == "bn") 0.sp else (-1.5).sp,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 28.sp,
                    maxFontSize = 40.sp,
                ),
                maxLines = 1,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // weight(1f, fill = false) lets this headline shrink to make room for the count
                // but never stretch, so the count sits right after the text instead of at the far
                // edge.
                Text(
                    stringResource(R.string.home_study_today),
                    color = Ink,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 48.sp,
                    letterSpacing = if (locale.language == "bn") 0.sp else (-1.5).sp,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 28.sp,
                        maxFontSize = 40.sp,
                    ),
                    maxLines = 1,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Shows the number of subjects in state, so three subjects render as "(3)".
                Text(
                    "(${state.subjects.size})",
                    color = Ink,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 3.dp, top = 3.dp),
                )
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Surface(color = Lime, shape = CircleShape) {
                Text(date, Modifier.padding(horizontal = 24.dp, vertical = 12.dp), style = MaterialTheme.typography.bodyMedium, color = Ink)
            }
            Column(Modifier.weight(1f)) {
                // The pages and focus rows pass a value and render as "value · label", for example
                // "12 · pages"; the sessions row passes null and is the only emphasized row.
                OverviewMetric(stringResource(R.string.unit_pages_lower), state.todayProgress.pagesStudied.toString(), false)
                // sessionCount is passed twice: once as the quantity that picks the plural form
                // and once as the format argument inside it.
                OverviewMetric(pluralStringResource(R.plurals.today_hero_sessions_fmt, state.todayProgress.sessionCount, state.todayProgress.sessionCount), null, true)
                OverviewMetric(stringResource(R.string.today_hero_focus_duration), state.todayProgress.durationFormatted, false)
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                // Repeats the pages figure as a large number with tight -5sp spacing.
                Text(
                    state.todayProgress.pagesStudied.toString(),
                    color = Ink,
                    fontSize = 76.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 78.sp,
                    letterSpacing = (-5).sp,
                )
                Text(stringResource(R.string.home_pages_today), color = muted, style = MaterialTheme.typography.labelSmall)
            }
            val updateProgressLabel = stringResource(R.string.home_update_progress)
            // The filter icon has no text beside it, so updateProgressLabel is its content
            // description.
            Surface(color = Color.White, shape = CircleShape) {
                MotionIconButton(onLogProgress) { Icon(StudyIcons.Filter, updateProgressLabel, Modifier.size(20.dp), tint = Ink) }
            }
            Surface(color = LimeSurfaceSoft, shape = CircleShape) {
                MotionTextButton(onAddSubject) { Text(stringResource(R.string.home_add_subject), color = Ink) }
            }
        }
    }
}

/**
 * Lays out one metric row as a fixed 12×24dp marker followed by its text. The emphasized flag
 * switches both the ring and the text from the muted colors to Ink and adds a filled dot.
 */
@Composable
private fun OverviewMetric(label: String, value: String?, emphasized: Boolean) {
    Row(
        modifier = Modifier.heightIn(min = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Timeline marker: vertical rule with a ring, filled in the middle when emphasized.
        Canvas(Modifier.size(width = 12.dp, height = 24.dp)) {
            // For the 12×24dp canvas the center lands at 6dp, 12dp, converted to pixels by the
            // draw scope.
            val center = Offset(size.width / 2f, size.height / 2f)
            // The rule spans the full canvas height, so rows stacked in a column, each at least
            // 24dp tall, join into one continuous vertical line.
            drawLine(Color(0xFFD0D0D4), Offset(center.x, 0f), Offset(center.x, size.height), strokeWidth = 1.dp.toPx())
            // A 4dp disc in the background color is drawn over the rule first, hiding the line
            // just around the ring so the marker looks cut into the line.
            drawCircle(LimeBackground, radius = 4.dp.toPx(), center = center)
            // Ring of 3dp radius with a 1dp stroke, Ink when emphasized and grey otherwise;
            // drawing order matters, since it must sit above the masking disc.
            drawCircle(if (emphasized) Ink else Color(0xFFBDBDC2), radius = 3.dp.toPx(), center = center, style = Stroke(1.dp.toPx()))
            if (emphasized) drawCircle(Ink, radius = 1.5.dp.toPx(), center = center)
        }
        // A null value shows the label alone, which the sessions row relies on because its label
        // already contains the count.
        Text(
            text = if (value == null) label else "$value · $label",
            color = if (emphasized) Ink else InkTertiary,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
