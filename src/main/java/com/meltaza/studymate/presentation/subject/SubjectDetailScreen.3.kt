package com.meltaza.studymate.presentation.subject

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Session
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.session.LogSessionBottomSheet
import com.meltaza.studymate.presentation.session.LogSessionViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

// Scaffold body of the subject detail screen: a not-found message when the subject is
// missing after loading, the subject content once it is loaded, and the log session sheet.
@Composable
internal fun subjectDetailScreenContent(
    subject: Subject?,
    subjectId: Long,
    viewModel: SubjectDetailViewModel,
    stateDelegate: State<SubjectDetailUiState>,
    onNavigateToReview: () -> Unit,
    subjectColor: Long,
    editingSession: MutableState<Session?>,
    sessionPendingDelete: MutableState<Session?>,
    innerPadding: androidx.compose.foundation.layout.PaddingValues,
) {
    // No branch matches while loading with no subject yet, so nothing is drawn and the not-found
    // message cannot flash before the load finishes.
    when {
        subject == null && !stateDelegate.value.isLoading -> {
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
        subject != null -> {
            // The constraints scope is passed down as this, so the content can size itself from
            // the available width and height.
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                subjectDetailBoxContent(
                    innerPadding = innerPadding,
                    onNavigateToReview = onNavigateToReview,
                    subject = subject,
                    subjectColor = subjectColor,
                    stateDelegate = stateDelegate,
                    viewModel = viewModel,
                    editingSession = editingSession,
                    sessionPendingDelete = sessionPendingDelete,
                    scope = this,
                )
            }
        }
    }

    // Kept outside the when so the sheet depends only on isLogSheetOpen, not on which subject
    // branch is shown.
    if (stateDelegate.value.isLogSheetOpen) {
        // Keyed per subject so each subject gets its own log session view model
        val sheetScope = "LogSession_Subject_$subjectId"
        val logViewModel: LogSessionViewModel = koinViewModel(
            key = sheetScope,
            parameters = { parametersOf(subjectId) },
        )
        // Saving and cancelling both call closeLogSession, so the sheet stays on screen only while
        // the screen state keeps isLogSheetOpen true.
        LogSessionBottomSheet(
            viewModel = logViewModel,
            onSaved = { viewModel.closeLogSession() },
            onCancelled = { viewModel.closeLogSession() },
        )
    }
}
