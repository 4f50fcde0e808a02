/*
 * Draws an animated navigation dock of four pill-shaped tabs, laid out along a row or, when
 * vertical is set, a column. One transition on the selected tab gives each tab an expansion value
 * from 0 to 1. Those values drive the glow drawn on a Canvas behind the tabs, the custom measure
 * policy that lengthens the selected tab, and each ExpandingTab's background, icon cross-fade and
 * label fade. The Canvas and the Layout use the same sizes and overlap rules, so the glow follows
 * the expanded tab. Tapping an unselected tab plays a selection haptic, then reports that tab
 * through onTabSelected.
 */
package com.meltaza.studymate.presentation.navigation

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltaza.studymate.presentation.common.motion.StudyMotion
import com.meltaza.studymate.presentation.common.motion.pressMotion
import com.meltaza.studymate.presentation.common.rememberStudyHaptics
import com.meltaza.studymate.ui.theme.BrandBlue
import com.meltaza.studymate.ui.theme.BrandYellow
import com.meltaza.studymate.ui.theme.StudyMateTheme
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

private val DockYellow = BrandYellow
private val DockBlue = BrandBlue
/**
 * The order here sets the slot order. The expansions, the glow pass and the Layout children are
 * all indexed in this order, and the measure policy reads expansions[index] for each child, so it
 * relies on having exactly one child per entry.
 */
private val DockTabs = listOf(
    BottomNavItem.Home,
    BottomNavItem.Focus,
    BottomNavItem.Stats,
    BottomNavItem.Exams,
)

/**
 * Keeps no selection state of its own. The caller must feed the tab from onTabSelected back in as
 * selectedTab, or the dock will not move.
 */
@Composable
fun StudyMateBottomNav(
    selectedTab: TabDestination,
    onTabSelected: (TabDestination) -> Unit,
    modifier: Modifier = Modifier,
    vertical: Boolean = false,
) {
    val haptics = rememberStudyHaptics()
    val transition = updateTransition(targetState = selectedTab, label = "Dock selection")
    // Each tab gets one animated float that targets 1 when it is selected and 0 otherwise, driven
    // by the shared navigation spring. While switching, the old tab falls as the new one rises, so
    // both are part way for a while.
    val expansions = DockTabs.map { tab ->
        transition.animateFloat(
            transitionSpec = { StudyMotion.navigationSpring() },
            label = "${tab.tab} expansion",
        ) { selected -> if (selected == tab.tab) 1f else 0f }
    }
    // A vertical dock is a fixed-width rail padded clear of the vertical safe-drawing insets. A
    // horizontal dock spans the width and sits above the navigation bar.
    val widthModifier = if (vertical) {
        Modifier
            .width(112.dp)
            .fillMaxHeight()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical))
            .padding(horizontal = 8.dp, vertical = 12.dp)
    } else {
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 12.dp)
    }

    Box(modifier = modifier.then(widthModifier), contentAlignment = Alignment.Center) {
        // The major axis is capped at 360dp, so on large screens the dock stays compact and is
        // centred by the outer Box.
        BoxWithConstraints(
            modifier = if (vertical) {
                Modifier
                    .heightIn(max = 360.dp)
                    .fillMaxHeight()
            } else {
                Modifier
                    .widthIn(max = 360.dp)
                    .fillMaxWidth()
            },
        ) {
            val border = 7.dp
            val majorEdge = if (vertical) maxHeight else maxWidth
            // Dividing by 4.2 makes the inner length 4.2 cross sizes. Four cross-sized tabs that
            // overlap three times by 0.15 leave a spare of 4.2 − 4 + 0.45 = 0.65 cross sizes, the
            // same 0.65 the glow uses. At 360dp, minEmphasis is (360 − 14) / 4.2 ≈ 82.4dp and the
            // dock is about 96.4dp thick.
            val minEmphasis = (majorEdge - border * 2) / 4.2f
            val dockCross = minEmphasis + border * 2

            Canvas(
                modifier = if (vertical) {
                    Modifier
                        .width(dockCross)
                        .fillMaxHeight()
                } else {
                    Modifier
                        .fillMaxWidth()
                        .height(dockCross)
                },
            ) {
                // The radius equals one tab's cross size. The offset starts at the border to match
                // the Layout's inner padding.
                val radiusPx = minEmphasis.toPx()
                var offsetPx = border.toPx()
                // The 0.001 floor avoids dividing by zero if every expansion is near 0. Dividing
                // by the sum makes the ratios add to 1 even while two tabs are part way through a
                // switch.
                val total = expansions.sumOf { it.value.toDouble() }.toFloat().coerceAtLeast(0.001f)
                expansions.forEach { expansion ->
                    val ratio = expansion.value / total
                    // This mirrors the measure policy: a slot is one cross size plus the tab's
                    // share of the 0.65 spare, and the cursor steps back 0.15 for the overlap. A
                    // settled selected tab therefore gets 1.65 × radius, and the glow centre
                    // tracks the middle of its slot.
                    val selectedSlot = radiusPx * (1f + ratio * 0.65f)
                    if (ratio > 0.001f) {
                        val center = if (vertical) {
                            // The centre sits 5dp inside the dock's outer cross edge, which is the
                            // right side when vertical and the bottom when horizontal.
                            Offset(dockCross.toPx() - 5.dp.toPx(), offsetPx + selectedSlot / 2f)
                        } else {
                            // Right to left, the tabs are mirrored, so the glow is too.
                            val x = offsetPx + selectedSlot / 2f
                            Offset(if (layoutDirection == LayoutDirection.Rtl) size.width - x else x, dockCross.toPx() - 5.dp.toPx())
                        }
                        // The glow fades from yellow to transparent over 0.8 of the radius. Its
                        // peak alpha of 0.32 is scaled by the ratio, so it fades in and out with
                        // the transition.
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    DockYellow.copy(alpha = 0.32f * ratio),
                                    Color.Transparent,
                                ),
                                center = center,
                                radius = radiusPx * 0.8f,
                            ),
                            radius = radiusPx * 0.8f,
                            center = center,
                        )
                    }
                    offsetPx += selectedSlot - radiusPx * 0.15f
                }
            }

            // Tabs overlap by 15% of the cross size; the spare length is shared by selection progress.
            val measurePolicy = remember(vertical, expansions) {
                // The expansion values are read inside measure, so Compose re-runs only the layout
                // on each animation frame instead of rebuilding this policy.
                object : MeasurePolicy {
                    override fun MeasureScope.measure(
                        measurables: List<Measurable>,
                        constraints: Constraints,
                    ): MeasureResult {
                        // These constraints are already inside the border padding, so crossAxis is
                        // minEmphasis in pixels and mainAxis is the inner length.
                        val crossAxis = if (vertical) constraints.maxWidth else constraints.maxHeight
                        val mainAxis = if (vertical) constraints.maxHeight else constraints.maxWidth
                        val minTaper = crossAxis * 0.15f
                        // Four cross-sized tabs overlapping three times by minTaper take 4 × cross
                        // − 3 × taper. Whatever remains is shared among the tabs in proportion to
                        // their expansion.
                        val extra = mainAxis - crossAxis * 4f + minTaper * 3f
                        val total = expansions.sumOf { it.value.toDouble() }.toFloat().coerceAtLeast(0.001f)
                        var cursor = 0f
                        val offsets = mutableListOf<Int>()
                        val placeables = measurables.mapIndexed { index, measurable ->
                            val start = cursor.roundToInt()
                            offsets += start
                            // The last tab is forced to end at mainAxis, so rounding errors can't
                            // leave a gap. Example with cross 80 and main 332: taper is 12 and
                            // extra is 48. With the first tab selected it spans 0–128, and the
                            // next tabs start at 116, 184 and 252, each ending 80 later.
                            val end = if (index == measurables.lastIndex) mainAxis
                            else (cursor + crossAxis + expansions[index].value * extra / total).roundToInt()
                            cursor = end - minTaper
                            // The size is floored at 1 so the fixed constraint stays positive when
                            // the space is tiny.
                            val mainSize = (end - start).coerceAtLeast(1)
                            measurable.measure(
                                if (vertical) Constraints.fixed(crossAxis, mainSize)
                                else Constraints.fixed(mainSize, crossAxis),
                            )
                        }
                        // placeRelative mirrors x in right-to-left layouts, so horizontal tabs run
                        // from the right. This is why the Canvas mirrors its glow too.
                        return layout(constraints.maxWidth, constraints.maxHeight) {
                            placeables.forEachIndexed { index, placeable ->
                                if (vertical) placeable.placeRelative(0, offsets[index])
                                else placeable.placeRelative(offsets[index], 0)
                            }
                        }
                    }
                }
            }
            // The dock is clipped to a pill before the 7dp padding, so the tabs sit inside a rim
            // of that width. selectableGroup groups the tabs for accessibility services.
            Layout(
                modifier = (if (vertical) {
                    Modifier
                        .width(dockCross)
                        .fillMaxHeight()
                } else {
                    Modifier
                        .fillMaxWidth()
                        .height(dockCross)
                })
                    .clip(CircleShape)
                    .padding(border)
                    .selectableGroup(),
                content = {
                    DockTabs.forEachIndexed { index, tab ->
                        ExpandingTab(
                            item = tab,
                            selected = tab.tab == selectedTab,
                            progress = expansions[index],
                            diameter = minEmphasis,
                            vertical = vertical,
                        ) {
                            // Tapping the tab that is already selected does nothing: no haptic and
                            // no callback.
                            if (tab.tab != selectedTab) {
                                haptics.selection()
                                onTabSelected(tab.tab)
                            }
                        }
                    }
                },
                measurePolicy = measurePolicy,
            )
        }
    }
}

/**
 * Fills the slot the measure policy gives it. selected is the target state, while progress is the
 * animated value; progress is only read inside draw and graphics-layer blocks, so animation frames
 * redraw without recomposing.
 */
@Composable
private fun ExpandingTab(
    item: BottomNavItem,
    selected: Boolean,
    progress: State<Float>,
    diameter: Dp,
    vertical: Boolean,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val localizedLabel = stringResource(item.titleRes)
    // The background blends from white to the dock yellow as progress rises. The whole tab carries
    // the label as its content description and the Tab role.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pressMotion(interaction)
            .clip(CircleShape)
            .drawBehind { drawRect(lerp(Color.White, DockYellow, progress.value)) }
            .semantics { contentDescription = localizedLabel }
            .selectable(
                selected = selected,
                interactionSource = interaction,
                indication = ripple(color = Color.Black),
                role = Role.Tab,
                onClick = onClick,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        val iconSize = 24.dp
        // This inset centres the icon in a circle the size of the collapsed tab. For example, a
        // 82dp diameter gives 29dp, and 29 + 24 + 29 = 82.
        val collapsedInset = diameter / 2 - iconSize / 2
        // The outline icon fades out as progress rises.
        Icon(
            imageVector = item.unselectedIcon,
            contentDescription = null,
            modifier = Modifier
                .align(if (vertical) Alignment.TopCenter else Alignment.CenterStart)
                .padding(
                    start = if (vertical) 0.dp else collapsedInset,
                    top = if (vertical) collapsedInset else 0.dp,
                )
                .size(iconSize)
                .graphicsLayer {
                    alpha = 1f - progress.value
                    // Only the tab being selected swells: sin(p·π) peaks at p = 0.5, giving a
                    // scale of 1.06, and returns to 1 when settled.
                    val emphasis = if (selected) 1f + sin(progress.value * PI).toFloat() * 0.06f else 1f
                    scaleX = emphasis
                    scaleY = emphasis
                },
            tint = Color.Black,
        )
        // The filled blue icon is drawn in the same spot and fades in as the outline icon fades
        // out, giving a cross-fade.
        Icon(
            imageVector = item.selectedIcon,
            contentDescription = null,
            modifier = Modifier
                .align(if (vertical) Alignment.TopCenter else Alignment.CenterStart)
                .padding(
                    start = if (vertical) 0.dp else collapsedInset,
                    top = if (vertical) collapsedInset else 0.dp,
                )
                .size(iconSize)
                .graphicsLayer {
                    alpha = progress.value
                    val emphasis = if (selected) 1f + sin(progress.value * PI).toFloat() * 0.06f else 1f
                    scaleX = emphasis
                    scaleY = emphasis
                },
            tint = DockBlue,
        )
        // The label starts 8dp past the icon, for example 41 + 24 − 4 = 61dp against an icon
        // ending at 53dp. It fades in with progress and shrinks from 14sp to 10sp in 1sp steps
        // before ellipsizing. Its semantics are cleared so the tab's label is not announced twice.
        Text(
            text = localizedLabel,
            modifier = Modifier
                .align(if (vertical) Alignment.TopCenter else Alignment.CenterStart)
                .padding(
                    start = if (vertical) 4.dp else diameter / 2 + iconSize - 4.dp,
                    top = if (vertical) diameter / 2 + iconSize - 6.dp else 0.dp,
                    end = if (vertical) 4.dp else 14.dp,
                )
                .graphicsLayer { alpha = progress.value }
                .clearAndSetSemantics {},
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            autoSize = TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = 14.sp, stepSize = 1.sp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Previews the horizontal dock settled on Home, with a click handler that does nothing.
 */
@Preview
@Composable
private fun DockHomePreview() {
    StudyMateTheme { StudyMateBottomNav(HomeTab, {}) }
}

/**
 * The same dock settled on Focus.
 */
@Preview
@Composable
private fun DockStudyPreview() {
    StudyMateTheme { StudyMateBottomNav(FocusTab, {}) }
}

/**
 * The same dock settled on Stats.
 */
@Preview
@Composable
private fun DockStatsPreview() {
    StudyMateTheme { StudyMateBottomNav(StatsTab, {}) }
}
