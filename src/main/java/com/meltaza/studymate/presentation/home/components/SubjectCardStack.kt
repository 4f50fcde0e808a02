/*
 * Draws subjects as a scroll-driven stack of cards inside one lazy-list item: as the list scrolls,
 * each card pins near the top and the next card slides over it. The stack reads its own item
 * offset from the shared LazyListState to get a scroll offset, turns that into an active card
 * index, and composes only the cards around it. The custom Layout then pins and stacks those cards
 * by index.
 */
package com.meltaza.studymate.presentation.home.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.domain.model.Subject
import kotlin.math.roundToInt

/**
 * Used both to find this stack among the list's visible items and as its test tag; if no visible
 * item has this key, the scroll offset is treated as 0.
 */
const val SubjectStackItemKey = "subject-stack"

@Composable
internal fun SubjectCardStack(
    subjects: List<Subject>,
    listState: LazyListState,
    onOpenSubject: (Long) -> Unit,
    onQuickLog: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (subjects.isEmpty()) return

    val density = LocalDensity.current
    // Card height grows with text scale, but by at most 40%, and never shrinks below the base
    // height.
    val fontScale = density.fontScale.coerceIn(1f, 1.4f)
    val cardHeightPx = with(density) { (388.dp * fontScale).roundToPx() }
    val strideHeightPx = cardHeightPx + with(density) { 16.dp.roundToPx() }
    val peekPx = with(density) { 5.dp.toPx() }
    val coverShape = remember { WavyBlobShape() }
    // How far the item's top has gone above the viewport: an item offset of -500 gives 500, and
    // any positive offset gives 0.
    val stackScrollOffset by remember(listState) {
        derivedStateOf {
            val stackInfo = listState.layoutInfo.visibleItemsInfo.find { it.key == SubjectStackItemKey }
            (-(stackInfo?.offset ?: 0)).coerceAtLeast(0)
        }
    }
    val viewportHeight by remember(listState) {
        derivedStateOf { listState.layoutInfo.viewportSize.height }
    }
    // With a 404px stride and a 500px offset, 500 / 404 gives index 1.
    val activeSubjectIndexState by remember(subjects.size, listState, strideHeightPx) {
        derivedStateOf {
            (stackScrollOffset / strideHeightPx).coerceIn(0, subjects.lastIndex)
        }
    }
    val activeSubjectIndex = activeSubjectIndexState
    // Only two covered cards and one upcoming card are composed; for active index 1 with five
    // subjects, that is 0..2.
    val visibleRange = ((activeSubjectIndex - 2).coerceAtLeast(0))..((activeSubjectIndex + 1).coerceAtMost(subjects.lastIndex))

    Layout(
        modifier = modifier
            .fillMaxWidth()
            .testTag(SubjectStackItemKey),
        measurePolicy = { measurables, constraints ->
            val placeables = measurables.map {
                it.measure(Constraints.fixed(constraints.maxWidth, cardHeightPx))
            }

            val totalHeight = if (subjects.size == 1) {
                cardHeightPx
            } else {
                // The last card starts at (n-1)*stride, so at least a viewport of height below it
                // lets scrolling bring it to the top.
                maxOf(cardHeightPx + (peekPx * 2f).roundToInt(), viewportHeight) + ((subjects.size - 1) * strideHeightPx)
            }

            layout(constraints.maxWidth, totalHeight) {
                placeables.forEachIndexed { placeableIndex, placeable ->
                    val cardIndex = visibleRange.first + placeableIndex
                    val baseY = cardIndex * strideHeightPx
                    // Cards scrolled past stick to the top, offset by up to two peeks as they stack.
                    val progress = ((stackScrollOffset - baseY).toFloat() / strideHeightPx).coerceIn(0f, 2f)
                    // At offset 500, card 1 (base 404) has progress 0.24 and sits at 501; card 0
                    // has progress 1.24 and sits at 506, just below it.
                    val y = maxOf(baseY.toFloat(), stackScrollOffset + (progress * peekPx))
                    placeable.placeRelativeWithLayer(
                        x = 0,
                        y = y.roundToInt(),
                        zIndex = cardIndex.toFloat(),
                    )
                }
            }
        },
        content = {
            visibleRange.forEach { index ->
                val subject = subjects[index]
                // Keying by id keeps each card's state with its subject as the composed range
                // shifts.
                key(subject.id) {
                    SubjectWaveCard(
                        subject = subject,
                        hasNext = index < subjects.lastIndex,
                        onClick = { onOpenSubject(subject.id) },
                        onQuickLog = { onQuickLog(subject.id) },
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("subject-card-${subject.id}")
                            .then(
                                if (index < activeSubjectIndex) {
                                    // Covered cards are hidden from accessibility, and their
                                    // interaction is turned off below.
                                    Modifier.clearAndSetSemantics { }
                                } else {
                                    Modifier
                                },
                            ),
                        shape = coverShape,
                        interactionEnabled = index >= activeSubjectIndex,
                    )
                }
            }
        }
    )
}
