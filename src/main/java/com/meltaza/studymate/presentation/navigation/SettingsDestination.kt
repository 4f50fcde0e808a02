/*
 * Argument-free AppDestination, so every navigation to settings uses one singleton key.
 */
package com.meltaza.studymate.presentation.navigation

data object SettingsDestination : AppDestination
