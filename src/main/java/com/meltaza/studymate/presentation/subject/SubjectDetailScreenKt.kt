package com.meltaza.studymate.presentation.subject

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.RevisionItem
import com.meltaza.studymate.presentation.common.GlassCard
import com.meltaza.studymate.ui.theme.accentCyan

/**
 * Flashcard deck card shown in the subject grid: total cards, plus due and new
 * counts when there are any. Tapping it opens the review.
 */
@Composable
private fun LazyGridItemScope.DeckCard(
    state: State<SubjectDetailUiState>,
    onNavigateToReview: () -> Unit
) {
    // The whole card is the click target for opening the review.
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        onClick = onNavigateToReview
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(modifier = Modifier.size(42.dp).clip(CircleShape).background(accentCyan.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
                // The null description marks the icon as decorative, since the title beside it
                // already names the card.
                Icon(Icons.Outlined.Style, contentDescription = null, tint = accentCyan)
            }
            // Weight 1f gives this column all the width left over, which keeps the action label at
            // the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.subject_flashcards_title), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                // The due and new segments are appended only when their count is above zero, so a
                // deck with 30 cards, 5 due and 0 new shows the cards text followed by the due
                // text alone. Calling stringResource inside this builder works because buildString
                // is inline.
                Text(text = buildString {
                    // The total is always shown, even when it is zero.
                    append(stringResource(R.string.subject_deck_cards_fmt, state.value.deck.totalCards))
                    if (state.value.deck.dueCards > 0) append(stringResource(R.string.subject_deck_due_fmt, state.value.deck.dueCards))
                    if (state.value.deck.newCards > 0) append(stringResource(R.string.subject_deck_new_fmt, state.value.deck.newCards))
                }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Label depends on whether the deck has due or new cards
            Text(text = stringResource(if (state.value.deck.hasWork) R.string.subject_deck_review else R.string.subject_deck_open), color = accentCyan, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold))
        }
    }
}

/**
 * Only the revision's id is passed on to the view model.
 */
private fun onCompleteRevision(viewModel: SubjectDetailViewModel, revision: RevisionItem) {
    viewModel.completeRevision(revision.id)
}
