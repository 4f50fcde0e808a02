/*
 * Builds a Material 3 top app bar with a transparent container, so the screen's background shows
 * through behind it. The title slot stacks the title over a smaller subtitle, and each is cut to
 * one line with an ellipsis. The navigation slot gets a back button only when a back callback is
 * passed. Any actions go to the bar unchanged.
 */
package com.meltaza.studymate.presentation.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.motion.MotionIconButton

/** Top bar of pushed screens: back arrow (when [onNavigateBack] is set), title, optional subtitle, actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudyTopBar(
    title: String,
    subtitle: String? = null,
    onNavigateBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        title = {
            Column {
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold)
                // A null subtitle leaves the title alone in the column; a non-null subtitle, even
                // an empty one, adds a second line under it.
                if (subtitle != null) {
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        },
        modifier = modifier,
        navigationIcon = {
            if (onNavigateBack != null) {
                // MotionIconButton adds the shared press scaling and haptic call before invoking
                // onNavigateBack. When the callback is null this branch is skipped and no back
                // arrow is drawn.
                MotionIconButton(onNavigateBack) {
                    Icon(StudyIcons.Back, contentDescription = stringResource(R.string.action_back))
                }
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}
