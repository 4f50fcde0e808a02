/*
 * Renders a Material 3 card whose shape, container color, border and elevation all come from
 * parameters, with theme defaults. The caller's modifier is extended with a spring-based size
 * animation, a clip to the card's shape and, only when onClick is non-null, a click modifier. The
 * content is drawn inside fixed 20 dp padding and aligned to the top start.
 */
package com.meltaza.studymate.presentation.common

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.presentation.common.motion.StudyMotion
import com.meltaza.studymate.presentation.common.motion.motionClickable

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.extraLarge,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    borderColor: Color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f),
    borderWidth: Dp = 1.dp,
    elevation: Dp = 0.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // Clip comes after the size animation and before the click modifier, so anything the click
    // modifier draws stays inside the shape. When onClick is null, Modifier is added instead, and
    // the card takes no clicks.
    val motionModifier = modifier
        .animateContentSize(animationSpec = StudyMotion.settleSpring())
        .clip(shape)
        .then(
            if (onClick != null) Modifier.motionClickable(onClick = { onClick() })
            else Modifier
        )

    Card(
        modifier = motionModifier,
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation),
        border = BorderStroke(borderWidth, borderColor)
    ) {
        // The 20 dp inset is fixed and applies to every card, on top of whatever padding the
        // caller's modifier adds.
        Box(modifier = Modifier.padding(20.dp), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}
