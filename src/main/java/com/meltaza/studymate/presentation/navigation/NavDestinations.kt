package com.meltaza.studymate.presentation.navigation

/**
 * The ordered list of bottom-nav tabs.
 */
val bottomNavItems =
    listOf(
        BottomNavItem.Home,
        BottomNavItem.Focus,
        BottomNavItem.Stats,
        BottomNavItem.Exams,
    )
