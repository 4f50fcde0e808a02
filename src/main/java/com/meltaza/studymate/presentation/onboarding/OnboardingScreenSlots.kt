/*
 * Supplies ready-made Compose slot lambdas for the onboarding screen: text for the name field, a
 * compact spinner, the get-started button row, and a preview of the welcome content.
 */
package com.meltaza.studymate.presentation.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.meltaza.studymate.R
import com.meltaza.studymate.ui.theme.Ink

// Stateless slot content for the onboarding screen; nothing is captured,
// so each lambda is a single shared instance.
internal val YourNameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.settings_your_name_label))
}

internal val NamePlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.onboarding_name_placeholder))
}

/**
 * Held at 24 dp with a thin stroke and tinted with the theme's Ink color instead of the default
 * indicator color.
 */
internal val InkProgressIndicator: @Composable () -> Unit = {
    CircularProgressIndicator(
        modifier = Modifier.size(24.dp),
        color = Ink,
        strokeWidth = 2.5.dp
    )
}

/**
 * The RowScope receiver is what makes Modifier.weight available; the label takes all leftover
 * width, pushing the decorative arrow to the row's end.
 */
internal val GetStartedContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.onboarding_get_started),
        modifier = Modifier.weight(1f),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
    Spacer(Modifier.width(12.dp))
    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
}

/**
 * Renders with default state (empty name, 30 pages, 60 minutes, not saving) and four no-op
 * callbacks.
 */
internal val WelcomePreview: @Composable () -> Unit = { WelcomeContent(OnboardingUiState(), {}, {}, {}, {}) }
