/*
 * Pairs each bottom-bar tab key with a title string resource and icons for the selected and
 * unselected states. The class is sealed and has four object subclasses, so a when over
 * BottomNavItem needs no else branch. The bottomNavItems list holds all four.
 */
package com.meltaza.studymate.presentation.navigation

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.StudyIcons

/**
 * Every field is a val fixed when each object is built, so an item's tab, title and icons never
 * change.
 */
sealed class BottomNavItem(
    val tab: TabDestination,
    @StringRes val titleRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    /**
     * Each item is a singleton. Bar order comes from DockTabs in StudyMateBottomNav, not from the
     * order declared here.
     */
    object Home : BottomNavItem(
        tab = HomeTab,
        titleRes = R.string.nav_home,
        selectedIcon = StudyIcons.HomeSelected,
        unselectedIcon = StudyIcons.Home
    )
    /**
     * The Focus item shows the study title and study icons, not focus ones.
     */
    object Focus : BottomNavItem(
        tab = FocusTab,
        titleRes = R.string.nav_study,
        selectedIcon = StudyIcons.StudySelected,
        unselectedIcon = StudyIcons.Study
    )
    object Stats : BottomNavItem(
        tab = StatsTab,
        titleRes = R.string.nav_stats,
        selectedIcon = StudyIcons.StatsSelected,
        unselectedIcon = StudyIcons.Stats
    )
    /**
     * A new tab also needs its own TabDestination object for the tab field.
     */
    object Exams : BottomNavItem(
        tab = ExamsTab,
        titleRes = R.string.nav_exams,
        selectedIcon = StudyIcons.ExamsSelected,
        unselectedIcon = StudyIcons.Exams
    )
}
