package com.meltaza.studymate.presentation.navigation

/**
 * The Home tab root, the first tab of the dock.
 */
data object HomeTab : TabDestination
