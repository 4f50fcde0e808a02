package com.meltaza.studymate.data.sync

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter

/**
 * Debounces pending-change counts. Each emitted count restarts the `quietMillis`
 * timer; whatever count is emitted last when that timer finally elapses is what
 * gets emitted downstream. Zero is dropped.
 */
@OptIn(kotlinx.coroutines.FlowPreview::class)
fun Flow<Int>.pendingSyncSignals(quietMillis: Long): Flow<Int> =
    debounce(quietMillis).filter { it > 0 }
