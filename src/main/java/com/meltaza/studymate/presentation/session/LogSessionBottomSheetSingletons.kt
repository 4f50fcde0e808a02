package com.meltaza.studymate.presentation.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.meltaza.studymate.R
import com.meltaza.studymate.ui.theme.ink

/**
 * Each lambda is created once when the object initializes, so every call site passes the same
 * instance into the sheet's slots. Strings and theme colours are still read inside the lambdas
 * each time they compose, so locale or theme changes still show up. Being private, the object can
 * only be used from this file.
 */
private object LogSessionBottomSheetSingletons {
    /**
     * Drag handle tinted with the theme's outlineVariant colour.
     */
    val dragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle(color = MaterialTheme.colorScheme.outlineVariant) }

    /**
     * Close icon with a localized content description, tinted to onSurfaceVariant.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = stringResource(R.string.action_close),
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * "Up to page" label text.
     */
    val upToPageText: @Composable () -> Unit = { Text(stringResource(R.string.log_session_up_to_page)) }

    /**
     * Notes text-field label string.
     */
    val notesLabelText: @Composable () -> Unit = { Text(stringResource(R.string.log_session_notes_label)) }

    /**
     * Notes placeholder string.
     */
    val notesPlaceholderText: @Composable () -> Unit = { Text(stringResource(R.string.log_session_notes_placeholder)) }

    /**
     * Inline error label lambda.
     */
    val errorText: @Composable (String) -> Unit = { err ->
        Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }

    /**
     * Small 24 dp progress indicator in the ink colour.
     */
    val progressIndicator: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = ink,
            strokeWidth = 2.5.dp,
        )
    }

    /**
     * Save button content: a 20 dp check icon followed by the bold
     * [R.string.focus_save_session] label, laid out in a row.
     */
    val busyContent: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier,
        ) {
            // The icon carries its own content description, separate from the label text beside
            // it.
            Icon(
                Icons.Filled.Check,
                contentDescription = stringResource(R.string.action_save),
                modifier = Modifier.size(20.dp),
            )
            // Copying titleMedium changes only the weight, so size, line height and other theme
            // settings stay as the theme defines them.
            Text(
                text = stringResource(R.string.focus_save_session),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            )
        }
    }
}
