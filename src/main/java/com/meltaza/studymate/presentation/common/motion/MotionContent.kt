/*
 * Compose animation helpers that take their timing and easing from StudyMotion: a one-time
 * fade-and-slide entrance, an animated swap between content states, a busy/ready toggle built on
 * that swap, lazy-list item animation, and an announced message that expands in and shrinks out.
 */
package com.meltaza.studymate.presentation.common.motion

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

@Composable
fun Modifier.appearOnce(order: Int = 0): Modifier {
    // rememberSaveable keeps this flag across recreation, so content that has already entered is
    // not animated again.
    val entered = rememberSaveable { mutableStateOf(false) }
    // A restored flag starts progress at 1f, so the content appears fully shown at once.
    val progress = remember { Animatable(if (entered.value) 1f else 0f) }
    LaunchedEffect(Unit) {
        if (!entered.value) {
            // The flag is set before animating, so a restore partway through shows the end state
            // rather than replaying.
            entered.value = true
            // The delay is order clamped to 0..3 times StaggerMillis; order 5 waits three steps,
            // and a negative order waits none.
            progress.animateTo(
                1f,
                animationSpec = tween(StudyMotion.StateMillis, order.coerceIn(0, 3) * StudyMotion.StaggerMillis, StudyMotion.Easing)
            )
        }
    }
    return graphicsLayer {
        alpha = progress.value
        // At progress 0 the content sits 8 dp above its place and slides down to 0 at progress 1.
        translationY = (1f - progress.value) * -8f * density
    }
}

@Composable
fun <T> MotionStateContent(
    state: T,
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    contentKey: (T) -> Any? = { it },
    content: @Composable (T) -> Unit
) {
    // "using null" removes the size transform, so the container's size is not animated between
    // states.
    AnimatedContent(
        targetState = state,
        modifier = modifier,
        transitionSpec = { StudyMotion.content() using null },
        contentAlignment = contentAlignment,
        label = "Content state",
        contentKey = contentKey
    ) { state -> content(state) }
}

@Composable
fun BusyContent(
    isBusy: Boolean,
    busyContent: @Composable () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    MotionStateContent(isBusy, contentAlignment = Alignment.Center) { shownLoading ->
        Box(contentAlignment = Alignment.Center) {
            // shownLoading is the state this copy was built for, so outgoing content keeps its
            // look while it fades.
            if (shownLoading) busyContent()
            else Row(verticalAlignment = Alignment.CenterVertically, content = content)
        }
    }
}

fun LazyItemScope.motionItem(): Modifier =
    Modifier.animateItem(
        fadeInSpec = tween(StudyMotion.StateMillis),
        placementSpec = StudyMotion.settleSpring(),
        fadeOutSpec = tween(StudyMotion.SettleMillis)
    )

@Composable
fun MotionMessage(
    message: String?,
    content: @Composable (String) -> Unit
) {
    // Keeps the last non-null message so it stays visible while the exit animation runs.
    val lastMessage = remember { mutableStateOf(message.orEmpty()) }
    SideEffect { if (message != null) lastMessage.value = message }
    AnimatedVisibility(
        visible = message != null,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        enter = expandVertically(animationSpec = tween(StudyMotion.StateMillis)) + fadeIn(tween(StudyMotion.StateMillis)),
        exit = shrinkVertically(animationSpec = tween(StudyMotion.SettleMillis)) + fadeOut(tween(StudyMotion.SettleMillis))
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) { content(message ?: lastMessage.value) }
    }
}
