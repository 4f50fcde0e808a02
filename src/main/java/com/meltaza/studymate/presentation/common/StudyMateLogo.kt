/*
 * Draws the wordmark icon in one of two ways. When showBackground is true, the icon sits inside a
 * white rounded card with a thin lime border and inner padding. When it is false, the icon is
 * drawn bare. In both branches the caller's modifier goes on the outermost element, so any size it
 * sets applies to the card or to the image itself.
 */
package com.meltaza.studymate.presentation.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.ui.theme.LimeBorder

@Composable
fun StudyMateLogo(
    modifier: Modifier = Modifier,
    showBackground: Boolean = true
) {
    if (showBackground) {
        // Clipping comes before the background so the white fill follows the 28dp corners. The
        // border uses the same shape so its outline matches. Padding comes last, so the image
        // stays 14dp inside the border.
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(28.dp))
                .background(Color.White)
                .border(
                    width = 1.dp,
                    color = LimeBorder,
                    shape = RoundedCornerShape(28.dp)
                )
                .padding(14.dp),
            contentAlignment = Alignment.Center
        ) {
            // fillMaxSize fills the padded area, so a 120dp card leaves 92dp for the image.
            Image(
                painter = painterResource(R.drawable.ic_studymate_wordmark_icon),
                contentDescription = "StudyMate",
                modifier = Modifier.fillMaxSize()
            )
        }
    } else {
        // Here the modifier goes straight onto the image; if it sets no size, the image takes the
        // painter's intrinsic size.
        Image(
            painter = painterResource(R.drawable.ic_studymate_wordmark_icon),
            contentDescription = "StudyMate",
            modifier = modifier
        )
    }
}
