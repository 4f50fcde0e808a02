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
    // The key includes subjectId so each subject gets its own ViewModel; without it, a ViewModel
    // created for an earlier subject could be returned with its old subjectId parameter.
    val viewModel: SubjectDetailViewModel = koinViewModel(
        key = "SubjectDetail_$subjectId",
        parameters = { parametersOf(subjectId) }
    )
    val uiState by viewModel.uiState.collectAsState()

    // Remembered so queued snackbars survive recomposition; snackScope is tied to this composition
    // and is cancelled when the screen leaves.
    val snackbar = remember { SnackbarHostState() }
    val snackScope = rememberCoroutineScope()
    // Labels are resolved here because stringResource is composable and cannot be called inside
    // the snackbar coroutine below.
    val deletedLabel = stringResource(R.string.session_deleted)
    val undoLabel = stringResource(R.string.session_undo)

    var showDeleteDialog by remember { mutableStateOf(false) }
    var editingSession by remember { mutableStateOf<StudySession?>(null) }

    // The edit dialog is shown whenever a session is set. Dismissing clears it, so a null value
    // means no dialog.
    editingSession?.let { session ->
        EditSessionDialog(session = session, onDismiss = { editingSession = null })
    }
    var sessionPendingDelete by remember { mutableStateOf<StudySession?>(null) }

    val subject = uiState.subject
    // Recomputed only when subject changes. While subject is still null, the default hex is used.
    val subjectColor = remember(subject) {
        // parseColor throws IllegalArgumentException on a malformed or unsupported hex string, so
        // any bad stored value falls back to LimeDeep instead of crashing composition.
        try {
            Color(AndroidColor.parseColor(subject?.colorHex ?: "#10B981"))
        } catch (e: Exception) { LimeDeep }
    }

    // ── Delete subject dialog ─────────────────────────────────────────────
    if (showDeleteDialog) {
        // While subject is null, the body shows an empty name and zero page counts rather than
        // failing.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.subject_delete_title)) },
            text = {
                Text(
                    stringResource(
                        R.string.subject_delete_body_fmt,
                        subject?.name ?: "",
                        subject?.totalPages ?: 0,
                        subject?.completedPageNumbers?.size ?: 0
                    )
                )
            },
            confirmButton = {
                MotionTextButton(
                    onClick = {
                        viewModel.deleteSubject {
                            // The dialog closes only once deleteSubject reports completion, then
                            // navigation leaves a screen whose subject no longer exists.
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
                                    // showSnackbar suspends until the snackbar is dismissed or its
                                    // action is tapped. The undo window therefore lasts only for
                                    // the Short duration.
                                    val result = snackbar.showSnackbar(
                                        deletedLabel, undoLabel, duration = SnackbarDuration.Short
                                    )
                                    // Only an explicit undo tap restores the session; timeout or
                                    // swipe dismissal leaves it deleted.
                                    if (result == SnackbarResult.ActionPerformed) {
                                        // Restores the session object captured when the dialog was
                                        // confirmed, not whatever sessionPendingDelete holds now
                                        // (already null).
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

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { topBar(subject, onNavigateBack, onNavigateToEdit, subjectId, { showDeleteDialog = true }) },
        snackbarHost = { snackbarHost(snackbar) },
        floatingActionButton = { fab(viewModel) },
        containerColor = MaterialTheme.colorScheme.background
    ) { pv ->
        contentBody(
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
            pv = pv
        )
    }
}
