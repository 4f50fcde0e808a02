package com.meltaza.studymate.presentation.navigation

import androidx.compose.runtime.Composable

/**
 * Bottom navigation bar content for each selected tab, with no-op tab selection.
 */
internal object StudyMateBottomNavPreviews {
    /**
     * The empty onTabSelected means taps change nothing, so the tab passed as selectedTab stays
     * selected.
     */
    internal val homeTabSelected: @Composable (() -> Unit) = @Composable {
            StudyMateBottomNav(
                selectedTab = HomeTab,
                onTabSelected = { }
            )
        }

    internal val focusTabSelected: @Composable (() -> Unit) = @Composable {
            StudyMateBottomNav(
                selectedTab = FocusTab,
                onTabSelected = { }
            )
        }

    internal val statsTabSelected: @Composable (() -> Unit) = @Composable {
            StudyMateBottomNav(
                selectedTab = StatsTab,
                onTabSelected = { }
            )
        }
}
