package com.meltaza.studymate.presentation.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R

/**
 * Shows StudyMate's mascot image.
 *
 * The pose is not used: the same static asset is drawn at the given size.
 */
@Composable
fun StudyMascot(
    pose: MascotPose = MascotPose.Idle,
    modifier: Modifier = Modifier,
    mascotSize: Dp = 96.dp
) {
    // A null description marks the mascot as decorative for screen readers. A size already set in
    // the caller's modifier takes precedence over mascotSize.
    Image(
        painter = painterResource(R.drawable.ic_mascot),
        contentDescription = null,
        modifier = modifier.size(mascotSize)
    )
}
