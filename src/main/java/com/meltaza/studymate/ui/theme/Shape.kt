/*
 * Supplies the Material 3 corner shapes that StudyMateTheme passes to MaterialTheme, so components
 * read their corner rounding from here.
 */
package com.meltaza.studymate.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Radii grow with each size step: 10, 14, 24, 28, then 32 dp, with the biggest jump of 10 dp from
 * small to medium.
 */
val Shapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small      = RoundedCornerShape(14.dp),
    medium     = RoundedCornerShape(24.dp),
    large      = RoundedCornerShape(28.dp),
    extraLarge = RoundedCornerShape(32.dp),
)
