/*
 * Wraps one session and a shared nullable state as a no-argument callback; invoking it marks that
 * session pending deletion, replacing any earlier one.
 */
package com.meltaza.studymate.presentation.subject

import androidx.compose.runtime.MutableState
import com.meltaza.studymate.domain.model.StudySession

internal class SessionPendingDeleteAction(
    private val session: StudySession,
    private val sessionPendingDeleteState: MutableState<StudySession?>,
) : () -> Unit {
    override fun invoke() {
        sessionPendingDeleteState.value = session
    }
}
