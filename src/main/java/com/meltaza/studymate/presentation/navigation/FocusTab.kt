/*
 * Argument-free tab key that BottomNavItem.Focus shows under the study title.
 */
package com.meltaza.studymate.presentation.navigation

data object FocusTab : TabDestination
