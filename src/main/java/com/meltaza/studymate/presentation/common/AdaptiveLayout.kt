/*
 * Measures the space given to app content, turns it into a window size class and passes one
 * wide-or-narrow flag to all descendants through a composition local. studyContentBottomPadding
 * reads that flag to choose bottom padding. Code outside AdaptiveAppLayout sees the local's
 * default of false and is treated as narrow.
 */
package com.meltaza.studymate.presentation.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.computeWindowSizeClass

/** True when window width is at least 600dp. */
val LocalWideNavigation = staticCompositionLocalOf { false }

@Composable
fun AdaptiveAppLayout(content: @Composable () -> Unit) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Recomputed only when the measured size changes; maxWidth.value and maxHeight.value are
        // in dp.
        val windowSizeClass = remember(maxWidth, maxHeight) {
            WindowSizeClass.BREAKPOINTS_V2.computeWindowSizeClass(
                maxWidth.value,
                maxHeight.value,
            )
        }
        CompositionLocalProvider(
            LocalWideNavigation provides windowSizeClass.isWidthAtLeastBreakpoint(600),
        ) {
            content()
        }
    }
}

/**
 * Must be read inside a composable; outside AdaptiveAppLayout the default false yields 140dp.
 */
val studyContentBottomPadding: Dp
    @Composable
    get() = if (LocalWideNavigation.current) 24.dp else 140.dp
