/*
 * Gives tappable elements a shared feel: a press shrinks the element through a graphics layer, and
 * each tap fires a haptic call before the caller's handler. pressMotion watches a
 * MutableInteractionSource. Each button wrapper here therefore creates one source and hands the
 * same instance to both pressMotion and the Material button; that shared source is what lets the
 * scale react to the button's presses. contentArrival is separate and replays a fade-and-rise
 * whenever its key changes.
 */
package com.meltaza.studymate.presentation.common.motion

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import com.meltaza.studymate.presentation.common.rememberStudyHaptics

/** Scales the element down slightly while [interaction] reports a press, springing back on release. */
fun Modifier.pressMotion(interaction: MutableInteractionSource): Modifier = composed {
    // composed gives each element its own press state and animation. Collecting the source turns
    // press and release into a Boolean that picks the target scale.
    val pressed by interaction.collectIsPressedAsState()
    // Pressing runs a short tween down to 96% size, while releasing uses StudyMotion's spring back
    // to full size. The spec is chosen from the same flag, so each direction gets its own motion.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.96f else 1f,
        animationSpec = if (pressed) tween(StudyMotion.PressMillis, easing = StudyMotion.Easing)
        else StudyMotion.releaseSpring(),
        label = "Press scale",
    )
    // Scaling in a graphics layer changes only how the element is drawn, not its layout size, so
    // neighbouring elements do not move while it shrinks.
    graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/** Clickable with press motion and a light haptic tick. */
fun Modifier.motionClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    // The same remembered source goes to pressMotion and to clickable; with two separate sources
    // the scale would never see the press.
    val interaction = remember { MutableInteractionSource() }
    val haptics = rememberStudyHaptics()
    pressMotion(interaction).clickable(
        interactionSource = interaction,
        indication = androidx.compose.material3.ripple(),
        enabled = enabled,
    ) {
        // The haptic call runs before onClick, so the feedback comes first, whatever the handler
        // then does.
        haptics.action()
        onClick()
    }
}

/** Replays a short fade and rise each time [key] changes. */
fun Modifier.contentArrival(key: Any?): Modifier = composed {
    val progress = remember { Animatable(0f) }
    // A new key cancels the running effect and starts a new one, which snaps back to 0. A rapid
    // change therefore restarts the arrival instead of continuing from mid-way.
    LaunchedEffect(key) {
        progress.snapTo(0f)
        progress.animateTo(1f, tween(StudyMotion.StateMillis, easing = StudyMotion.Easing))
    }
    graphicsLayer {
        alpha = progress.value
        // The offset is 12 dp converted to pixels through density, and it shrinks as progress
        // grows: at 0.5 the content is half visible and 6 dp below its place.
        translationY = (1f - progress.value) * 12f * density
    }
}

/**
 * Wraps Material Button with press scaling and a haptic call, passing every styling parameter
 * through unchanged.
 */
@Composable
fun MotionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val haptics = rememberStudyHaptics()
    Button(
        onClick = { haptics.action(); onClick() },
        modifier = modifier.pressMotion(interaction),
        enabled = enabled,
        shape = shape,
        colors = colors,
        elevation = elevation,
        border = border,
        contentPadding = contentPadding,
        interactionSource = interaction,
        content = content,
    )
}

/**
 * Same wrapping for IconButton, with one source given to both the modifier and the button.
 */
@Composable
fun MotionIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val haptics = rememberStudyHaptics()
    IconButton(
        onClick = { haptics.action(); onClick() },
        modifier = modifier.pressMotion(interaction),
        enabled = enabled,
        interactionSource = interaction,
        content = content,
    )
}

/**
 * Same wrapping for TextButton, which keeps text-button colours by default.
 */
@Composable
fun MotionTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val haptics = rememberStudyHaptics()
    TextButton(
        onClick = { haptics.action(); onClick() },
        modifier = modifier.pressMotion(interaction),
        enabled = enabled,
        colors = colors,
        interactionSource = interaction,
        content = content,
    )
}
