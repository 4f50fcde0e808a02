/*
 * Paints an animated lime-and-white glow for the splash screen, driven by a progress lambda that
 * is read only while drawing. The public entry point picks an AGSL runtime shader on API 33+
 * outside inspection mode, and a Canvas of radial gradients otherwise. The shader path falls back
 * to the same gradients when the shader cannot be built. Both paths clamp progress to 0..1 and
 * fade in over its first quarter.
 */
package com.meltaza.studymate.presentation.splash

import android.graphics.RuntimeShader
import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.platform.LocalInspectionMode
import com.meltaza.studymate.ui.theme.Lime

@Composable
fun SplashLightSweep(progress: () -> Float, modifier: Modifier = Modifier) {
    // AGSL runtime shaders need API 33 and are skipped in inspection mode.
    val canRenderAgsl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !LocalInspectionMode.current
    if (canRenderAgsl) {
        ShaderLightSweep(progress, modifier)
    } else {
        FallbackLightSweep(progress, modifier)
    }
}

@Composable
private fun FallbackLightSweep(progress: () -> Float, modifier: Modifier) {
    Canvas(modifier = modifier) {
        val current = progress().coerceIn(0f, 1f)
        // The fade-in is linear: progress 0.1 gives 0.4 of full alpha, and 0.25 or more gives full
        // alpha.
        val reveal = (current / 0.25f).coerceIn(0f, 1f)
        val small = size.minDimension * 0.72f
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Lime.copy(alpha = 0.48f * reveal), Color.Transparent),
                center = Offset(size.width * (-0.10f + 0.38f * current), size.height * (0.24f + 0.16f * current)),
                radius = small,
            ),
        )
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Lime.copy(alpha = 0.32f * reveal), Color.Transparent),
                center = Offset(size.width * (1.10f - 0.40f * current), size.height * (0.80f - 0.14f * current)),
                radius = small,
            ),
        )
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color.White.copy(alpha = 0.65f * reveal), Color.Transparent),
                center = Offset(size.width * 0.5f, size.height * 0.5f),
                radius = small * 0.85f,
            ),
        )
    }
}

@Composable
private fun ShaderLightSweep(progress: () -> Float, modifier: Modifier) {
    // runCatching turns a shader creation failure into null, and remember keeps one shader
    // instance across recompositions.
    val shader = remember { runCatching { RuntimeShader(LIGHT_SWEEP) }.getOrNull() }
    val brush = remember(shader) { shader?.let { ShaderBrush(it) } }
    if (shader == null || brush == null) {
        FallbackLightSweep(progress, modifier)
        return
    }
    Canvas(modifier = modifier) {
        // Uniforms are set inside the draw block, right before drawRect samples the shader, so
        // each frame uses the current size and progress.
        shader.setFloatUniform("resolution", size.width, size.height)
        shader.setFloatUniform("progress", progress())
        drawRect(brush = brush)
    }
}

/**
 * uv is centred on the view and scaled by its shorter side, with max(..., 1.0) avoiding division
 * by zero. Two glows drift in opposite directions and a sine ribbon is added. Their sum mixes
 * paper toward lime, scaled by reveal. A white centre and faint grain are then layered on top.
 */
const val LIGHT_SWEEP = """
uniform float2 resolution;
uniform float progress;
half4 main(float2 position) {
    float2 uv = (position - resolution * 0.5) / max(min(resolution.x, resolution.y), 1.0);
    float p = clamp(progress, 0.0, 1.0);
    float reveal = smoothstep(0.0, 0.25, p);
    float2 drift = float2(sin(p * 2.8) * 0.28, sin(p * 2.0) * 0.18);
    float2 left = uv - float2(-0.48, -0.40) - drift;
    float2 right = uv - float2(0.50, 0.52) + drift;
    float glow = exp(-dot(left, left) * 3.8) * 0.52;
    glow += exp(-dot(right, right) * 5.0) * 0.36;
    float curve = uv.x + sin(uv.y * 2.4 + p * 2.5) * 0.25;
    float ribbon = exp(-pow((curve + 0.24) * 7.0, 2.0)) * 0.12;
    half3 paper = half3(0.964706, 0.964706, 0.972549);
    half3 lime = half3(1.0, 0.901961, 0.301961);
    half3 color = mix(paper, lime, (glow + ribbon) * reveal);
    float centre = exp(-dot(uv, uv) * 5.5) * reveal * 0.60;
    color = mix(color, half3(1.0), centre);
    float grain = fract(sin(dot(position, float2(12.9898, 78.233))) * 43758.5453) - 0.5;
    color += half3(grain * 0.003 * reveal);
    return half4(color, 1.0);
}
"""
