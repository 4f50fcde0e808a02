package com.meltaza.studymate.presentation.navigation

import androidx.navigation3.runtime.NavKey

/**
 * Marker interface for all type-safe navigation destinations.
 */
sealed interface AppDestination : NavKey
