package com.meltaza.studymate.presentation.widget

import android.graphics.Color

/** Parses hex color strings, with or without a leading '#', into ARGB ints. */
object WidgetColors {
    const val LIME = 0xFFD6FA3B.toInt()
    const val MUTED = 0xFF9A9A8C.toInt()

    /**
     * Returns the fallback for null, blank or unparsable input. A missing '#' is added before
     * parsing.
     */
    fun parse(hex: String?, fallback: Int = LIME): Int {
        if (hex.isNullOrBlank()) return fallback
        val value = if (hex.startsWith("#")) hex else "#$hex"
        return try {
            Color.parseColor(value)
        } catch (e: IllegalArgumentException) {
            fallback
        }
    }
}
