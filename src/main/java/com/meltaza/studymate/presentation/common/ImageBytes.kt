package com.meltaza.studymate.presentation.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlin.io.use

private const val DEFAULT_MAX_DIMENSION = 1600
private const val DEFAULT_QUALITY = 80

/**
 * Reads an image URI and returns JPEG bytes capped at [maxDimension] on the
 * longest edge. Returns null if the URI can't be decoded or IO fails.
 */
fun loadDownscaledJpeg(
    context: Context,
    uri: Uri,
    maxDimension: Int = DEFAULT_MAX_DIMENSION,
    quality: Int = DEFAULT_QUALITY,
): ByteArray? {
    val bitmap = loadDownscaledBitmap(context, uri, maxDimension) ?: return null
    return bitmap.toJpegBytes(quality)
}

fun loadDownscaledBitmap(
    context: Context,
    uri: Uri,
    maxDimension: Int = DEFAULT_MAX_DIMENSION,
): Bitmap? = try {
    val stream = context.contentResolver.openInputStream(uri) ?: return null
    // A null from the resolver or the decoder yields null. use closes the stream in both cases.
    val original = stream.use { BitmapFactory.decodeStream(it) } ?: return null
    val longestEdge = maxOf(original.width, original.height)
    // Only scale down; images already within the limit are returned as-is
    val scale = maxDimension.toFloat() / longestEdge.toFloat()
    if (scale < 1f) {
        Bitmap.createScaledBitmap(
            original,
            (original.width * scale).toInt(),
            (original.height * scale).toInt(),
            true,
        )
    } else {
        original
    }
} catch (_: Exception) {
    null
}

fun Bitmap.toJpegBytes(quality: Int = DEFAULT_QUALITY): ByteArray {
    val out = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, quality, out)
    return out.toByteArray()
}
