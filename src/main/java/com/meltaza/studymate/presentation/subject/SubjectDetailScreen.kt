/*
 * Shows one subject's detail screen in Jetpack Compose, driven by a per-subject view model
 * obtained through Koin. The view model's UI state flow is collected once at the top and passed
 * down as plain values. SubjectDetailScreen holds the screen-local state: the delete-subject flag,
 * the session being edited and the session awaiting delete confirmation. It gives that state to
 * children as values plus setter callbacks. Rows and buttons only report taps upward, the screen
 * opens the dialogs, and confirmed actions go to the view model: deleting the subject, deleting
 * and restoring sessions behind an undo snackbar, toggling the log session sheet and completing
 * revisions.
 */
package com.meltaza.studymate.presentation.subject

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.presentation.session.EditSessionDialog
import com.meltaza.studymate.ui.theme.LimeDeep
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.StudyTopBar
import com.meltaza.studymate.presentation.common.motion.MotionIconButton
import com.meltaza.studymate.presentation.common.motion.pressMotion
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.Lime
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.Alignment
import com.meltaza.studymate.presentation.session.LogSessionBottomSheet
import com.meltaza.studymate.presentation.session.LogSessionViewModel
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.ChapterStatus
import com.meltaza.studymate.presentation.common.AnimatedProgressBar
import com.meltaza.studymate.presentation.common.GlassCard
import com.meltaza.studymate.presentation.common.LocalWideNavigation
import com.meltaza.studymate.presentation.common.SubjectIconBadge
import com.meltaza.studymate.ui.theme.AccentBlue
import com.meltaza.studymate.ui.theme.AccentViolet
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.outlined.Style
import androidx.compose.ui.draw.clip
import com.meltaza.studymate.domain.model.RevisionItem
import com.meltaza.studymate.ui.theme.AccentCyan
import androidx.compose.runtime.rememberUpdatedState

// ─────────────────────────────────────────────────────────────────────────────
// Main Screen
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun SubjectDetailScreen(
    subjectId: Long,
    onNavigateBack: () -> Unit,
    onNavigateToEdit: (Long) -> Unit,
    onNavigateToReview: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The key makes the view model store hold a separate instance for each subject id, so opening
    // another subject does not reuse the instance built for the previous id. parametersOf passes
    // subjectId to the Koin definition that builds it. With the same key and the same owner,
    // recompositions and configuration changes get back the instance already stored.
    val viewModel: SubjectDetailViewModel = koinViewModel(
        key = "SubjectDetail_$subjectId",
        parameters = { parametersOf(subjectId) }
    )
    // collectAsState subscribes to the view model's state flow while this composable is in the
    // composition, and each new value recomposes whatever reads uiState. Every child below
    // receives this one snapshot instead of collecting the flow again.
    val uiState by viewModel.uiState.collectAsState()

    // The host state is remembered so the same snackbar queue survives recompositions. Both the
    // deletion snackbar and the error message below are shown through it, and
    // SubjectDetailSnackbarHost draws it inside the Scaffold.
    val snackbar = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is dismissed or its action is tapped, so it must
    // run in a coroutine. This scope is cancelled when the screen leaves the composition, which
    // also ends any undo wait still in progress.
    val snackScope = rememberCoroutineScope()
    // Both labels are resolved here because stringResource is composable and cannot be called
    // inside the onClick lambda or the launched coroutine where the snackbar is shown.
    val deletedLabel = stringResource(R.string.session_deleted)
    val undoLabel = stringResource(R.string.session_undo)

    // True only between a tap on the top bar delete icon and one of three things: cancel, an
    // outside dismiss, or the completion callback of deleteSubject.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Non-null while the edit dialog is open. SessionRowItem sets it through onEditSession, and
    // the dialog's onDismiss clears it again.
    var editingSession by remember { mutableStateOf<StudySession?>(null) }

    // The dialog is composed only while a session is set, so clearing the state removes it. The
    // session passed in is the instance captured when the row's edit button was tapped.
    editingSession?.let { session ->
        EditSessionDialog(session = session, onDismiss = { editingSession = null })
    }
    // Holds the session whose deletion waits for confirmation. The confirm dialog below is shown
    // exactly while this is non-null. It is cleared only by cancel, an outside dismiss, or a
    // successful delete.
    var sessionPendingDelete by remember { mutableStateOf<StudySession?>(null) }

    // Null while the view model has not supplied a subject, including when none was found. Every
    // use below either falls back to a default or branches on that null.
    val subject = uiState.subject
    // Keyed on subject, so the hex string is parsed again only when a new subject object arrives,
    // not on every recomposition. A null subject or a null colorHex uses the fixed default string.
    // A string that parseColor rejects makes it throw, and the catch then falls back to LimeDeep,
    // so a malformed stored colour does not crash the screen.
    val subjectColor = remember(subject) {
        try {
            Color(AndroidColor.parseColor(subject?.colorHex ?: "#10B981"))
        } catch (e: Exception) { LimeDeep }
    }

    // ── Delete subject dialog ─────────────────────────────────────────────
    if (showDeleteDialog) {
        // Title and body come from string resources. While subject is null, the body format
        // receives an empty name instead of failing.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.subject_delete_title)) },
            text = {
                Text(
                    stringResource(
                        R.string.subject_delete_body_fmt,
                        subject?.name ?: ""
                    )
                )
            },
            confirmButton = {
                MotionTextButton(
                    onClick = {
                        viewModel.deleteSubject {
                            // Both steps run only when the view model invokes this completion
                            // callback. Until deleteSubject calls it, the dialog stays on screen
                            // and navigation waits.
                            showDeleteDialog = false
                            onNavigateBack()
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text(stringResource(R.string.common_delete)) }
            },
            dismissButton = {
                MotionTextButton(onClick = { showDeleteDialog = false }) { Text(stringResource(R.string.common_cancel)) }
            }
        )
    }

    // ── Delete session dialog ─────────────────────────────────────────────
    sessionPendingDelete?.let { session ->
        AlertDialog(
            onDismissRequest = { sessionPendingDelete = null },
            title = { Text(stringResource(R.string.subject_delete_session_title)) },
            text  = {
                Text(
                    stringResource(
                        R.string.subject_delete_session_body_fmt,
                        session.pagesRead, session.durationFormatted
                    )
                )
            },
            confirmButton = {
                // Güvenli silme — hata olursa snackbar + dialog kapanmaz
                MotionTextButton(
                    onClick = {
                        viewModel.deleteSessionSafe(
                            session     = session,
                            onSuccess   = {
                                sessionPendingDelete = null
                                snackScope.launch {
                                    // Runs after the pending delete has been cleared, so the
                                    // confirm dialog is already gone while the snackbar shows.
                                    // showSnackbar returns ActionPerformed when undo is tapped,
                                    // and Dismissed when the short duration runs out or the
                                    // snackbar is otherwise dismissed.
                                    val result = snackbar.showSnackbar(
                                        deletedLabel, undoLabel, duration = SnackbarDuration.Short
                                    )
                                    // Only an explicit tap on undo triggers a restore. A timeout
                                    // or dismissal leaves the deletion in place.
                                    if (result == SnackbarResult.ActionPerformed) {
                                        // Passes the session object captured by this lambda, which
                                        // is the same instance the confirm dialog displayed.
                                        viewModel.restoreSession(session)
                                    }
                                }
                            },
                            onError     = { msg ->
                                // sessionPendingDelete dialog açık kalır → kullanıcı tekrar deneyebilir
                                snackScope.launch { snackbar.showSnackbar(msg) }
                            }
                        )
                    },
                    colors  = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text(stringResource(R.string.common_delete)) }
            },
            dismissButton = {
                MotionTextButton(onClick = { sessionPendingDelete = null }) { Text(stringResource(R.string.common_cancel)) }
            }
        )
    }

    // The Scaffold hosts the top bar, the snackbar host and the log session button. It passes its
    // inner padding to the body so grid content is not drawn under the top bar. Each piece of
    // screen state goes down together with a lambda that writes it back here.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { SubjectDetailTopBar(subject, onNavigateBack, onNavigateToEdit, subjectId, { showDeleteDialog = true }) },
        snackbarHost = { SubjectDetailSnackbarHost(snackbar) },
        floatingActionButton = { LogSessionFab(viewModel) },
        containerColor = MaterialTheme.colorScheme.background
    ) { pv ->
        SubjectDetailContent(
            subject = subject,
            subjectId = subjectId,
            viewModel = viewModel,
            uiState = uiState,
            onNavigateToReview = onNavigateToReview,
            subjectColor = subjectColor,
            editingSession = editingSession,
            onEditSession = { editingSession = it },
            sessionPendingDelete = sessionPendingDelete,
            onRequestDelete = { sessionPendingDelete = it },
            innerPadding = pv
        )
    }
}

/**
 * Thin wrapper, so the Scaffold slot receives only the remembered host state. Snackbars launched
 * from the dialogs above appear here.
 */
@Composable
private fun SubjectDetailSnackbarHost(snackbar: SnackbarHostState) {
    SnackbarHost(hostState = snackbar)
}

/**
 * Top bar showing the subject name and book title, with edit and delete actions. The delete icon
 * does not delete anything itself. It only calls onDelete, which opens the confirmation dialog
 * owned by SubjectDetailScreen.
 */
@Composable
private fun SubjectDetailTopBar(subject: Subject?, onNavigateBack: () -> Unit, onNavigateToEdit: (Long) -> Unit, subjectId: Long, onDelete: () -> Unit) {
    // While subject is null, the title falls back to a generic resource string and the subtitle is
    // null.
    StudyTopBar(
        title = subject?.name ?: stringResource(R.string.subject_details_title),
        subtitle = subject?.bookTitle,
        onNavigateBack = onNavigateBack,
        actions = @Composable {
            // The click lambda is remembered with onNavigateToEdit and subjectId as keys, so the
            // button sees the same lambda instance across recompositions until either key changes.
            // It passes this screen's subjectId, not an id read from the subject object.
            MotionIconButton(onClick = remember(onNavigateToEdit, subjectId) { { onNavigateToEdit(subjectId) } }) {
                Icon(imageVector = Icons.Outlined.Edit, contentDescription = stringResource(R.string.action_edit))
            }
            // onDelete only sets showDeleteDialog in the parent, so nothing is removed until the
            // dialog is confirmed.
            MotionIconButton(onClick = onDelete) {
                Icon(imageVector = Icons.Outlined.Delete, contentDescription = stringResource(R.string.action_delete))
            }
        },
    )
}

/**
 * Floating button that asks the view model to open the log session sheet. The sheet itself is
 * shown by SubjectDetailContent once the state's isLogSheetOpen flag becomes true.
 */
@Composable
private fun LogSessionFab(viewModel: SubjectDetailViewModel) {
    // One interaction source is shared by the button and pressMotion, so the modifier reacts to
    // the same press events the button emits. Separate sources would leave the press animation
    // with no input.
    val fabInteraction = remember { MutableInteractionSource() }
    // Remembered on viewModel so the click lambda keeps its identity across recompositions.
    FloatingActionButton(
        onClick = remember(viewModel) { { viewModel.openLogSession() } },
        modifier = Modifier
            .padding(bottom = 16.dp)
            .pressMotion(interaction = fabInteraction),
        shape = CircleShape,
        containerColor = Lime,
        contentColor = Ink,
        interactionSource = fabInteraction,
    ) {
        Icon(Icons.Outlined.Add, contentDescription = null)
    }
}

// Scaffold body of the subject detail screen: a not-found message when the subject is
// missing after loading, the subject content once it is loaded, and the log session sheet.
@Composable
private fun SubjectDetailContent(
    subject: Subject?,
    subjectId: Long,
    viewModel: SubjectDetailViewModel,
    uiState: SubjectDetailUiState,
    onNavigateToReview: () -> Unit,
    subjectColor: Color,
    editingSession: StudySession?,
    onEditSession: (StudySession) -> Unit,
    sessionPendingDelete: StudySession?,
    onRequestDelete: (StudySession) -> Unit,
    innerPadding: PaddingValues,
) {
    // rememberUpdatedState keeps one State object and replaces its value with the newest uiState
    // on every recomposition. BodyBox therefore receives a stable reference and reads state.value
    // wherever it needs current data.
    val latestUiState = rememberUpdatedState(uiState)
    when {
        // The not-found text appears only after loading has finished with no subject. While
        // loading with no subject, neither branch matches and the body stays empty.
        subject == null && !latestUiState.value.isLoading -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.subject_not_found),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Once a subject exists it is rendered, even if isLoading has been set again.
        subject != null -> {
            // BoxWithConstraints supplies maxWidth to BodyBox, which uses it to choose the column
            // count.
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                BodyBox(
                    innerPadding = innerPadding,
                    onNavigateToReview = onNavigateToReview,
                    subject = subject,
                    subjectColor = subjectColor,
                    state = latestUiState,
                    viewModel = viewModel,
                    onEditSession = onEditSession,
                    onRequestDelete = onRequestDelete,
                )
            }
        }
    }

    // The sheet is composed only while the state flag is set. The log view model is fetched inside
    // this branch, so it is first created when the sheet first opens. Reopening with the same key
    // returns the instance already held by the enclosing view model store owner.
    if (latestUiState.value.isLogSheetOpen) {
        // Keyed per subject so each subject gets its own log session view model
        val logViewModel: LogSessionViewModel = koinViewModel(
            key = "LogSession_Subject_$subjectId",
            parameters = { parametersOf(subjectId) },
        )
        // Saving and dismissing both call closeLogSession on the detail view model, which owns the
        // flag this branch reads.
        LogSessionBottomSheet(
            viewModel = logViewModel,
            onSaved = { viewModel.closeLogSession() },
            onDismiss = { viewModel.closeLogSession() },
        )
    }
}

// Detail grid of the subject screen: header, progress, active chapter, deck,
// pending revisions, and the chapter and session lists.
@Composable
private fun BoxWithConstraintsScope.BodyBox(
    innerPadding: PaddingValues,
    onNavigateToReview: () -> Unit,
    subject: Subject,
    subjectColor: Color,
    state: State<SubjectDetailUiState>,
    viewModel: SubjectDetailViewModel,
    onEditSession: (StudySession) -> Unit,
    onRequestDelete: (StudySession) -> Unit,
) {
    // The colour scheme is read once here and passed to ChapterRowItem as a parameter.
    val cs = MaterialTheme.colorScheme
    // Example: wide navigation with maxWidth of 840.dp gives 2 columns. Wide navigation at 600.dp,
    // or non-wide navigation at 900.dp, gives 1.
    val wide = LocalWideNavigation.current
    // Two columns only on wide navigation layouts with enough room
    val columns = if (wide && maxWidth >= 700.dp) 2 else 1
    // Items without a span take one cell, so with two columns the header and the progress card sit
    // side by side. The chapter and history headers span maxLineSpan to fill a whole row. The
    // Scaffold's inner padding is applied before the extra 20.dp horizontal padding.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // ── Header meta row ───────────────────────────────────────
        item {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // The badge receives the raw hex string rather than the parsed subjectColor,
                    // so the fallback logic above does not apply to it.
                    SubjectIconBadge(
                        iconName = subject.iconName,
                        colorHex = subject.colorHex,
                        size = 56.dp,
                        iconSize = 30.dp,
                    )
                    Column {
                        Text(
                            subject.name,
                            style = MaterialTheme.typography.headlineLarge.copy(
                                fontSize = 28.sp, fontWeight = FontWeight.Bold,
                            ),
                            color = cs.onSurface,
                        )
                        // With an empty author the line is just the book title. Otherwise a middle
                        // dot and the author follow, e.g. book X and author Y show as "X · Y".
                        val authorSuffix =
                            if (subject.author.isNotEmpty()) " \u00b7 ${subject.author}" else ""
                        Text(
                            text = "${subject.bookTitle}$authorSuffix",
                            style = MaterialTheme.typography.bodyMedium,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
            }
        }

        // ── Overall progress glass card ───────────────────────────
        item {
            // Overall progress card. The percent, page numbers and bar come from the subject's own
            // fields. Only the chapter line at the bottom uses the state's chapter list.
            GlassCard(
                Modifier.fillMaxWidth(),
                RoundedCornerShape(28.dp),
                cs.surface,
                cs.outlineVariant,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            stringResource(R.string.subject_overall_progress),
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                            color = cs.onSurface,
                        )
                        // The percent text uses the subject colour so it matches the bar below it.
                        Text(
                            subject.progressPercentFormatted,
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = subjectColor,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                    }
                    // The row is bottom-aligned, so the large page number and the smaller total
                    // share a bottom edge. The 4.dp bottom padding on the total lifts it slightly
                    // off that edge.
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            text = "${subject.currentPage}",
                            style = MaterialTheme.typography.displayMedium.copy(
                                fontSize = 32.sp, fontWeight = FontWeight.Bold,
                            ),
                            color = cs.onSurface,
                        )
                        Text(
                            text = stringResource(R.string.subject_of_total_pages_fmt, subject.totalPages),
                            style = MaterialTheme.typography.titleMedium,
                            color = cs.onSurfaceVariant,
                            modifier = Modifier.padding(bottom = 4.dp),
                        )
                    }
                    // The bar fades from the full subject colour to the same colour at 70% alpha.
                    AnimatedProgressBar(
                        progress = subject.progressPercentage,
                        height = 10.dp,
                        startColor = subjectColor,
                        endColor = subjectColor.copy(alpha = 0.7f),
                    )
                    // pagesRemaining is read from the subject and is not computed in this screen.
                    Text(
                        stringResource(R.string.subject_pages_left_fmt, subject.pagesRemaining),
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )

                    // Current chapter pill (latest chapter whose start ≤ currentPage)
                    val sortedChapters = remember(state.value.chapters) {
                        // Sorting is remembered per chapters list, so it reruns only when the
                        // state delivers a new list. The breakdown list further down still uses
                        // the state's original order.
                        state.value.chapters.sortedBy { it.startPage }
                    }
                    // Falls back to the first sorted chapter when no chapter starts at or before
                    // the current page. Example with chapters starting at 1, 30 and 60: page 45
                    // picks the one at 30, page 75 picks the one at 60, and page 0 matches none
                    // and falls back to the one at 1. An empty chapter list gives null, and the
                    // line is hidden.
                    val currentChapter = remember(sortedChapters, subject.currentPage) {
                        sortedChapters.lastOrNull { it.startPage <= subject.currentPage }
                            ?: sortedChapters.firstOrNull()
                    }
                    // The format receives the picked chapter's own chapterNumber and the size of
                    // the whole chapter list. It does not use the chapter's position in the sorted
                    // list.
                    currentChapter?.let { chapter ->
                        Text(
                            text = stringResource(
                                R.string.subject_up_to_chapter_fmt,
                                chapter.chapterNumber,
                                sortedChapters.size,
                            ),
                            color = subjectColor,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.SemiBold,
                            ),
                        )
                    }
                }
            }
        }

        // ── Current chapter tracker (the chapter currently being studied) ──
        state.value.activeChapter?.let { active ->
            item {
                // Added to the grid only when the state has an active chapter. This value is
                // separate from the chapter line above, which is derived from the subject's
                // current page.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        stringResource(R.string.subject_current_chapter_label),
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                        ),
                        color = cs.onSurfaceVariant,
                    )
                    // The tinted surface uses a 12% alpha subject-colour fill with a 60% alpha
                    // border, setting the active chapter apart from the plain glass cards.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(24.dp),
                        color = subjectColor.copy(alpha = 0.12f),
                        border = BorderStroke(
                            1.5.dp,
                            subjectColor.copy(alpha = 0.6f),
                        ),
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // weight(1f) lets a long title take the remaining width, leaving
                                // the badge at its own size on the right.
                                Text(
                                    text = stringResource(
                                        R.string.subject_active_chapter_fmt,
                                        active.chapterNumber,
                                        active.title,
                                    ),
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.Bold,
                                    ),
                                    color = cs.onSurface,
                                    modifier = Modifier.weight(1f),
                                )
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = subjectColor,
                                ) {
                                    Text(
                                        stringResource(R.string.subject_active_badge),
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                        style = MaterialTheme.typography.labelSmall.copy(
                                            fontWeight = FontWeight.Bold,
                                        ),
                                        color = Color.White,
                                    )
                                }
                            }
                            // The page range, current page and pages read all come straight from
                            // the active chapter's fields.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(
                                    text = stringResource(
                                        R.string.subject_pages_range_fmt,
                                        active.startPage,
                                        active.endPage,
                                    ),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = cs.onSurfaceVariant,
                                )
                                Text(
                                    text = stringResource(
                                        R.string.subject_current_page_fmt,
                                        active.currentPage,
                                    ),
                                    style = MaterialTheme.typography.bodySmall.copy(
                                        fontWeight = FontWeight.SemiBold,
                                    ),
                                    color = cs.onSurface,
                                )
                                Text(
                                    text = stringResource(
                                        R.string.subject_chapter_pages_fmt,
                                        active.pagesRead,
                                        active.totalPages,
                                    ),
                                    color = subjectColor,
                                    style = MaterialTheme.typography.bodySmall.copy(
                                        fontWeight = FontWeight.Bold,
                                    ),
                                )
                            }
                            // Thinner than the overall bar and given only a start colour, so
                            // endColor keeps AnimatedProgressBar's default.
                            AnimatedProgressBar(
                                progress = active.progressPercentage,
                                height = 6.dp,
                                startColor = subjectColor,
                            )
                        }
                    }
                }
            }
        }

        // ── Flash-card deck card (only when the user has any cards) ──
        if (state.value.deck.hasCards) {
            // Added only when the deck has cards, so an empty deck adds no grid item at all.
            item {
                DeckCard(state = state, onNavigateToReview = onNavigateToReview)
            }
        }

        // ── Spaced-revision pending list ──────────────────────────
        if (state.value.pendingRevisions.isNotEmpty()) {
            // The whole revision list is a single grid item. forEach lays out every pending
            // revision eagerly inside it rather than as separate lazy items, so a long list grows
            // this one cell.
            item {
                // A blue border at 40% alpha sets this card apart from the default glass cards.
                GlassCard(
                    Modifier.fillMaxWidth(),
                    RoundedCornerShape(24.dp),
                    cs.surface,
                    AccentBlue.copy(alpha = 0.4f),
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Icon(
                                Icons.Default.Psychology,
                                null,
                                tint = AccentBlue,
                                modifier = Modifier.size(18.dp),
                            )
                            Text(
                                stringResource(R.string.subject_spaced_revision_title),
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontWeight = FontWeight.Bold,
                                ),
                                color = cs.onSurface,
                            )
                        }
                        // Each row shows the chapter title, an interval label and a review button.
                        state.value.pendingRevisions.forEach { rev ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Column(
                                    modifier = Modifier.weight(1f),
                                ) {
                                    Text(
                                        text = rev.chapterTitle,
                                        style = MaterialTheme.typography.titleSmall.copy(
                                            fontWeight = FontWeight.SemiBold,
                                        ),
                                        color = cs.onSurface,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    // Resolved first because the overdue variant embeds it. A
                                    // revision that is not overdue shows this label alone. An
                                    // overdue one passes it as the argument of the overdue format
                                    // and uses the error colour.
                                    val intervalLabel = stringResource(
                                        R.string.revision_interval_fmt,
                                        rev.intervalDay,
                                    )
                                    val label = if (rev.isOverdue)
                                        stringResource(
                                            R.string.subject_overdue_fmt, intervalLabel,
                                        )
                                    else intervalLabel
                                    Text(
                                        text = label,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = if (rev.isOverdue) cs.error
                                        else cs.onSurfaceVariant,
                                    )
                                }
                                // Routes through onCompleteRevision with the whole item, but only
                                // its id reaches the view model.
                                MotionTextButton(
                                    onClick = { onCompleteRevision(viewModel, rev) },
                                ) {
                                    Text(
                                        stringResource(R.string.subject_review_action),
                                        color = AccentViolet,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Chapter breakdown header ──────────────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            // Spans the full row, so in two-column mode it always starts a new line. The count is
            // the size of the chapters list.
            Text(
                stringResource(
                    R.string.subject_chapter_breakdown_fmt,
                    state.value.chapters.size,
                ),
                style = MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.Bold,
                ),
                color = cs.onSurface,
                modifier = Modifier.padding(top = 8.dp),
            )
        }

        // Chapter keys carry a "chapter-" prefix and session keys a "session-" prefix because lazy
        // grid keys must be unique across the whole grid. Without the prefixes, a chapter and a
        // session with the same numeric id would clash. Chapters render in state order, not in the
        // sorted order used above.
        items(state.value.chapters, key = { "chapter-${it.id}" }) { chapter ->
            ChapterRowItem(chapter = chapter, subjectColor = subjectColor, cs = cs)
        }

        // ── Session history (if any) ──────────────────────────────
        if (state.value.sessions.isNotEmpty()) {
            // The history header and the session items are added only when at least one session
            // exists.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    stringResource(
                        R.string.subject_study_history_fmt,
                        state.value.sessions.size,
                    ),
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                    color = cs.onSurface,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
            // Each session row only reports edit and delete taps through the callbacks. The
            // dialogs those taps open live in SubjectDetailScreen.
            items(state.value.sessions, key = { "session-${it.id}" }) { session ->
                SessionRowItem(
                    session = session,
                    onEditSession = onEditSession,
                    onRequestDelete = onRequestDelete,
                )
            }
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────
@Composable
private fun ChapterRowItem(
    chapter: Chapter,
    subjectColor: Color,
    cs: ColorScheme,
) {
    // Renders one chapter card: a number badge, the title and page range, a status chip, a
    // progress bar, and pages read with the percent. Container and border colours are left to the
    // GlassCard defaults.
    GlassCard(
        Modifier.fillMaxWidth(),
        RoundedCornerShape(20.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A fixed 28.dp square with the number centred by wrapContentSize, so the badge
                // keeps the same size whatever the number's width.
                Text(
                    text = "${chapter.chapterNumber}",
                    style = MaterialTheme.typography.titleSmall.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                    color = subjectColor,
                    modifier = Modifier
                        .size(28.dp)
                        .background(
                            subjectColor.copy(alpha = 0.15f),
                            RoundedCornerShape(8.dp),
                        )
                        .wrapContentSize(Alignment.Center),
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = chapter.title,
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = cs.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        stringResource(
                            R.string.subject_pages_range_fmt,
                            chapter.startPage,
                            chapter.endPage,
                        ),
                        style = MaterialTheme.typography.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // The three values are declared without initialisers and assigned exactly once in
                // each branch. This compiles only because the when covers every ChapterStatus
                // value, so adding a status requires a new branch here.
                val statusBg: Color
                val statusText: String
                val statusColor: Color
                when (chapter.status) {
                    // Completed uses the subject colour, in progress uses the violet accent, and
                    // upcoming uses neutral theme colours with the not-started label.
                    ChapterStatus.COMPLETED -> {
                        statusBg = subjectColor.copy(alpha = 0.15f)
                        statusColor = subjectColor
                        statusText = stringResource(R.string.subject_status_completed)
                    }
                    ChapterStatus.IN_PROGRESS -> {
                        statusBg = AccentViolet.copy(alpha = 0.15f)
                        statusColor = AccentViolet
                        statusText = stringResource(R.string.subject_status_in_progress)
                    }
                    ChapterStatus.UPCOMING -> {
                        statusBg = cs.surfaceContainerHigh
                        statusColor = cs.onSurfaceVariant
                        statusText = stringResource(R.string.subject_status_not_started)
                    }
                }
                // The background is applied before the padding, so the chip colour also fills the
                // padded area around the text.
                Text(
                    text = statusText,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                    color = statusColor,
                    modifier = Modifier
                        .background(statusBg, RoundedCornerShape(10.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
            // Per-chapter bar, the same height as the active chapter's bar.
            AnimatedProgressBar(
                progress = chapter.progressPercentage,
                height = 6.dp,
                startColor = subjectColor,
            )
            // Pages read against the chapter total sits on the left and the formatted percent on
            // the right, pushed apart by SpaceBetween.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    stringResource(
                        R.string.subject_chapter_pages_fmt,
                        chapter.pagesRead,
                        chapter.totalPages,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                Text(
                    chapter.progressPercentFormatted,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                    color = subjectColor,
                )
            }
        }
    }
}

/**
 * Renders one session card: a book icon, the chapter title, the date with pages read, an optional
 * note, and edit and delete buttons that only pass the session upward.
 */
@Composable
private fun SessionRowItem(
    session: StudySession,
    onEditSession: (StudySession) -> Unit,
    onRequestDelete: (StudySession) -> Unit,
) {
    GlassCard(
        Modifier.fillMaxWidth(),
        RoundedCornerShape(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(36.dp)
                    .background(AccentBlue.copy(alpha = 0.15f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.AutoStories,
                    null,
                    tint = AccentBlue,
                    modifier = Modifier.size(18.dp),
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // A null chapter title is shown as an empty line instead of failing.
                Text(
                    session.chapterTitle.orEmpty(),
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // dateMillis is read as milliseconds since the epoch. It is formatted with the
                // device's default locale and time zone, so month names and the calendar day
                // follow the device settings. For example, 0 shows as Jan 1, 1970 in UTC.
                val dateStr = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
                    .format(Date(session.dateMillis))
                Text(
                    stringResource(
                        R.string.subject_session_date_pages_fmt,
                        dateStr,
                        session.pagesRead,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // An empty note skips the line. Because the check is isNotEmpty, a note of only
                // spaces still shows. The note appears in quotes, in italics, cut to one line with
                // an ellipsis.
                session.note.takeIf { it.isNotEmpty() }?.let { note ->
                    Text(
                        text = "\"$note\"",
                        style = MaterialTheme.typography.labelSmall,
                        fontStyle = FontStyle.Italic,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Only hands the session to the caller, which opens the edit dialog. No edit happens in
            // this row.
            MotionIconButton(onClick = { onEditSession(session) }) {
                Icon(
                    Icons.Default.Edit,
                    stringResource(R.string.common_edit),
                    modifier = Modifier.size(16.dp),
                )
            }
            // Only hands the session to the caller, which asks for confirmation. Nothing is removed
            // from this row.
            MotionIconButton(onClick = { onRequestDelete(session) }) {
                // The delete icon is tinted with the error colour at 85% alpha to mark the
                // destructive action.
                Icon(
                    Icons.Default.Delete,
                    stringResource(R.string.common_delete),
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.error.copy(alpha = 0.85f),
                )
            }
        }
    }
}

/**
 * Flashcard deck card shown in the subject grid: total cards, plus due and new
 * counts when there are any. Tapping it opens the review.
 */
@Composable
private fun LazyGridItemScope.DeckCard(
    state: State<SubjectDetailUiState>,
    onNavigateToReview: () -> Unit
) {
    // The whole card is clickable and opens the review whether or not any cards are due.
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        onClick = onNavigateToReview
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(modifier = Modifier.size(42.dp).clip(CircleShape).background(AccentCyan.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.Style, contentDescription = null, tint = AccentCyan)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.subject_flashcards_title), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                // Builds the summary from up to three fragments. The total is always included; due
                // and new are appended only when above zero. Example: 10 total, 3 due and 0 new
                // appends only the total and due fragments.
                Text(text = buildString {
                    append(stringResource(R.string.subject_deck_cards_fmt, state.value.deck.totalCards))
                    if (state.value.deck.dueCards > 0) append(stringResource(R.string.subject_deck_due_fmt, state.value.deck.dueCards))
                    if (state.value.deck.newCards > 0) append(stringResource(R.string.subject_deck_new_fmt, state.value.deck.newCards))
                }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Label depends on whether the deck has due or new cards
            Text(text = stringResource(if (state.value.deck.hasWork) R.string.subject_deck_review else R.string.subject_deck_open), color = AccentCyan, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold))
        }
    }
}

/**
 * Plain forwarding function that runs outside composition. It passes only the revision id to
 * completeRevision.
 */
private fun onCompleteRevision(viewModel: SubjectDetailViewModel, revision: RevisionItem) {
    viewModel.completeRevision(revision.id)
}
