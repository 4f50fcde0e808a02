package com.meltaza.studymate.data.repository

import com.meltaza.studymate.domain.model.Subject
import kotlinx.coroutines.flow.FlowCollector

/**
 * Error handler for the subject flow: emits null in place of the error.
 */
suspend fun FlowCollector<Subject?>.emitNullOnError(
    e: Throwable
) {
    // The throwable is ignored, so downstream sees the same null as a missing subject.
    emit(null)
}
