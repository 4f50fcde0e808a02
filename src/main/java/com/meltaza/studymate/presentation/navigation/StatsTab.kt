/*
 * Argument-free tab key that the bar selects through BottomNavItem.Stats.
 */
package com.meltaza.studymate.presentation.navigation

data object StatsTab : TabDestination
