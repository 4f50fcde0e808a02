/*
 * Renders the home screen: a full-size tinted box that holds an adaptive workspace with one
 * scrolling list, plus a log-session bottom sheet laid over it. The list is built top to bottom
 * from uiState: a header (a count heading or the compact overview), an optional due-card review
 * prompt, an optional interleaving nudge, and then exactly one of an empty-state card, a grid of
 * subject rows or a subject card stack. Data flows one way: HomeViewModel's uiState is collected
 * as Compose state and read by every branch, while taps either call the navigation lambdas or ask
 * the view model to open or close the log sheet. The sheet appears only while uiState reports
 * isLogSheetOpen, and both of its exit callbacks go back through the same view model.
 */
package com.meltaza.studymate.presentation.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.Shuffle
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.AdaptiveWorkspace
import com.meltaza.studymate.presentation.common.GlassCard
import com.meltaza.studymate.presentation.common.StudyMascot
import com.meltaza.studymate.presentation.common.motion.MotionButton
import com.meltaza.studymate.presentation.common.studyContentBottomPadding
import com.meltaza.studymate.presentation.home.components.SubjectCardStack
import com.meltaza.studymate.presentation.home.components.SubjectStackItemKey
import com.meltaza.studymate.presentation.session.LogSessionBottomSheet
import com.meltaza.studymate.presentation.session.LogSessionViewModel
import com.meltaza.studymate.ui.theme.LimeBackground
import com.meltaza.studymate.ui.theme.AccentAmber
import com.meltaza.studymate.ui.theme.AccentCyan
import com.meltaza.studymate.ui.theme.BrandYellow
import com.meltaza.studymate.ui.theme.Ink
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The navigation lambdas are handed down unchanged; the review-queue and settings callbacks
 * default to empty lambdas, so a caller that omits them gets taps that do nothing.
 */
@Composable
fun HomeScreen(
    onNavigateToSubjectDetail: (Long) -> Unit,
    onNavigateToAddSubject: () -> Unit,
    onNavigateToReviewQueue: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // koinViewModel scopes the instance to the current ViewModelStoreOwner, so the same
    // HomeViewModel is returned across recompositions and configuration changes.
    val viewModel: HomeViewModel = koinViewModel()
    // Each new emission of uiState recomposes the screen, and every conditional item below reads
    // this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The list state is created outside BoxWithConstraints so the scroll position survives width
    // changes. In the single-pane branch the same state is also passed to SubjectCardStack, so the
    // stack and the outer list share one scroll state.
    val subjectListState = rememberLazyListState()
    // Modifier order matters: background is applied before statusBarsPadding, so the lime colour
    // fills the area behind the status bar while the content starts below it.
    Box(
        modifier = modifier.fillMaxSize().background(LimeBackground).statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The content lambda's twoPane flag drives two choices below: which header item leads the
        // list, and whether the subjects are shown as a grid or as a stack.
        AdaptiveWorkspace(
            overview = {
                WideHomeOverview(
                    state = uiState,
                    onSettings = onNavigateToSettings,
                    onAddSubject = onNavigateToAddSubject,
                    onLogProgress = { viewModel.openLogSession() },
                )
            },
        ) { twoPane ->
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // The width is measured inside the pane, not the window: 600.dp gives one column,
                // while 640.dp or more gives two. Only the two-pane grid branch uses this count.
                val subjectColumnCount = if (maxWidth < 640.dp) 1 else 2

                // Items are emitted in a fixed order, and each is added only when its condition
                // holds, so the list's length changes with the state.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = subjectListState,
                    contentPadding = PaddingValues(
                        start = 12.dp,
                        top = 8.dp,
                        end = 12.dp,
                        bottom = studyContentBottomPadding,
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // In two-pane mode the header is a plain heading with the subject count
                    // appended, e.g. five subjects give the label followed by " (5)". While
                    // subjects are still loading, it shows " (0)".
                    if (twoPane) {
                        item {
                            Text(
                                stringResource(R.string.home_all_subjects) + " (" + uiState.subjects.size + ")",
                                style = MaterialTheme.typography.headlineMedium,
                            )
                        }
                    } else {
                        // Only the overview, the grid rows and the stack have explicit keys; the
                        // review prompt and the nudge use position-based keys, so they shift index
                        // when items above them appear or disappear.
                        item(key = "overview") {
                            CompactHomeOverview(
                                state = uiState,
                                onSettings = onNavigateToSettings,
                                onAddSubject = onNavigateToAddSubject,
                                onLogProgress = { viewModel.openLogSession() },
                            )
                        }
                    }

                    // Due-card review prompt, shown only when review cards are due.
                    if (uiState.dueCardCount > 0) {
                        // The count is passed twice to pluralStringResource: first to pick the
                        // plural form (1 picks the singular form, 3 the plural form), then as the
                        // format argument shown in the text.
                        item {
                            GlassCard(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(18.dp),
                                onClick = onNavigateToReviewQueue,
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(42.dp)
                                            .clip(CircleShape)
                                            .background(AccentCyan.copy(alpha = 0.16f)),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // A null content description is set here and on the
                                        // trailing arrow, so these icons are not read aloud.
                                        Icon(
                                            Icons.Outlined.Style,
                                            contentDescription = null,
                                            tint = AccentCyan,
                                        )
                                    }
                                    // weight(1f) gives the text column all the width left over
                                    // after the icon badge and the arrow, which keeps the arrow
                                    // pinned to the end edge.
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            text = pluralStringResource(
                                                R.plurals.home_cards_to_review,
                                                uiState.dueCardCount,
                                                uiState.dueCardCount,
                                            ),
                                            color = MaterialTheme.colorScheme.onSurface,
                                            style = MaterialTheme.typography.titleSmall.copy(
                                                fontWeight = FontWeight.Bold,
                                            ),
                                        )
                                        Text(
                                            text = stringResource(R.string.home_recall_beats_rereading),
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                    // The auto-mirrored arrow flips in right-to-left layouts, so
                                    // it always points toward the end edge.
                                    Icon(
                                        Icons.AutoMirrored.Filled.ArrowForward,
                                        contentDescription = null,
                                        tint = AccentCyan,
                                    )
                                }
                            }
                        }
                    }

                    // Interleaving nudge, shown only when the state names a subject for it.
                    val nudgeSubject = uiState.interleavingNudgeSubject
                    // Reading the property into a local val lets the null check smart-cast it, so
                    // the string resource below receives a non-null subject name.
                    if (nudgeSubject != null) {
                        item {
                            // Unlike the quick-log path from the stack, this card calls
                            // openLogSession with null instead of a subject id. The wide and
                            // compact overviews call it with no argument.
                            GlassCard(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(18.dp),
                                borderColor = AccentAmber.copy(alpha = 0.4f),
                                onClick = { viewModel.openLogSession(null) },
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(42.dp)
                                            .clip(CircleShape)
                                            .background(AccentAmber.copy(alpha = 0.16f)),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Icon(
                                            Icons.Outlined.Shuffle,
                                            contentDescription = null,
                                            tint = AccentAmber,
                                        )
                                    }
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            text = stringResource(R.string.home_mix_it_up_title),
                                            color = MaterialTheme.colorScheme.onSurface,
                                            style = MaterialTheme.typography.titleSmall.copy(
                                                fontWeight = FontWeight.Bold,
                                            ),
                                        )
                                        // The nudged subject is inserted as the format argument of
                                        // the body string.
                                        Text(
                                            text = stringResource(R.string.home_mix_it_up_body, nudgeSubject),
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // The empty card appears only when the list is empty and loading has finished.
                    // While loading with no subjects, the grid branch emits no rows (chunking an
                    // empty list yields no chunks), and the stack branch gets an empty list, so
                    // the empty message does not flash during the first load.
                    if (uiState.subjects.isEmpty() && !uiState.isLoading) {
                        item {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(28.dp),
                                color = MaterialTheme.colorScheme.surface,
                                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                            ) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(24.dp),
                                    verticalArrangement = Arrangement.spacedBy(10.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    StudyMascot()
                                    Text(
                                        stringResource(R.string.home_no_subjects_title),
                                        color = MaterialTheme.colorScheme.onSurface,
                                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                                    )
                                    Text(
                                        stringResource(R.string.home_no_subjects_body),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    // The minimum height of 52.dp keeps the call-to-action button
                                    // tall even when its label is short.
                                    MotionButton(onClick = onNavigateToAddSubject, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = BrandYellow, contentColor = Ink), shape = RoundedCornerShape(18.dp)) {
                                        Text(stringResource(R.string.home_add_subject))
                                    }
                                }
                            }
                        }
                    } else if (twoPane) {
                        // chunked splits the subjects into rows of subjectColumnCount, and the
                        // last row may be shorter: five subjects in two columns give rows of 2, 2
                        // and 1. chunked never yields an empty chunk, so row.first() below always
                        // has an element.
                        val subjectRows = uiState.subjects.chunked(subjectColumnCount)
                        // Each row is keyed by its first subject's id, which stays unique only
                        // while subject ids are distinct. If the column count or the order
                        // changes, rows get new keys and are recreated.
                        items(
                            subjectRows,
                            key = { row -> "subjects-${row.first().id}" },
                        ) { rowSubjects ->
                            SubjectGridRow(
                                subjects = rowSubjects,
                                columnCount = subjectColumnCount,
                                onNavigateToSubjectDetail = onNavigateToSubjectDetail,
                                viewModel = viewModel,
                            )
                        }
                    } else {
                        // The stack occupies a single list item under a shared constant key, so
                        // its identity in the list stays stable while the items above it come and
                        // go.
                        item(key = SubjectStackItemKey) {
                            // Quick log passes the tapped subject's id to openLogSession, which
                            // records it as the selection for the sheet.
                            SubjectCardStack(
                                subjects = uiState.subjects,
                                listState = subjectListState,
                                onOpenSubject = onNavigateToSubjectDetail,
                                onQuickLog = { subjectId -> viewModel.openLogSession(subjectId) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
            }
        }

        // The sheet is composed after AdaptiveWorkspace inside the same Box, so it draws above the
        // list, and it is only composed while the flag is set.
        if (uiState.isLogSheetOpen) {
            // The Koin key embeds the selected subject, so each selection gets its own
            // LogSessionViewModel. A null selection yields the key "LogSession_null", and
            // reopening the sheet for the same subject returns the instance already stored under
            // that key. parametersOf forwards the selection to Koin's definition for the view
            // model.
            val logVm: LogSessionViewModel = koinViewModel(
                key = "LogSession_${uiState.selectedSubjectForLog}",
                parameters = { parametersOf(uiState.selectedSubjectForLog) },
            )
            // Dismissing and saving both close the sheet through the home view model; the sheet
            // only disappears once uiState turns isLogSheetOpen back to false.
            LogSessionBottomSheet(
                viewModel = logVm,
                onDismiss = { viewModel.closeLogSession() },
                onSaved = { viewModel.closeLogSession() },
            )
        }
    }
}
