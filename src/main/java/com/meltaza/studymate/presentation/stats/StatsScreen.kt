/*
 * Builds the statistics tab as a lazy list of card sections drawn only from StatsViewModel's
 * uiState. User actions such as metric choice, calendar date, session deletion with undo, and the
 * badge dialog go back to the view model, which produces the next state. Deleting a session shows
 * a snackbar whose undo action restores the same session object. The selected calendar date drives
 * both the month grid and the list of that day's sessions below it. Private helpers turn the
 * weekly, heatmap and date fields into scaled bars, coloured cells and a month grid.
 */
package com.meltaza.studymate.presentation.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.StudyMetricType
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.presentation.common.StudyIcons
import com.meltaza.studymate.presentation.common.studyContentBottomPadding
import com.meltaza.studymate.ui.theme.BrandBlue
import com.meltaza.studymate.ui.theme.HeatmapEmpty
import com.meltaza.studymate.ui.theme.HeatmapLevel1
import com.meltaza.studymate.ui.theme.HeatmapLevel2
import com.meltaza.studymate.ui.theme.HeatmapLevel3
import com.meltaza.studymate.ui.theme.HeatmapLevel4
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/** The Stats tab: progress, chart, distribution, heatmap, gamification, calendar and insights. */
@Composable
fun StatsScreen(modifier: Modifier = Modifier) {
    val viewModel: StatsViewModel = koinViewModel()
    val state by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // These labels are resolved here because stringResource is composable and cannot be called
    // inside the delete callback.
    val deletedText = stringResource(R.string.session_deleted)
    val undoText = stringResource(R.string.session_undo)
    // The snackbar is shown only after deleteSession calls back. If the user presses undo before
    // it times out, showSnackbar returns ActionPerformed and the same session object is passed to
    // restoreSession.
    val onDelete: (StudySession) -> Unit = { session ->
        viewModel.deleteSession(session) {
            scope.launch {
                if (snackbar.showSnackbar(deletedText, undoText) == SnackbarResult.ActionPerformed) viewModel.restoreSession(session)
            }
        }
    }

    // The snackbar is lifted by the same bottom padding the list uses, and the transparent
    // container lets whatever is behind the screen show through.
    Scaffold(modifier = modifier, containerColor = Color.Transparent, snackbarHost = { SnackbarHost(snackbar, Modifier.padding(bottom = studyContentBottomPadding)) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = studyContentBottomPadding),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item { Text(stringResource(R.string.stats_title), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold) }
            item {
                val g = state.gamification
                Section(stringResource(R.string.stats_level_fmt, g.level, g.levelTitle)) {
                    Text(stringResource(R.string.stats_xp_fmt, g.currentLevelXp, g.nextLevelXpRequired, g.totalXp))
                    // The fraction is clamped so out-of-range values still draw, e.g. 1.3 shows a
                    // full bar and -0.2 an empty one.
                    LinearProgressIndicator(progress = { g.levelProgressPercentage.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
                    TextButton(onClick = viewModel::openBadgesDialog) {
                        Text(stringResource(R.string.stats_badges_fmt, g.unlockedBadgesCount, g.badges.size))
                    }
                }
            }
            item {
                val p = state.performance
                Section(stringResource(R.string.stats_overview)) {
                    Text(stringResource(R.string.stats_streak_fmt, state.streakInfo.currentStreakDays, state.streakInfo.longestStreakDays))
                    // The count that picks the plural form comes first, then the four format
                    // arguments, with the session count repeated as the last of them.
                    Text(pluralStringResource(R.plurals.stats_totals_fmt, p.totalSessionsAllTime, p.totalPagesAllTime, p.totalStudyTimeFormatted, p.totalSessionsAllTime))
                    Text(stringResource(R.string.stats_average_fmt, p.averagePagesFormatted, p.maxPagesInSingleDay))
                    Text(stringResource(R.string.stats_best_fmt, p.mostStudiedSubjectName, p.mostProductiveDayName))
                }
            }
            item {
                Section(stringResource(R.string.stats_this_week)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per StudyMetricType entry; tapping a chip asks the view model
                        // to switch metric, which changes the bar values drawn below.
                        StudyMetricType.entries.forEach { metric ->
                            FilterChip(selected = metric == state.selectedMetric, onClick = { viewModel.selectMetric(metric) },
                                label = { Text(stringResource(metricLabel(metric))) })
                        }
                    }
                    WeeklyChart(state)
                }
            }
            // Sections with no entries are left out of the list entirely; the heatmap and calendar
            // items are always added.
            if (state.distributions.isNotEmpty()) item {
                Section(stringResource(R.string.stats_distribution)) {
                    state.distributions.forEach { d ->
                        Text(stringResource(R.string.stats_distribution_fmt, d.subjectName, d.percentageFormatted, d.totalPages, d.totalMinutes))
                        // Each bar uses the subject's stored colour, and the percentage is passed
                        // to it as the fraction without clamping.
                        LinearProgressIndicator(progress = { d.percentage }, modifier = Modifier.fillMaxWidth(), color = parseColor(d.colorHex))
                    }
                }
            }
            item { Section(stringResource(R.string.stats_heatmap)) { Heatmap(state) } }
            if (state.challenges.isNotEmpty()) item {
                Section(stringResource(R.string.stats_challenges)) {
                    state.challenges.forEach { c ->
                        Text(c.title, fontWeight = FontWeight.SemiBold)
                        Text(stringResource(R.string.stats_challenge_fmt, c.currentValue, c.targetValue, c.progressPercentFormatted),
                            style = MaterialTheme.typography.bodySmall)
                        LinearProgressIndicator(progress = { c.progressPercentage }, modifier = Modifier.fillMaxWidth())
                    }
                }
            }
            item { Section(stringResource(R.string.stats_calendar)) { MonthCalendar(state, viewModel::selectCalendarDate) } }
            item {
                // The formatter is created on each composition with the default locale, so the day
                // heading follows the current language.
                Text(stringResource(R.string.stats_day_fmt, SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(state.selectedCalendarDate),
                    state.selectedDayPages, state.selectedDayMinutes), fontWeight = FontWeight.SemiBold)
            }
            // Session ids are the item keys, so deleting or restoring a session keeps the other
            // rows' identity instead of matching by position.
            items(state.selectedDaySessions, key = { it.id }) { session ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.stats_session_fmt, session.subjectName, session.startPage, session.endPage, session.durationFormatted),
                        Modifier.weight(1f))
                    IconButton(onClick = { onDelete(session) }) { Icon(StudyIcons.Delete, stringResource(R.string.common_delete)) }
                }
            }
            item { Insights(state) }
        }
    }

    // The dialog sits outside the Scaffold and shows only while the state flag is set; both
    // dismissal and the OK button call closeBadgesDialog.
    if (state.isBadgesDialogOpen) {
        AlertDialog(
            onDismissRequest = viewModel::closeBadgesDialog,
            confirmButton = { TextButton(onClick = viewModel::closeBadgesDialog) { Text(stringResource(R.string.focus_ok)) } },
            title = { Text(stringResource(R.string.stats_badges_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.gamification.badges.forEach { b ->
                        Text((if (b.isUnlocked) "✓ " else "· ") + b.title, fontWeight = FontWeight.SemiBold)
                        Text(b.description, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
        )
    }
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * The when is exhaustive over StudyMetricType, so a new entry will not compile until it is given a
 * label.
 */
private fun metricLabel(metric: StudyMetricType) = when (metric) {
    StudyMetricType.PAGES -> R.string.stats_metric_pages
    StudyMetricType.TIME -> R.string.stats_metric_time
    StudyMetricType.SESSIONS -> R.string.stats_metric_sessions
}

/**
 * parseColor throws on text it cannot parse, so a malformed stored colour falls back to BrandBlue
 * instead of failing the whole screen.
 */
private fun parseColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(BrandBlue)

/** One bar per day of the week, each labelled with its value for the selected metric. */
@Composable
private fun WeeklyChart(state: StatsUiState) {
    // Values are mapped in weeklyData's order, so values[i] belongs to the day drawn at index i.
    val values = state.weeklyData.map {
        when (state.selectedMetric) {
            StudyMetricType.PAGES -> it.pages
            StudyMetricType.TIME -> it.durationMinutes
            StudyMetricType.SESSIONS -> it.sessionCount
        }
    }
    // The floor of 1 keeps the division below valid for an all-zero week, whose bars then draw
    // flat.
    val max = (values.maxOrNull() ?: 0).coerceAtLeast(1)
    Row(Modifier.fillMaxWidth().height(160.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        state.weeklyData.forEachIndexed { i, day ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(values[i].toString(), style = MaterialTheme.typography.labelSmall)
                // Height is 110 dp scaled by value over max, plus a 2 dp stub so zero days stay
                // visible. With values 0, 5 and 10, the bars are 2, 57 and 112 dp tall; today's
                // bar is BrandBlue.
                Box(
                    Modifier.fillMaxWidth().height(110.dp * values[i] / max + 2.dp).clip(RoundedCornerShape(6.dp))
                        .background(if (day.isToday) BrandBlue else HeatmapLevel2)
                        .semantics { contentDescription = day.fullDate + ": " + values[i] },
                )
                Text(day.dayName, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** Weeks as columns, days as rows; the colour steps with each day's intensity level. */
@Composable
private fun Heatmap(state: StatsUiState) {
    val colors = listOf(HeatmapEmpty, HeatmapLevel1, HeatmapLevel2, HeatmapLevel3, HeatmapLevel4)
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        // Consecutive entries are cut into groups of seven, each drawn as one column; a last group
        // with fewer than seven entries gives a shorter column.
        state.heatmapData.chunked(7).forEach { week ->
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                week.forEach { day ->
                    Box(
                        Modifier.size(12.dp).clip(RoundedCornerShape(3.dp))
                            .background(colors[day.intensityLevel.coerceIn(0, 4)])
                            .semantics { contentDescription = day.dateString + ": " + day.pagesStudied },
                    )
                }
            }
        }
    }
}

/** The month of the selected day; tapping a day lists its sessions below. */
@Composable
private fun MonthCalendar(state: StatsUiState, onSelect: (Long) -> Unit) {
    // Set to the first of the selected date's month while keeping that date's time of day.
    val cal = Calendar.getInstance().apply { timeInMillis = state.selectedCalendarDate; set(Calendar.DAY_OF_MONTH, 1) }
    // The set holds the startOfDay value of each date with pages studied, and is rebuilt only when
    // heatmapData changes.
    val studied = remember(state.heatmapData) { state.heatmapData.filter { it.pagesStudied > 0 }.map { startOfDay(it.dateMillis) }.toSet() }
    // Counts the blank cells before day 1 from the locale's first weekday: a month starting on
    // Wednesday gives 3 with Sunday first and 2 with Monday first.
    val lead = (cal.get(Calendar.DAY_OF_WEEK) - cal.firstDayOfWeek + 7) % 7
    // The month's real length, e.g. 29 for a leap-year February.
    val days = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    // Works on a clone so cal stays on the shown month. Shifting from day 1 avoids day overflow,
    // so the result is the first of the previous or next month.
    fun shifted(months: Int) = (cal.clone() as Calendar).apply { add(Calendar.MONTH, months) }.timeInMillis
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onSelect(shifted(-1)) }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.stats_previous_month))
        }
        Text(SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.time), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        IconButton(onClick = { onSelect(shifted(1)) }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.stats_next_month))
        }
    }
    (0 until lead + days).chunked(7).forEach { week ->
        Row {
            for (slot in 0 until 7) {
                // Slots run from 0 to lead plus days minus 1, so the day is slot minus lead plus
                // 1; with lead 3, slot 3 is day 1. Slots missing from a short last week read as -1
                // and become spacers.
                val dayNumber = (week.getOrNull(slot) ?: -1) - lead + 1
                Box(Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                    if (dayNumber >= 1) {
                        // Only the day of month changes, so the cell keeps the selected date's
                        // time of day and equals selectedCalendarDate exactly on the selected day.
                        val millis = (cal.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, dayNumber) }.timeInMillis
                        val selected = millis == state.selectedCalendarDate
                        Box(
                            Modifier.size(36.dp).clip(RoundedCornerShape(18.dp))
                                .background(if (selected) BrandBlue else if (millis in studied) HeatmapLevel1 else Color.Transparent)
                                .clickable { onSelect(millis) },
                            contentAlignment = Alignment.Center,
                        ) { Text(dayNumber.toString(), color = if (selected) Color.White else Color.Unspecified) }
                    } else Spacer(Modifier)
                }
            }
        }
    }
}

@Composable
private fun Insights(state: StatsUiState) {
    Section(stringResource(R.string.stats_insights)) {
        val f = state.focusInsight
        Text(stringResource(R.string.stats_focus_fmt, f.today, f.thisWeek, f.lastWeek))
        f.worstApp?.let { Text(stringResource(R.string.stats_worst_app_fmt, it)) }
        // Only subjects whose retention entry reports enough data are listed.
        state.retentionStats.filter { it.hasEnoughData }.forEach {
            Text(stringResource(R.string.stats_retention_fmt, it.subjectName, it.percentFormatted))
        }
        // A null daysToFinish switches that subject's line to the idle message.
        state.pacePredictions.forEach { p ->
            Text(p.daysToFinish?.let { stringResource(R.string.stats_pace_fmt, p.subjectName, it) }
                ?: stringResource(R.string.stats_pace_idle_fmt, p.subjectName))
        }
        // The worst-app and best-hour lines each appear only when their value is present.
        state.timeOfDay.best?.let { Text(stringResource(R.string.stats_best_hour_fmt, it.getLabel(), it.pages)) }
    }
}
