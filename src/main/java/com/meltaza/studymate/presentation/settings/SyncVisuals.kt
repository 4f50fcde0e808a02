package com.meltaza.studymate.presentation.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Content for the sync status row: an icon, a tint, a title, and optional subtitle. */
internal data class SyncVisuals(
    val icon: ImageVector,
    val tint: Color,
    val title: String,
    val subtitle: String?
)
