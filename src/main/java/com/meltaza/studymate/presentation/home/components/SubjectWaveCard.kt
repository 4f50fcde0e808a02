/*
 * Draws one subject as a home-screen card: a shadowed, clipped surface in the given shape with a
 * thin white outline, holding a column of header, title with progress, and footer. The single
 * `shape` parameter drives the shadow, the clip, the Surface and the outline Canvas, so the fill
 * and the border always follow the same outline. Card taps go to `onClick` and the round button
 * goes to `onQuickLog`, and `interactionEnabled` gates both. Type shrinks when the padded width is
 * below 300dp, and `SquiggleUnderline` adds a small fixed-size wave under the book title.
 */
package com.meltaza.studymate.presentation.home.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.getIconVector
import com.meltaza.studymate.presentation.common.motion.motionClickable
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.Lime

/**
 * Stateless except for the remembered colour, so callers own all data and callbacks; the default
 * shape is a fresh `WavyBlobShape` on each call unless one is passed in.
 */
@Composable
fun SubjectWaveCard(
    subject: Subject,
    /** More decks exist after this one — show the swipe-up hint. */
    hasNext: Boolean,
    onClick: () -> Unit,
    onQuickLog: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = WavyBlobShape(),
    /** When false, taps on the card and the Quick Log button are ignored. */
    interactionEnabled: Boolean = true,
) {
    // Secondary grey shared by the author line, page count and swipe hint.
    val muted = Color(MUTED_ARGB)
    val subjectColor = remember(subject.colorHex) {
        // parseColor throws on a string it cannot parse (such as a blank or malformed hex), so any
        // bad value falls back to Lime instead of crashing. Keying remember on colorHex re-parses
        // only when the hex changes.
        runCatching { Color(android.graphics.Color.parseColor(subject.colorHex)) }.getOrElse { Lime }
    }
    // Passed as the Surface colour, so it fills the whole clipped shape behind the content.
    val cardFill = Color(CARD_FILL_ARGB)

    // Order matters here: the shadow is drawn with clip=false before `clip`, so it falls outside
    // the shape; if the clip came first, the shadow would be cut away with everything else outside
    // the outline.
    Surface(
        modifier = modifier
            .shadow(elevation = 8.dp, shape = shape, clip = false)
            .clip(shape)
            .motionClickable(enabled = interactionEnabled, onClick = onClick),
        shape = shape,
        color = cardFill,
    ) {
        // TopStart alignment lets the outline Canvas and the padded content overlap in the same
        // box.
        Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxSize()) {
            // Builds the outline from the Canvas's own size, which matches the card, so the stroke
            // traces the clip edge. A stroke is centred on its path, so the outer half lies past
            // the clip and roughly half of the 1dp line shows.
            Canvas(modifier = Modifier.matchParentSize()) {
                val outline = shape.createOutline(size, layoutDirection, this)
                drawOutline(
                    outline = outline,
                    color = Color.White,
                    style = androidx.compose.ui.graphics.drawscope.Stroke(width = 1.dp.toPx()),
                )
            }
            // Constraints are read inside the padding, so `maxWidth` is the card width minus 48dp.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp, vertical = 30.dp),
            ) {
                // For example, a 320dp card leaves 272dp after padding, so it is compact and uses
                // 30sp/28sp type instead of 36sp/34sp.
                val compact = maxWidth < 300.dp
                // SpaceBetween pins the header to the top and the footer to the bottom, and the
                // title row floats between them however tall the card is.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // ── 1. header (pinned top): avatar + author/title + badge ──
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Avatar tinted with the subject colour at 25% alpha, so a dark or bright
                        // hex still leaves the Ink icon readable.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .background(subjectColor.copy(alpha = 0.25f), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Decorative only; `getIconVector` maps the stored icon name to a
                            // vector.
                            Icon(
                                imageVector = getIconVector(subject.iconName),
                                contentDescription = null,
                                modifier = Modifier.size(23.dp),
                                tint = Ink,
                            )
                        }
                        // Gap between the avatar and the text column.
                        Spacer(Modifier.width(10.dp))
                        // Weight takes the width left after the 40dp avatar and 34dp badge, so
                        // long author or subject names ellipsize instead of pushing the badge off
                        // the row.
                        Column(modifier = Modifier.weight(1f)) {
                            // When no author was entered, fall back to the
                            // "Now reading" label (newlines collapsed).
                            Text(
                                text = subject.author.ifBlank {
                                    // The label resource can contain line breaks; replacing them
                                    // keeps it on the single allowed line.
                                    stringResource(R.string.home_wave_now_reading)
                                        .replace('\n', ' ')
                                },
                                color = muted,
                                fontSize = 11.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Subject name is the second, bolder line under the author.
                            Text(
                                text = subject.name,
                                color = Ink,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // Fixed lime badge, the same on every card regardless of subject colour.
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .background(Lime, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Decorative icon with no content description.
                            Icon(
                                imageVector = Icons.AutoMirrored.Outlined.MenuBook,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = Ink,
                            )
                        }
                    }

                    // ── 2. title + progress % (top-right) ──
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Weight gives the title all width not used by the percentage column and
                        // the 8dp spacer.
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            // maxLines + Ellipsis => the title can never push
                            // the % (aligned top) out of its lane.
                            Text(
                                text = subject.bookTitle,
                                color = Color.Black,
                                fontSize = if (compact) 30.sp else 36.sp,
                                fontWeight = FontWeight.Normal,
                                letterSpacing = (-1).sp,
                                lineHeight = if (compact) 33.sp else 39.sp,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Space between the last title line and the underline.
                            Spacer(Modifier.height(8.dp))
                            // Sits under the last visible title line, since the title can wrap to
                            // three lines.
                            SquiggleUnderline()
                        }
                        // Keeps the title from touching the percentage.
                        Spacer(Modifier.width(8.dp))
                        // Reading progress as a whole percent, truncated
                        // toward zero.
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                            // Treats `progressPercentage` as a fraction: 0.457 becomes 45.7, then
                            // 45, shown as "45%".
                            Text(
                                text = "${(subject.progressPercentage * 100f).toInt()}%",
                                color = Color.Black,
                                fontSize = if (compact) 28.sp else 34.sp,
                                fontWeight = FontWeight.ExtraBold,
                            )
                            // Format string receives current and total pages in that order.
                            Text(
                                text = stringResource(
                                    R.string.home_deck_pages_fmt,
                                    subject.currentPage,
                                    subject.totalPages,
                                ),
                                color = muted,
                                fontSize = 10.sp,
                                maxLines = 1,
                            )
                        }
                    }

                    // ── 3. footer (pinned bottom): swipe hint + Quick Log ──
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Because the button is also 52dp wide, this spacer mirrors it.
                        Spacer(Modifier.width(52.dp)) // balances the Quick Log button so the hint sits centered
                        // Without a next deck, the Row holds only the spacer and the button, and
                        // SpaceBetween puts them at the two ends.
                        if (hasNext) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Top,
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.KeyboardArrowUp,
                                    contentDescription = null,
                                    modifier = Modifier.size(23.dp),
                                    tint = Ink,
                                )
                                Text(
                                    text = stringResource(R.string.home_swipe_to_next),
                                    color = muted,
                                    fontSize = 10.sp,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 12.sp,
                                )
                            }
                        }
                        // Clip comes before background and click handling, so the Ink fill is
                        // drawn as a circle and the click modifier is applied within that clipped
                        // circle.
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .background(Ink)
                                .motionClickable(enabled = interactionEnabled, onClick = onQuickLog),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The only element with a content description, because it is the only
                            // separate action on the card.
                            Icon(
                                imageVector = Icons.Outlined.Add,
                                contentDescription = stringResource(R.string.cd_quick_log),
                                modifier = Modifier.size(29.dp),
                                tint = Color.White,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 56×10dp wave of three cubic segments; it takes no parameters, so every card's underline
 * is identical.
 */
@Composable
private fun SquiggleUnderline() {
    Canvas(modifier = Modifier.size(56.dp, 10.dp)) {
        val path = Path().apply {
            // Starts 1px in and at 65% height, slightly below the midline where each segment ends.
            moveTo(1f, size.height * 0.65f)
            // Splits the width into three equal segments, each about 18.7dp wide on the 56dp
            // canvas.
            val seg = size.width / 3f
            repeat(3) { i ->
                val x = i * seg
                // For segment i=1, the control points sit at x=seg+seg/3 on the top edge and
                // x=seg+2seg/3 on the bottom edge, and the curve ends at x=2·seg at half height.
                // This gives one up-then-down wiggle per segment, and the third segment ends
                // exactly at the right edge.
                cubicTo(
                    x + seg / 3f, 0f,
                    x + seg * 2f / 3f, size.height,
                    x + seg, size.height * 0.5f,
                )
            }
        }
        // Stroked rather than filled, so only the curve line is drawn.
        drawPath(
            path = path,
            color = Color(UNDERLINE_ARGB),
            style = androidx.compose.ui.graphics.drawscope.Stroke(width = 2.dp.toPx()),
        )
    }
}

/**
 * These literals exceed Int range, so Kotlin types them as Long and they go to the `Color(Long)`
 * constructor.
 */
private const val MUTED_ARGB = 0xFF858998
private const val CARD_FILL_ARGB = 0xFFFCFCFF
private const val UNDERLINE_ARGB = 0xFFB8B8BE
