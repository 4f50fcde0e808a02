package com.meltaza.studymate.presentation.navigation

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.StudyIcons

/**
 * Ties each tab destination to its title string and the icons drawn when that tab is selected or
 * unselected.
 */
sealed class BottomNavItem(
    val tab: TabDestination,
    @StringRes val titleRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    /**
     * Each item is a singleton. Bar order comes from bottomNavItems, not from the order declared
     * here.
     */
    object Home : BottomNavItem(
        tab = HomeTab,
        titleRes = R.string.nav_home,
        selectedIcon = StudyIcons.homeSelected,
        unselectedIcon = StudyIcons.home
    )
    object Focus : BottomNavItem(
        tab = FocusTab,
        titleRes = R.string.nav_study,
        selectedIcon = StudyIcons.studySelected,
        unselectedIcon = StudyIcons.study
    )
    object Stats : BottomNavItem(
        tab = StatsTab,
        titleRes = R.string.nav_stats,
        selectedIcon = StudyIcons.statsSelected,
        unselectedIcon = StudyIcons.stats
    )
    object Exams : BottomNavItem(
        tab = ExamsTab,
        titleRes = R.string.nav_exams,
        selectedIcon = StudyIcons.examsSelected,
        unselectedIcon = StudyIcons.exams
    )
}
