package com.meltaza.studymate.presentation.navigation

import androidx.navigation3.runtime.NavKey

/**
 * Marker interface for bottom-navigation tab destinations.
 * Only tab roots (Home, Focus, Stats, Exams) are TabDestinations.
 */
sealed interface TabDestination : NavKey
