/*
 * Composables that show a value as text and animate the swap from old text to new whenever the
 * string changes. AnimatedCounter builds a string from an integer and a suffix, makes the style
 * bold, and hands the result to AnimatedValueText. AnimatedValueText runs the slide and fade
 * transition and gives accessibility services only the current text.
 */
package com.meltaza.studymate.presentation.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.meltaza.studymate.presentation.common.motion.StudyMotion

/**
 * Animates text when its displayed value changes (fade + subtle slide).
 */
@Composable
fun AnimatedValueText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    color: Color = MaterialTheme.colorScheme.onSurface
) {
    // Any change to the string starts the transition. New text rises in from a third of its height
    // below over StateMillis, and old text leaves upward over SettleMillis. Passing null to using
    // turns off the size animation. Cleared semantics keep screen readers from announcing both
    // texts during the swap.
    AnimatedContent(
        targetState = text,
        modifier = modifier.clearAndSetSemantics { this.text = AnnotatedString(text) },
        transitionSpec = {
            (slideInVertically(animationSpec = tween(StudyMotion.StateMillis)) { it / 3 } +
                fadeIn(animationSpec = tween(StudyMotion.StateMillis))) togetherWith
                    (slideOutVertically(animationSpec = tween(StudyMotion.SettleMillis)) { -it / 3 } +
                        fadeOut(animationSpec = tween(StudyMotion.SettleMillis))) using null
        },
        label = "Value change"
    ) { value ->
        Text(
            text = value,
            color = color,
            style = style
        )
    }
}

/**
 * For example, count 12 with suffix "%" shows "12%". The font weight is always forced to bold,
 * even if the caller's style sets another weight.
 */
@Composable
fun AnimatedCounter(
    count: Int,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.displayMedium,
    color: Color = MaterialTheme.colorScheme.onSurface,
    suffix: String = ""
) {
    AnimatedValueText(
        text = "$count$suffix",
        modifier = modifier,
        style = style.copy(fontWeight = FontWeight.Bold),
        color = color
    )
}
