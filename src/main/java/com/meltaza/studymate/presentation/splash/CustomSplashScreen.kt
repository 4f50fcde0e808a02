/*
 * Plays a one-time splash animation by driving one progress value from 0 to 1 over 1.2 seconds and
 * then invoking a callback. CustomSplashScreen owns the animation and passes SplashArtwork a
 * lambda that reads the progress. SplashArtwork reads that lambda only inside graphicsLayer
 * blocks, so each frame changes only layer properties such as scale, alpha and translation. Each
 * element maps the shared progress through its own time window and curve. The preview shows the
 * final frame by fixing progress at 1.
 */
package com.meltaza.studymate.presentation.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltaza.studymate.R
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.InkSecondary
import com.meltaza.studymate.ui.theme.Lime
import com.meltaza.studymate.ui.theme.LimeBackground
import com.meltaza.studymate.ui.theme.SpaceGrotesk
import com.meltaza.studymate.ui.theme.StudyMateTheme
import kotlin.math.PI
import kotlin.math.sin

@Composable
fun CustomSplashScreen(
    onAnimationFinished: () -> Unit
) {
    // Remembered, so recomposition keeps the running value instead of starting again from 0.
    val progress = remember { Animatable(0f) }
    // rememberUpdatedState lets the effect, which never restarts, call the newest onAnimationFinished once
    // the animation ends, not the one captured at first composition.
    val finished by rememberUpdatedState(onAnimationFinished)

    // Keyed on Unit, so it runs once per entry into composition. If the screen leaves composition
    // before 1.2 s, the coroutine is cancelled and finished() is never called.
    LaunchedEffect(Unit) {
        // Linear easing makes progress equal the elapsed fraction of time, so at 600 ms it is 0.5.
        // The easing for each element is applied where that element reads the value.
        progress.animateTo(1f, tween(1_200, easing = LinearEasing))
        finished()
    }

    // Passing a lambda rather than the float keeps the reads inside the graphicsLayer blocks
    // below.
    SplashArtwork(
        progress = { progress.value }
    )
}

@Composable
fun SplashArtwork(
    progress: () -> Float
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LimeBackground),
        contentAlignment = Alignment.TopStart
    ) {
        SplashLightSweep(
            progress = progress,
            modifier = Modifier.fillMaxSize()
        )

        Image(
            painter = painterResource(R.drawable.ic_splash_logo),
            contentDescription = null,
            modifier = Modifier
                .size(288.dp)
                .align(Alignment.Center)
                .graphicsLayer {
                    // Logo swells and lifts once over the animation, peaking at the midpoint.
                    val mark = progress().coerceIn(0f, 1f)
                    // sin(mark·π) is 0 at both ends and 1 at mark 0.5. At mark 0.25, swell is
                    // about 0.707, giving a scale of about 1.057; the peak scale is 1.08.
                    val swell = sin(mark * PI).toFloat()
                    scaleX = 1f + swell * 0.08f
                    scaleY = scaleX
                    // A negative value moves the logo up, by at most 5 dp at the midpoint.
                    translationY = -swell * 5.dp.toPx()
                }
        )

        Text(
            text = stringResource(R.string.app_name),
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = 78.dp)
                .graphicsLayer {
                    // The title animates only while progress is between 0.08 and 0.73. For
                    // example, progress 0.405 gives phase (0.405 − 0.08) / 0.65 = 0.5.
                    val phase = ((progress() - 0.08f) / 0.65f).coerceIn(0f, 1f)
                    val eased = FastOutSlowInEasing.transform(phase)
                    alpha = eased
                    // The title starts 14 dp below its offset and settles there as eased reaches
                    // 1.
                    translationY = -(1f - eased) * 14.dp.toPx()
                },
            color = Ink,
            fontSize = 34.sp,
            lineHeight = 42.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = SpaceGrotesk,
            letterSpacing = (-1.4).sp
        )

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .safeDrawingPadding()
                .padding(horizontal = 32.dp, vertical = 36.dp)
                .graphicsLayer {
                    // The footer fades in linearly from progress 0.30 to 1.0. For example,
                    // progress 0.65 gives alpha 0.35 / 0.70 = 0.5.
                    alpha = ((progress() - 0.30f) / 0.70f).coerceIn(0f, 1f)
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 3.dp)
                    .graphicsLayer {
                        // The layer comes before background, so the drawn bar grows from 30% of 40
                        // dp (12 dp) to the full 40 dp.
                        scaleX = 0.3f + 0.7f * progress().coerceIn(0f, 1f)
                    }
                    .background(Lime, CircleShape)
            )
            Text(
                text = stringResource(R.string.splash_focus_tagline),
                color = InkSecondary,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Preview
@Composable
private fun SplashPreview() {
    // At progress 1, sin(π) is about 0, so the logo is back at normal size while the title and
    // footer are fully visible.
    StudyMateTheme { SplashArtwork(progress = { 1f }) }
}
