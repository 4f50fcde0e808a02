package com.meltaza.studymate.presentation.home

/**
 * Pairs the log-dialog flag with its selected subject id, which may be null.
 */
private data class DialogStateBundle(
    val isLogOpen: Boolean,
    val selectedSubId: Long?,
)
