/*
 * Pairs whether the log dialog is open with the selected subject id, if any.
 */
package com.meltaza.studymate.presentation.home

internal data class DialogStateBundle(
    val isLogOpen: Boolean,
    val selectedSubId: Long?,
)
