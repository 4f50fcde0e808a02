package com.meltaza.studymate.presentation.subject

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.StudyTopBar
import com.meltaza.studymate.presentation.common.motion.MotionIconButton
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.presentation.common.motion.pressMotion
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.Lime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The hilt factory passes subjectId into the view model, so each subject gets a view model built
 * for that id.
 */
@Composable
fun SubjectDetailScreen(
    subjectId: Long,
    onNavigateBack: () -> Unit,
    onNavigateToEdit: (Long) -> Unit,
    onNavigateToTimer: (Long) -> Unit,
    viewModel: SubjectDetailViewModel = @Suppress("UNCHECKED_CAST") hiltViewModel(
        creationCallback = { factory: SubjectDetailViewModel.Factory -> factory.create(subjectId) },
    ),
) {
    // Stops collecting while the lifecycle is below STARTED. The last value stays on screen until
    // collection resumes.
    val uiState = subjectDetailScreenState(viewModel.uiState.collectAsStateWithLifecycle())
    val showDeleteDialog = remember { mutableStateOf(false) }
    val editingSession = remember { mutableStateOf<StudySession?>(null) }
    val sessionPendingDelete = remember { mutableStateOf<StudySession?>(null) }

    // Snackbar offering to undo a session delete
    val snackbar = remember { SnackbarHostState() }
    val snackScope = rememberCoroutineScope()
    // Resolved during composition because stringResource can't be called from the click lambda or
    // the coroutine that later shows the snackbar.
    val deletedLabel = stringResource(R.string.session_deleted)
    val undoLabel = stringResource(R.string.action_undo)

    // Edit/delete dialogs
    SubjectDetailScreenEditingSessionDialog(viewModel = viewModel, editingSession = editingSession)
    // This dialog exists only while a session is pending delete. Dismissing or cancelling clears
    // the pending session, and no delete happens.
    sessionPendingDelete.value?.let { session ->
            AlertDialog(
                onDismissRequest = { sessionPendingDelete.value = null },
                title = { Text(stringResource(R.string.session_delete_title)) },
                text = { Text(stringResource(R.string.session_delete_body)) },
                confirmButton = {
                    MotionTextButton(onClick = { confirmSessionDelete(viewModel, session, snackScope, snackbar, deletedLabel, undoLabel, sessionPendingDelete) }, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)) { Text(stringResource(R.string.action_delete)) }
                },
                dismissButton = {
                    MotionTextButton(onClick = { sessionPendingDelete.value = null }) { Text(stringResource(R.string.action_cancel)) }
                },
            )
    }

    // UI: top bar, FAB, snackbar, delete
    Scaffold(
        topBar = {
            subjectTopBar(subject = uiState.subject, onNavigateBack = onNavigateBack, onNavigateToEdit = onNavigateToEdit, subjectId = subjectId, showDeleteDialog = showDeleteDialog)
        },
        floatingActionButton = {
            addSessionFab(viewModel = viewModel)
        },
        snackbarHost = { snackbarHost(snackbar = snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        SubjectDetailScreenScaffoldContent(uiState = uiState, viewModel = viewModel, onNavigateToTimer = onNavigateToTimer, sessionPendingDelete = sessionPendingDelete, editingSession = editingSession, snackScope = snackScope, snackbar = snackbar, deletedLabel = deletedLabel, undoLabel = undoLabel, modifier = Modifier.padding(innerPadding), subjectId = subjectId)
    }

    // Confirm deleting the subject
    if (showDeleteDialogValue(showDeleteDialog)) {
        // Shown only while the flag is set. Every exit path clears it.
        AlertDialog(
            onDismissRequest = remember { { setShowDeleteDialog(showDeleteDialog, false) } },
            title = { Text(stringResource(R.string.subject_delete_title)) },
            text = { deleteDialogBody(subject = uiState.subject) },
            confirmButton = {
                deleteDialogConfirmButton(viewModel = viewModel, onNavigateBack = onNavigateBack, showDeleteDialog = showDeleteDialog)
            },
            dismissButton = { deleteDialogCancelButton(showDeleteDialog = showDeleteDialog) },
        )
    }
}

/**
 * Reading .value here, during composition, still subscribes this composable to changes in the
 * state.
 */
private fun subjectDetailScreenState(state: State<SubjectDetailUiState>): SubjectDetailUiState = state.value

private fun showDeleteDialogValue(showDeleteDialog: MutableState<Boolean>): Boolean = showDeleteDialog.value

private fun setShowDeleteDialog(showDeleteDialog: MutableState<Boolean>, value: Boolean) {
    showDeleteDialog.value = value
}

private fun editingSessionValue(editingSession: MutableState<StudySession?>): StudySession? = editingSession.value

private fun setEditingSession(editingSession: MutableState<StudySession?>, value: StudySession?) {
    editingSession.value = value
}

private fun sessionPendingDeleteValue(sessionPendingDelete: MutableState<StudySession?>): StudySession? = sessionPendingDelete.value

private fun setSessionPendingDelete(sessionPendingDelete: MutableState<StudySession?>, value: StudySession?) {
    sessionPendingDelete.value = value
}

@Composable
private fun deleteDialogBody(subject: Subject?) {
    // A subject that hasn't loaded yet yields a blank name in the message instead of the text
    // "null".
    val name = subject?.name.orEmpty()
    Text(text = stringResource(R.string.subject_delete_body_fmt, name))
}

@Composable
private fun deleteDialogConfirmButton(viewModel: SubjectDetailViewModel, onNavigateBack: () -> Unit, showDeleteDialog: MutableState<Boolean>) {
    // The dialog is closed before the delete starts. Navigation back happens only in the
    // completion callback, so the screen stays until the subject is gone.
    MotionTextButton(onClick = remember(viewModel, onNavigateBack) { { setShowDeleteDialog(showDeleteDialog, false)
            viewModel.deleteSubject { onNavigateBack() }
        } }, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)) {
        Text(text = stringResource(R.string.action_delete))
    }
}

@Composable
private fun deleteDialogCancelButton(showDeleteDialog: MutableState<Boolean>) {
    MotionTextButton(onClick = remember { { setShowDeleteDialog(showDeleteDialog, false) } }) {
        Text(text = stringResource(R.string.action_cancel))
    }
}

private fun confirmSessionDelete(
    viewModel: SubjectDetailViewModel,
    session: StudySession,
    snackScope: CoroutineScope,
    snackbar: SnackbarHostState,
    deletedLabel: String,
    undoLabel: String,
    sessionPendingDelete: MutableState<StudySession?>,
) {
    // The snackbar is shown only after the view model reports the delete finished, so Undo is
    // never offered for a row that is still present. It runs in the screen's remembered scope, so
    // it is cancelled if the screen leaves composition.
    viewModel.deleteSession(session.id) {
        snackScope.launch { snackbar.showDeletedSnackbar(deletedLabel, undoLabel, viewModel, session) }
    }
    // Cleared right away, without waiting for the delete callback, so the dialog closes on the
    // same tap.
    setSessionPendingDelete(sessionPendingDelete, null)
}

@Composable
private fun snackbarHost(snackbar: SnackbarHostState) {
    SnackbarHost(hostState = snackbar)
}

@Composable
private fun subjectTopBar(subject: Subject?, onNavigateBack: () -> Unit, onNavigateToEdit: (Long) -> Unit, subjectId: Long, showDeleteDialog: MutableState<Boolean>) {
    StudyTopBar(
        title = subject?.name ?: stringResource(R.string.subject_details_title),
        subtitle = subject?.bookTitle,
        onLeadingClick = onNavigateBack,
        actions = @Composable {
            // Keyed on the callback and id so the click never calls a stale onNavigateToEdit or
            // opens the wrong subject.
            MotionIconButton(onClick = remember(onNavigateToEdit, subjectId) { { onNavigateToEdit(subjectId) } }) {
                Icon(imageVector = Icons.Outlined.Edit, contentDescription = stringResource(R.string.action_edit))
            }
            MotionIconButton(onClick = remember { { setShowDeleteDialog(showDeleteDialog, true) } }) {
                Icon(imageVector = Icons.Outlined.Delete, contentDescription = stringResource(R.string.action_delete))
            }
        },
    )
}

@Composable
private fun addSessionFab(viewModel: SubjectDetailViewModel) {
    val fabInteraction = remember { MutableInteractionSource() }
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

/**
 * Keeps the whole deleted session rather than only its id, because restoring needs the full object
 * back.
 */
private suspend fun SnackbarHostState.showDeletedSnackbar(
    title: String,
    undoLabel: String,
    viewModel: SubjectDetailViewModel,
    session: StudySession,
) {
    // Suspends until the snackbar is dismissed, times out or has its action tapped.
    val result = showSnackbar(
        message = title,
        actionLabel = undoLabel,
        duration = SnackbarDuration.Long,
    )
    // Only an explicit Undo restores. A timeout or swipe-away leaves the delete in place.
    if (result == SnackbarResult.ActionPerformed) {
        viewModel.restoreSession(session)
    }
}
