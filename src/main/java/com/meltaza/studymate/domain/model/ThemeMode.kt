package com.meltaza.studymate.domain.model

// User's theme preference.
enum class ThemeMode {
    DARK,
    LIGHT,
    SYSTEM
}
