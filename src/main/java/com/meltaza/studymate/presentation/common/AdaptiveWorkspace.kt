package com.meltaza.studymate.presentation.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * On wide layouts shows [overview] in a side column next to `content(true)`; otherwise only
 * `content(false)`, and the screen places its overview itself.
 */
@Composable
fun AdaptiveWorkspace(
    overview: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (twoPane: Boolean) -> Unit,
) {
    if (LocalWideNavigation.current) {
        Row(modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Box(
                Modifier.width(340.dp).fillMaxHeight().verticalScroll(rememberScrollState())
                    .padding(start = 24.dp, top = 16.dp, bottom = 24.dp),
            ) { overview() }
            Box(Modifier.weight(1f).fillMaxHeight()) { content(true) }
        }
    } else {
        Box(modifier.fillMaxSize()) { content(false) }
    }
}
