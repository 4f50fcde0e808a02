/*
 * Draws a pill-shaped track with a gradient fill inside it. The fill's width fraction eases toward
 * the clamped progress value, and each change animates from the width now shown to the new target.
 */
package com.meltaza.studymate.presentation.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.presentation.common.motion.StudyMotion

/** Rounded progress bar whose fill (a horizontal gradient) animates to [progress] (0..1). */
@Composable
fun AnimatedProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 8.dp,
    startColor: Color = MaterialTheme.colorScheme.primary,
    endColor: Color = startColor,
    trackColor: Color = MaterialTheme.colorScheme.surfaceVariant,
) {
    // Out-of-range input is clamped before animating, so 1.3 draws a full bar and -0.2 an empty
    // one.
    val animated by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(StudyMotion.ProgressMillis, easing = StudyMotion.Easing),
        label = "Progress",
    )
    // A corner radius of half the height rounds the ends fully; the default 8.dp height gives 4.dp
    // corners.
    Box(
        modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(height / 2)).background(trackColor),
    ) {
        // fillMaxWidth takes the animated value as a fraction of the track, so 0.25 fills a
        // quarter. The fill is clipped again so its leading edge is rounded too. With the default
        // endColor equal to startColor, the gradient is a solid colour.
        Box(
            Modifier.fillMaxWidth(animated).fillMaxHeight().clip(RoundedCornerShape(height / 2))
                .background(Brush.horizontalGradient(listOf(startColor, endColor))),
        )
    }
}
