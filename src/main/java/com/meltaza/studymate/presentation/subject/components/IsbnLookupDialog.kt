/*
 * Shows a dialog that collects an ISBN and passes the typed text to the caller through onLookUp.
 * The caller owns the lookup: it supplies isLookingUp and error, and closes the dialog through
 * onDismiss. Only the field's text is kept locally. While a lookup runs, the confirm button is
 * disabled and shows busy text.
 */
package com.meltaza.studymate.presentation.subject.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.motion.BusyContent
import com.meltaza.studymate.presentation.common.motion.MotionButton
import com.meltaza.studymate.presentation.common.motion.MotionMessage
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.ui.theme.BrandYellow
import com.meltaza.studymate.ui.theme.Ink

/**
 * onLookUp receives the field text exactly as typed, with no trimming or validation, so the caller
 * must normalize it.
 */
@Composable
fun IsbnLookupDialog(
    isLookingUp: Boolean,
    error: String?,
    onLookUp: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // remember keeps the text across recompositions, but it is reset to empty whenever the dialog
    // leaves composition. Starting empty means confirm starts disabled.
    var isbn by remember { mutableStateOf("") }

    // Back presses and outside taps call onDismiss even while isLookingUp is true, so the caller
    // must handle a dismissal during a lookup.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.isbn_dialog_title)) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.isbn_dialog_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // KeyboardType.Number only asks for a numeric keyboard and does not filter input,
                // so hyphens or letters can still reach onLookUp.
                OutlinedTextField(
                    value = isbn,
                    onValueChange = { isbn = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.isbn_field_label)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                // The block's parameter is the non-null message text, which Text requires.
                MotionMessage(error) {
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            MotionButton(
                onClick = { onLookUp(isbn) },
                enabled = !isLookingUp && isbn.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = BrandYellow, contentColor = Ink)
            ) {
                // Confirm is enabled only when no lookup is running and the text is not blank. For
                // example, "   " keeps it disabled, but " 978 " is sent with its spaces.
                BusyContent(
                    isBusy = isLookingUp,
                    content = { Text(stringResource(R.string.isbn_dialog_confirm)) },
                    busyContent = { Text(stringResource(R.string.isbn_dialog_busy)) }
                )
            }
        },
        dismissButton = {
            MotionTextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
        }
    )
}
