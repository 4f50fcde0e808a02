/*
 * Wraps one session and a shared nullable state as a no-argument callback; invoking it makes that
 * session the one being edited, replacing any earlier one.
 */
package com.meltaza.studymate.presentation.subject

import androidx.compose.runtime.MutableState
import com.meltaza.studymate.domain.model.StudySession

internal class SetEditingSessionAction(
    private val session: StudySession,
    private val editingSessionState: MutableState<StudySession?>,
) : () -> Unit {
    override fun invoke() {
        editingSessionState.value = session
    }
}
