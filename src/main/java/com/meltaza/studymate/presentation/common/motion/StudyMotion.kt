/*
 * Shared motion values for screens: millisecond durations, one easing curve, spring presets and
 * two content transforms built from them.
 */
package com.meltaza.studymate.presentation.common.motion

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

internal object StudyMotion {
    val Easing = CubicBezierEasing(0.22f, 0.80f, 0.25f, 1f)

    const val PressMillis = 100
    const val StateMillis = 220
    const val SettleMillis = 180
    const val NavigateMillis = 300
    const val TabMillis = 260
    const val ProgressMillis = 320
    const val StaggerMillis = 30

    /**
     * Damping ratio 1 means no overshoot, and a higher stiffness, as 700 here, settles faster.
     */
    fun <T> settleSpring() =
        spring<T>(dampingRatio = 1f, stiffness = 700f)

    fun <T> navigationSpring() =
        spring<T>(dampingRatio = 1f, stiffness = 500f)

    fun <T> expansionSpring() =
        spring<T>(dampingRatio = 1f, stiffness = 600f)

    /**
     * Damping 0.85 allows a slight overshoot before resting.
     */
    fun <T> releaseSpring() =
        spring<T>(dampingRatio = 0.85f, stiffness = 700f)

    /**
     * Incoming content fades in over durationMillis while sliding down from distancePx above, and
     * outgoing content fades out in 180 ms; z-index 1 keeps the incoming content on top.
     */
    fun screen(distancePx: Int, durationMillis: Int = NavigateMillis): ContentTransform =
        (fadeIn(tween(durationMillis, easing = Easing)) +
            slideInVertically(navigationSpring()) { -distancePx })
            .togetherWith(fadeOut(tween(SettleMillis, easing = Easing)))
            .apply { targetContentZIndex = 1f }

    /**
     * Plain crossfade with tween's default easing and no slide.
     */
    fun content(): ContentTransform =
        fadeIn(tween(StateMillis)).togetherWith(fadeOut(tween(SettleMillis)))
}
