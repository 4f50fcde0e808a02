/*
 * Builds a closed outline of a rounded rectangle with a slightly wavy top and bottom edge. Every
 * point is a fraction of the width or height, so the shape scales to any size.
 */
package com.meltaza.studymate.presentation.home.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

class WavyBlobShape : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val width = size.width
        val height = size.height
        // Extreme points sit 1 dp inside the bounds; at 100 px width and density 2, the right edge
        // is x = 98.
        val inset = with(density) { 1.dp.toPx() }
        val path = Path().apply {
            moveTo(width * 0.12f, height * 0.035f)
            cubicTo(width * 0.36f, height * 0.035f, width * 0.68f, height * 0.010f, width * 0.88f, inset)
            cubicTo(width * 0.96f, inset, width - inset, height * 0.055f, width - inset, height * 0.14f)
            lineTo(width - inset, height * 0.86f)
            cubicTo(width - inset, height * 0.94f, width * 0.97f, height * 0.965f, width * 0.89f, height * 0.970f)
            // The bottom rises to 0.957 of the height mid-way, then drops to the inset, forming
            // the wave.
            cubicTo(width * 0.73f, height * 0.990f, width * 0.64f, height * 0.940f, width * 0.49f, height * 0.957f)
            cubicTo(width * 0.32f, height * 0.970f, width * 0.20f, height - inset, width * 0.12f, height - inset)
            cubicTo(width * 0.035f, height - inset, inset, height * 0.950f, inset, height * 0.87f)
            lineTo(inset, height * 0.17f)
            // Ends on the starting point, so close() adds no visible segment.
            cubicTo(inset, height * 0.09f, width * 0.04f, height * 0.04f, width * 0.12f, height * 0.035f)
            close()
        }
        return Outline.Generic(path)
    }
}
