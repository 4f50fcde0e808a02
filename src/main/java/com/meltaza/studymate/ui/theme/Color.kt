package com.meltaza.studymate.ui.theme

import androidx.compose.ui.graphics.Color

// StudyMate palette — a clean, high-contrast light scheme.
// White surfaces on a light neutral page, with blue primary actions
// (BrandBlue) and yellow kept mainly for accents and the gradient.
// Content is near-black for readability.
// Brand accents
val BrandYellow      = Color(0xFFFFE64D)   // strong yellow
/**
 * Also backs primary, secondary, LimeDeep and HeatmapLevel4, so changing it recolours actions, the
 * tertiary accent and the top heat level together.
 */
val BrandBlue        = Color(0xFF2547F5)   // vibrant blue — primary action
val BrandYellowSoft  = Color(0xFFFFF5BE)   // tinted highlight
val BrandBlueSoft    = Color(0xFFEDF0FF)   // tinted secondary action

// Page background — light neutral
val LimeBackground   = Color(0xFFF6F6F8)

// Surfaces — white cards lift off the page
val LimeSurface      = Color(0xFFFFFFFF)   // primary card (white)
val LimeSurfaceSoft  = Color(0xFFEDEDEF)   // subtle grey tint
val LimeBorder       = Color(0xFFE2E2E7)   // border
val LimeDivider      = Color(0xFFEEEEF2)

// Text
val Ink              = Color(0xFF14140F)   // near-black — primary text & strong contrast
val InkSecondary     = Color(0xFF74747C)   // secondary text (grey)
val InkTertiary      = Color(0xFF99999D)
/**
 * Same value as LimeGradientEnd but declared separately; changing one leaves the other as it is.
 */
val InkOnAccent      = Color(0xFFFDFDF9)   // off-white text on solid accents

// Aliases
val Lime             = BrandYellow
val LimeSoft         = BrandYellowSoft
/**
 * Despite the Lime name this resolves to BrandBlue, not the yellow.
 */
val LimeDeep         = BrandBlue        // accent highlight
val LimeGradientTop  = Color(0xFFFFF1A0)   // yellow-tinted start
val LimeGradientMid  = Color(0xFFFFFBEB)   // yellow-white middle
val LimeGradientEnd  = Color(0xFFFDFDF9)   // off-white end

// Subject & feature accents
val AccentCyan       = Color(0xFF06B6D4)
val AccentBlue       = Color(0xFF3B82F6)
val AccentViolet     = Color(0xFF8B5CF6)
val AccentPurple     = Color(0xFFA855F7)
val AccentPink       = Color(0xFFEC4899)
val AccentRose       = Color(0xFFE11D48)
val AccentOrange     = Color(0xFFF97316)
val AccentAmber      = Color(0xFFB45309)
val AccentYellow     = Color(0xFFEAB308)
val AccentTeal       = Color(0xFF14B8A6)

// Heatmap — light empty cell, rising through blue tints
val HeatmapEmpty     = Color(0xFFEDEEF3)
/**
 * Levels run from lightest to darkest; keep each step darker than the last so heat reads in order.
 */
val HeatmapLevel1    = Color(0xFFDCE2FF)
val HeatmapLevel2    = Color(0xFFB0BEFF)
val HeatmapLevel3    = Color(0xFF718AFA)
val HeatmapLevel4    = BrandBlue  // strongest heat is exactly the brand blue

/**
 * 9 subject colours, starting with the brand yellow.
 */
val SubjectPalette = listOf(
    Lime, AccentCyan, AccentBlue,
    AccentViolet, AccentPurple, AccentPink,
    AccentOrange, AccentAmber, AccentTeal
)
