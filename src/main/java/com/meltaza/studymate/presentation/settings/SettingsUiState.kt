/*
 * Immutable settings-screen state: current settings, export and import progress and results, and a
 * loading flag; defaults mean idle.
 */
package com.meltaza.studymate.presentation.settings

import com.meltaza.studymate.domain.model.UserSettings

data class SettingsUiState(
    val settings: UserSettings = UserSettings(),
    val isExporting: Boolean = false,
    val exportedJson: String? = null,
    val isImporting: Boolean = false,
    val importMessage: String? = null,
    val isLoading: Boolean = false
)
