package com.meltaza.studymate.presentation.review

/**
 * Private at top level, so it is visible only inside this file.
 */
private enum class ComposerTab { PHOTOS, TOPIC, MANUAL }
