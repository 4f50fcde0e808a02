/*
 * Turns stored subject icon names and hex color strings into a rounded badge. getIconVector maps a
 * name to a Material vector, and SubjectIconBadge parses the hex into one tint used for the icon
 * and, at 16% alpha, for the background. The two lists hold the choices offered when customizing a
 * subject.
 */
package com.meltaza.studymate.presentation.common

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Architecture
import androidx.compose.material.icons.filled.Biotech
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Science
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.ui.theme.LimeDeep

/**
 * Names of the icons available for subject customization.
 */
val AvailableSubjectIcons = listOf(
    "MenuBook",
    "LocalFlorist",
    "Biotech",
    "Science",
    "Bolt",
    "Computer",
    "Calculate",
    "HistoryEdu",
    "Language",
    "School",
    "Psychology",
    "Architecture"
)

/**
 * Preselected palette of colors for user subject customization.
 */
val AvailableColorHexes = listOf(
    "#10B981", // Emerald
    "#06B6D4", // Cyan
    "#3B82F6", // Blue
    "#8B5CF6", // Violet
    "#A855F7", // Purple
    "#EC4899", // Pink
    "#F43F5E", // Rose
    "#F97316", // Orange
    "#F59E0B", // Amber/Gold
    "#14B8A6"  // Teal
)

/**
 * Translates an icon name string to the corresponding Material Icon vector.
 */
fun getIconVector(iconName: String): ImageVector {
    // Matching is exact and case-sensitive. "MenuBook" and any unknown string reach the else
    // branch, so every input yields a vector.
    return when (iconName) {
        "LocalFlorist" -> Icons.Default.LocalFlorist
        "School" -> Icons.Default.School
        "Language" -> Icons.Default.Language
        "Science" -> Icons.Default.Science
        "Computer" -> Icons.Default.Computer
        "HistoryEdu" -> Icons.AutoMirrored.Filled.MenuBook
        "Bolt" -> Icons.Default.Bolt
        "Calculate" -> Icons.Default.Calculate
        "Psychology" -> Icons.Default.Psychology
        "Architecture" -> Icons.Default.Architecture
        "Biotech" -> Icons.Default.Biotech
        else -> Icons.AutoMirrored.Filled.MenuBook
    }
}

/**
 * Subject icon badge tinted with the subject color, with rounded corners and a translucent background.
 */
@Composable
fun SubjectIconBadge(
    iconName: String,
    colorHex: String,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    iconSize: Dp = 24.dp
) {
    val tintColor = try {
        // parseColor reads "#RRGGBB" as fully opaque, so "#10B981" becomes 0xFF10B981, while
        // "#AARRGGBB" keeps its own alpha.
        Color(AndroidColor.parseColor(colorHex))
    } catch (e: Exception) {
        // parseColor throws for text it cannot read, such as "10B981" without the hash, so a
        // malformed stored color falls back to the theme color instead of failing composition.
        LimeDeep // Safe fallback
    }

    // Clipping before background makes the translucent fill follow the 12dp corners. With the
    // defaults, the 24dp icon sits centered in a 44dp square, leaving 10dp on each side.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(12.dp))
            .background(tintColor.copy(alpha = 0.16f)),
        contentAlignment = Alignment.Center
    ) {
        // The same tint at full alpha gives the icon contrast against the 16% fill.
        Icon(
            imageVector = getIconVector(iconName),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = tintColor
        )
    }
}
