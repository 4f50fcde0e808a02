package com.meltaza.studymate.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.sp
import com.meltaza.studymate.R

// Editorial sans stacks: Space Grotesk for English / Latin, Anek Bangla for Bangla.
// Bundled as app resources.
val SpaceGrotesk = FontFamily(
    Font(R.font.space_grotesk_regular, FontWeight.Normal),
    Font(R.font.space_grotesk_medium, FontWeight.Medium),
    Font(R.font.space_grotesk_semibold, FontWeight.SemiBold),
    Font(R.font.space_grotesk_bold, FontWeight.Bold)
)

/**
 * Declares the same four weights as SpaceGrotesk so switching language resolves the same weights.
 */
val AnekBangla = FontFamily(
    Font(R.font.anek_bangla_regular, FontWeight.Normal),
    Font(R.font.anek_bangla_medium, FontWeight.Medium),
    Font(R.font.anek_bangla_semibold, FontWeight.SemiBold),
    Font(R.font.anek_bangla_bold, FontWeight.Bold)
)

/** The Latin/general sans family (Space Grotesk). */
val AppFontFamily = SpaceGrotesk

/**
 * Editorial type scale — Space Grotesk, or Anek Bangla when [bangla] is set.
 *
 * Display/headline styles are large with **negative letter-spacing**; Bangla
 * always uses neutral tracking. Body/labels stay at neutral tracking. Hierarchy
 * is carried by **size and weight**, not only colour.
 */
fun editorialTypography(bangla: Boolean): Typography {
    // The family is fixed per call; the theme rebuilds typography when the locale language
    // changes.
    val fontFamily = if (bangla) AnekBangla else SpaceGrotesk
    // includeFontPadding=false drops the font's extra top and bottom padding, so lineHeight alone
    // sets spacing; Center alignment splits the extra space evenly, e.g. 16sp text on a 24sp line
    // gets 4sp above and below.
    fun t(
        size: Int,
        line: Int,
        weight: FontWeight,
        trackingSp: Double
    ) = TextStyle(
        fontFamily = fontFamily,
        fontWeight = weight,
        fontSize = size.sp,
        lineHeight = line.sp,
        letterSpacing = (if (bangla) 0.0 else trackingSp).sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.None,
            mode = LineHeightStyle.Mode.Tight
        )
    )
    // Line height is size plus 8sp for most styles; bodySmall and labels use less, e.g. 12→18,
    // 11→16. Tracking is absolute sp, so -2.0 on 56sp is about 3.6% of the size.
    return Typography(
        displayLarge   = t(56, 64, FontWeight.Normal,   -2.0),
        displayMedium  = t(44, 52, FontWeight.Normal,   -1.5),
        displaySmall   = t(38, 46, FontWeight.Normal,   -1.0),
        headlineLarge  = t(36, 44, FontWeight.Normal,   -1.0),
        headlineMedium = t(28, 36, FontWeight.Normal,   -0.6),
        headlineSmall  = t(24, 32, FontWeight.Normal,   -0.4),
        titleLarge     = t(22, 30, FontWeight.Medium,   -0.3),
        titleMedium    = t(16, 24, FontWeight.Medium,    0.0),
        titleSmall     = t(14, 22, FontWeight.Medium,    0.0),
        bodyLarge      = t(16, 24, FontWeight.Normal,    0.0),
        bodyMedium     = t(14, 22, FontWeight.Normal,    0.0),
        bodySmall      = t(12, 18, FontWeight.Normal,    0.0),
        labelLarge     = t(14, 20, FontWeight.Medium,    0.0),
        labelMedium    = t(12, 18, FontWeight.Medium,    0.0),
        labelSmall     = t(11, 16, FontWeight.Medium,    0.0),
    )
}

/** Static typography — Space Grotesk everywhere. */
val Typography = editorialTypography(bangla = false)
