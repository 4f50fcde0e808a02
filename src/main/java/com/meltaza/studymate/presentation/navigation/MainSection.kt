/*
 * This is an AppDestination but not a TabDestination, so no BottomNavItem can point to it.
 */
package com.meltaza.studymate.presentation.navigation

data object MainSection : AppDestination
