/*
 * Renders the settings card that shows who is signed in and the state of cloud sync.
 * AccountSyncSection reads auth status and sync state as Compose state from a Koin-provided
 * AccountViewModel. Two local flags open either a full-width sign-in dialog or a sign-out
 * confirmation. The identity row switches between a sign-out icon and a sign-in button depending
 * on whether the status is SignedIn. SyncStatusRow then turns the sync state, through the visuals
 * extension, into an icon, tint, title and optional subtitle, and sends the sync-now action back
 * to the view model.
 */
package com.meltaza.studymate.presentation.settings

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.model.SyncStage
import com.meltaza.studymate.domain.model.SyncState
import com.meltaza.studymate.presentation.auth.AuthScreen
import com.meltaza.studymate.presentation.common.GlassCard
import com.meltaza.studymate.presentation.common.motion.MotionIconButton
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.ui.theme.AccentAmber
import com.meltaza.studymate.ui.theme.LimeDeep
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AccountSyncSection(modifier: Modifier = Modifier) {
    // koinViewModel resolves the view model from Koin, so this composable takes no view model
    // parameter and every caller shares whatever instance Koin scopes to the current owner.
    val vm = koinViewModel<AccountViewModel>()
    val authStatus by vm.authStatus.collectAsState()
    val syncState by vm.syncState.collectAsState()
    // Both dialog flags use remember rather than rememberSaveable, so an activity recreation such
    // as a rotation closes any open dialog.
    var showSignOut by remember { mutableStateOf(false) }
    var showAuthDialog by remember { mutableStateOf(false) }

    if (showAuthDialog) {
        // usePlatformDefaultWidth = false lets AuthScreen span the window instead of the narrow
        // default dialog width; both going back and a successful sign-in just close the dialog,
        // since the new auth status arrives through the view model's flow.
        Dialog(
            onDismissRequest = { showAuthDialog = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            AuthScreen(
                onBack = { showAuthDialog = false },
                onSignedIn = { showAuthDialog = false },
            )
        }
    }

    if (showSignOut) {
        // The confirm button calls signOut before hiding the dialog; the card swaps to the sign-in
        // button only once authStatus emits a non-SignedIn value.
        AlertDialog(
            onDismissRequest = { showSignOut = false },
            title = { Text(stringResource(R.string.account_sign_out_title)) },
            text = {
                Text(stringResource(R.string.account_sign_out_text))
            },
            confirmButton = {
                MotionTextButton(onClick = {
                    vm.signOut()
                    showSignOut = false
                }) { Text(stringResource(R.string.common_sign_out)) }
            },
            dismissButton = {
                MotionTextButton(onClick = { showSignOut = false }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }

    GlassCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        borderColor = MaterialTheme.colorScheme.outlineVariant,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(LimeDeep.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Person, contentDescription = null, tint = LimeDeep)
                }

                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    // The as? cast yields null for every status other than SignedIn, so those
                    // statuses fall through to the not-signed-in text.
                    Text(
                        (authStatus as? AuthStatus.SignedIn)
                            ?.user
                            ?.friendlyName
                            ?: stringResource(R.string.account_not_signed_in),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                    )
                    // A blank email is treated like a missing one, so a SignedIn user whose email
                    // is "" or only spaces still gets the saved-on-device line.
                    Text(
                        text = (authStatus as? AuthStatus.SignedIn)
                            ?.user
                            ?.email
                            ?.takeIf { it.isNotBlank() }
                            ?: stringResource(R.string.account_saved_on_device),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }

                if (authStatus is AuthStatus.SignedIn) {
                    MotionIconButton(onClick = { showSignOut = true }) { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = stringResource(R.string.common_sign_out)) }
                } else {
                    MotionTextButton(onClick = { showAuthDialog = true }) { Text(stringResource(R.string.account_sign_in_create)) }
                }
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // Only a Boolean for sign-in is passed down, so the row never depends on AuthStatus;
            // syncNow is passed as a method reference and fires straight from the button.
            SyncStatusRow(
                state = syncState,
                signedIn = authStatus is AuthStatus.SignedIn,
                onSyncNow = vm::syncNow,
            )
        }
    }
}

@Composable
private fun SyncStatusRow(
    state: SyncState,
    signedIn: Boolean,
    onSyncNow: () -> Unit,
) {
    // Visuals are rebuilt on every recomposition from the current state, so new sync emissions
    // update icon, colour and text together.
    val visual = state.visuals(signedIn = signedIn)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The transition is created and runs whatever the stage, but its angle is applied only
        // while SYNCING. Each full turn takes 1400 ms at linear speed, and RepeatMode.Restart
        // jumps from 360 back to 0, which looks continuous because both angles match.
        val infinite = rememberInfiniteTransition(label = "SyncSpin")
        val angle by infinite.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1400, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "SyncSpinAngle",
        )
        Icon(
            visual.icon,
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .then(
                    if (state.stage == SyncStage.SYNCING) Modifier.rotate(angle) else Modifier,
                ),
            tint = visual.tint,
        )
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                visual.title,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.onSurface,
            )
            // A null subtitle leaves out the second line entirely instead of showing an empty
            // Text.
            visual.subtitle?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // While SYNCING the button is hidden, so no further sync can be requested from this row
        // until the stage changes; signed-out users never see it.
        if (signedIn && state.stage != SyncStage.SYNCING) {
            MotionTextButton(
                onClick = onSyncNow,
            ) { Text(stringResource(R.string.common_sync_now)) }
        }
    }
}

/**
 * The branches are checked in order, and signed-out is tested first. A leftover SYNCING or ERROR
 * stage therefore still shows as sync off after sign-out. Every stage other than SYNCING,
 * UNAVAILABLE and ERROR falls into the final done-style branch.
 */
@Composable
private fun SyncState.visuals(signedIn: Boolean): SyncVisuals {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // The count is passed both as the plural quantity and as the format argument. For example,
    // pendingChanges = 3 selects the plural form for 3 and inserts 3. Zero or a negative count
    // gives null, so no pending line is shown.
    val pendingPart = if (pendingChanges > 0) {
        pluralStringResource(R.plurals.account_pending_changes, pendingChanges, pendingChanges)
    } else {
        null
    }
    return when {
        !signedIn -> SyncVisuals(
            icon = Icons.Default.CloudOff,
            tint = muted,
            title = stringResource(R.string.account_sync_off_title),
            subtitle = stringResource(R.string.account_sync_off_subtitle),
        )
        stage == SyncStage.SYNCING -> SyncVisuals(
            icon = Icons.Default.CloudSync,
            tint = LimeDeep,
            title = stringResource(R.string.account_syncing_title),
            subtitle = pendingPart,
        )
        // A message that is null or blank falls back to the generic saved-for-now text, so the
        // subtitle is never empty in this branch.
        stage == SyncStage.UNAVAILABLE -> SyncVisuals(
            icon = Icons.Default.CloudQueue,
            tint = AccentAmber,
            title = stringResource(R.string.account_sync_unavailable_title),
            subtitle = message?.takeIf { it.isNotBlank() } ?: stringResource(R.string.account_saved_for_now),
        )
        // This follows the same fallback rule as UNAVAILABLE; only the default text, the icon and
        // the error tint differ.
        stage == SyncStage.ERROR -> SyncVisuals(
            icon = Icons.Default.ErrorOutline,
            tint = MaterialTheme.colorScheme.error,
            title = stringResource(R.string.account_sync_error_title),
            subtitle = message?.takeIf { it.isNotBlank() } ?: stringResource(R.string.account_sync_error_retry),
        )
        else -> SyncVisuals(
            icon = Icons.Default.CloudDone,
            tint = LimeDeep,
            title = stringResource(if (pendingChanges > 0) R.string.account_waiting_to_sync else R.string.account_everything_synced),
            subtitle = pendingPart ?: lastSyncedAtMillis.asLastSyncedLine(),
        )
    }
}

// Null when no sync has happened yet.
@Composable
private fun Long.asLastSyncedLine(): String? {
    // Zero or a negative timestamp counts as never synced.
    if (this <= 0L) return null
    // A new formatter is built on each call with the device's default locale and time zone, giving
    // the day, the short month name and 12-hour time with an AM/PM marker.
    val formatter = SimpleDateFormat("d MMM, h:mm a", Locale.getDefault())
    return stringResource(R.string.account_last_synced_fmt, formatter.format(Date(this)))
}
