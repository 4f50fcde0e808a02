/*
 * Argument-free key for the exams tab root, paired with BottomNavItem.Exams.
 */
package com.meltaza.studymate.presentation.navigation

data object ExamsTab : TabDestination
