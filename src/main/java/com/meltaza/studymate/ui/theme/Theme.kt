package com.meltaza.studymate.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Light scheme only; the theme never switches to a dark variant. A transparent surfaceTint stops
 * Material 3 tinting elevated surfaces with the primary blue.
 */
private val LimeColorScheme = lightColorScheme(
    primary                = BrandBlue,  // blue buttons / primary actions
    onPrimary              = Color.White,
    primaryContainer       = LimeSoft,   // soft yellow surface
    onPrimaryContainer     = Ink,

    secondary              = BrandBlue,
    onSecondary            = Color.White,
    secondaryContainer     = BrandBlueSoft,
    onSecondaryContainer   = Ink,

    tertiary               = LimeDeep,   // accent
    onTertiary             = Color.White,

    background             = LimeBackground,
    onBackground           = Ink,

    surface                = LimeSurface,
    onSurface              = Ink,
    surfaceVariant         = LimeSurfaceSoft,
    onSurfaceVariant       = InkSecondary,
    surfaceTint            = Color.Transparent,
    // Container surfaces stay white or light neutral so cards and sheets
    // keep the theme's light-surface look.
    error                  = AccentRose,
    onError                = Color.White,

    outline                = LimeBorder,
    outlineVariant         = LimeDivider,

    surfaceContainer       = LimeSurface,
    surfaceContainerHigh   = LimeSurfaceSoft,
    surfaceContainerHighest = LimeDivider,
    surfaceContainerLow    = LimeSurface,
    surfaceContainerLowest = LimeSurface,
)

@Composable
fun StudyMateTheme(content: @Composable () -> Unit) {
    // Bangla gets Anek Bangla, everything else Space Grotesk. Recompute the
    // typography only when the language flips so we don't rebuild the
    // TextStyles on every recomposition.
    val isBangla = LocalConfiguration.current.locales[0].language == "bn"
    val typography = remember(isBangla) { editorialTypography(isBangla) }

    val view = LocalView.current
    // The window setup casts the context to Activity; skipping it in edit mode keeps layout
    // previews from hitting that cast.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so these window settings are
        // reapplied on each recomposition.
        SideEffect {
            val window = (view.context as Activity).window
            // Edge-to-edge: draw behind the status + gesture-nav bars so the
            // app reads as one continuous page. Transparent bars let the
            // background show through; turning contrast enforcement off stops
            // Android adding a translucent scrim.
            window.statusBarColor = Color.Transparent.toArgb()
            window.navigationBarColor = Color.Transparent.toArgb()
            // Light bar appearance means dark icons, matching the light page behind the
            // transparent bars.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = true
            // The contrast-enforcement setters only exist from API 29 (Q).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isStatusBarContrastEnforced = false
                window.isNavigationBarContrastEnforced = false
            }
        }
    }
    // Colour scheme and shapes are fixed; only typography varies, with the locale language.
    MaterialTheme(
        colorScheme = LimeColorScheme,
        shapes = Shapes,
        typography = typography,
        content = content
    )
}
