/*
 * Renders the settings screen. It reads stored preferences from SettingsViewModel's uiState and
 * sends each edit back through view-model calls, except the content-provider switches, which read
 * and write ProviderAccessSettings directly. Local UI state holds the text-field drafts, the erase
 * confirmation, whether the blocking accessibility service is enabled, and the provider switch
 * map. The last two are refreshed by a lifecycle observer and a preference listener, both removed
 * when the composable leaves. Export and import go through system document pickers, and data
 * actions report back as snackbars through one notify helper.
 */
package com.meltaza.studymate.presentation.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.meltaza.studymate.R
import com.meltaza.studymate.data.provider.ProviderAccessSettings
import com.meltaza.studymate.data.provider.StudyMateContract
import com.meltaza.studymate.presentation.blocking.DISTRACTING_APPS
import com.meltaza.studymate.presentation.blocking.StudyBlockAccessibilityService
import com.meltaza.studymate.presentation.common.GlassCard
import com.meltaza.studymate.presentation.common.StudyTopBar
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val viewModel: SettingsViewModel = koinViewModel()
    // collectAsState recomposes on every uiState emission, so the button lambdas below use the
    // settings from the latest recomposition.
    val state by viewModel.uiState.collectAsState()
    val settings = state.settings
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // showSnackbar suspends until the snackbar is dismissed, so each message is launched in the
    // composition's scope. The text is resolved from context at call time because stringResource
    // cannot run inside a callback.
    val notify: (Int) -> Unit = { textId -> scope.launch { snackbar.showSnackbar(context.getString(textId)) } }
    var confirmReset by remember { mutableStateOf(false) }

    // CreateDocument gets the suggested name from the export button and returns null when the
    // picker is cancelled, which skips the export. The JSON handed back by the view model is
    // written to the chosen document as UTF-8 bytes.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) viewModel.exportData { json ->
            context.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) }
            notify(R.string.settings_data_exported)
        }
    }
    // The file is read whole and decoded as UTF-8. A cancelled picker, or a stream that cannot be
    // opened, leaves json null and skips the import. Otherwise the callback's flag picks the
    // success message or the not-an-export message.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val json = uri?.let { context.contentResolver.openInputStream(it)?.use { s -> s.readBytes().decodeToString() } }
        if (json != null) viewModel.importData(json) { ok ->
            notify(if (ok) R.string.settings_data_imported else R.string.settings_import_not_export)
        }
    }

    // The accessibility service is switched on in system settings, so it is checked again on return.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Seeded with the current system state so the blocking section is correct on first draw,
    // before any resume event.
    var serviceOn by remember { mutableStateOf(isBlockServiceOn(context)) }
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer; onDispose removes the
    // observer so nothing reacts after the screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) serviceOn = isBlockServiceOn(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Content-provider switches follow the stored preferences, whoever writes them.
    val prefs = remember { ProviderAccessSettings.preferences(context) }
    // The overall switch comes first, then one switch per contract column key. Each key here must
    // also appear in providerLabels, because getValue throws on a missing key.
    val providerKeys = remember { listOf(ProviderAccessSettings.ENABLED) + StudyMateContract.columns.keys }
    val providerLabels = mapOf(
        ProviderAccessSettings.ENABLED to R.string.settings_provider_all,
        "subjects" to R.string.settings_provider_subjects,
        "chapters" to R.string.settings_provider_chapters,
        "study_sessions" to R.string.settings_provider_sessions,
    )
    var providerAccess by remember { mutableStateOf(providerKeys.associateWith { ProviderAccessSettings.enabled(context, it) }) }
    DisposableEffect(prefs) {
        // The listener ignores which key changed and rebuilds the whole map, so toggling the
        // overall switch also refreshes every per-table switch.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            providerAccess = providerKeys.associateWith { ProviderAccessSettings.enabled(context, it) }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    if (confirmReset) {
        // The confirm button closes the dialog before calling resetData; the snackbar appears only
        // when resetData invokes its callback.
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text(stringResource(R.string.settings_erase_title)) },
            text = { Text(stringResource(R.string.settings_erase_body)) },
            confirmButton = {
                MotionTextButton(onClick = {
                    confirmReset = false
                    viewModel.resetData { notify(R.string.settings_data_erased) }
                }) { Text(stringResource(R.string.settings_erase_confirm)) }
            },
            dismissButton = { MotionTextButton(onClick = { confirmReset = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = { StudyTopBar(title = stringResource(R.string.settings_title), onNavigateBack = onNavigateBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            AccountSyncSection()

            // Text fields are keyed on the stored value, so they show it once it has loaded.
            Section(stringResource(R.string.settings_profile_section)) {
                // Edits stay in these local drafts until a save button is pressed; a change in the
                // stored value replaces the draft with it.
                var name by remember(settings.userName) { mutableStateOf(settings.userName) }
                var dailyPages by remember(settings.dailyPageGoal) { mutableStateOf(settings.dailyPageGoal.toString()) }
                var dailyMinutes by remember(settings.dailyMinutesGoal) { mutableStateOf(settings.dailyMinutesGoal.toString()) }
                var weeklyPages by remember(settings.weeklyPageGoal) { mutableStateOf(settings.weeklyPageGoal.toString()) }
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.settings_your_name_label)) })
                MotionTextButton(onClick = { viewModel.updateUserName(name) }) { Text(stringResource(R.string.settings_save_name)) }
                NumberField(stringResource(R.string.settings_daily_pages), dailyPages) { dailyPages = it }
                NumberField(stringResource(R.string.settings_daily_minutes), dailyMinutes) { dailyMinutes = it }
                NumberField(stringResource(R.string.settings_weekly_pages), weeklyPages) { weeklyPages = it }
                // The fields hold only digits, so toIntOrNull fails just for an empty field or one
                // too long for an Int, such as eleven nines. That goal then keeps its stored value
                // while the others are saved.
                MotionTextButton(onClick = {
                    viewModel.updateGoals(
                        dailyPages.toIntOrNull() ?: settings.dailyPageGoal,
                        dailyMinutes.toIntOrNull() ?: settings.dailyMinutesGoal,
                        weeklyPages.toIntOrNull() ?: settings.weeklyPageGoal,
                    )
                }) { Text(stringResource(R.string.settings_save_goals)) }
            }

            Section(stringResource(R.string.settings_reminders_section)) {
                // The switches show the stored flags, so a switch moves only after the view model
                // updates the state.
                SwitchRow(stringResource(R.string.settings_study_reminder), settings.studyReminderEnabled, viewModel::toggleStudyReminder)
                SwitchRow(stringResource(R.string.settings_goal_reminder), settings.dailyGoalReminderEnabled, viewModel::toggleDailyGoalReminder)
                SwitchRow(stringResource(R.string.settings_streak_reminder), settings.streakReminderEnabled, viewModel::toggleStreakReminder)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.settings_reminder_time_fmt, settings.reminderHour), Modifier.weight(1f))
                    // Each button sends the stored hour shifted by one, e.g. 9 becomes 8 or 10,
                    // with no bounds applied on this screen.
                    MotionTextButton(onClick = { viewModel.updateReminderHour(settings.reminderHour - 1) }) { Text(stringResource(R.string.settings_reminder_earlier)) }
                    MotionTextButton(onClick = { viewModel.updateReminderHour(settings.reminderHour + 1) }) { Text(stringResource(R.string.settings_reminder_later)) }
                }
            }

            Section(stringResource(R.string.settings_ai_section)) {
                var apiKey by remember(settings.geminiApiKey) { mutableStateOf(settings.geminiApiKey) }
                OutlinedTextField(
                    apiKey,
                    { apiKey = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.settings_gemini_key_label)) },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                MotionTextButton(onClick = { viewModel.updateGeminiApiKey(apiKey) }) { Text(stringResource(R.string.settings_save_key)) }
            }

            Section(stringResource(R.string.settings_blocking_section)) {
                SwitchRow(stringResource(R.string.settings_block_apps), settings.isAppBlockingEnabled, viewModel::toggleAppBlocking)
                // The service prompt and the app list appear only while blocking is on; the prompt
                // also hides once serviceOn turns true on return from system settings.
                if (settings.isAppBlockingEnabled) {
                    if (!serviceOn) {
                        MotionTextButton(onClick = {
                            context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }) { Text(stringResource(R.string.settings_turn_on_service)) }
                    }
                    DISTRACTING_APPS.forEach { app ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(app.displayName, Modifier.weight(1f))
                            // The checked state comes from the stored blockedApps set by package
                            // name; the new value goes to the view model along with that package.
                            Checkbox(
                                checked = app.packageName in settings.blockedApps,
                                onCheckedChange = { viewModel.toggleBlockedApp(app.packageName, it) },
                            )
                        }
                    }
                }
            }

            Section(stringResource(R.string.settings_provider_section)) {
                // The switches write the preference directly, and the displayed state changes
                // through the change listener, not through this callback.
                providerKeys.forEach { key ->
                    SwitchRow(
                        stringResource(providerLabels.getValue(key)),
                        providerAccess[key] == true,
                    ) { ProviderAccessSettings.setEnabled(context, key, it) }
                }
            }

            Section(stringResource(R.string.settings_data_section)) {
                MotionTextButton(onClick = { exportLauncher.launch("studymate-export.json") }) { Text(stringResource(R.string.settings_export_data)) }
                MotionTextButton(onClick = { importLauncher.launch(arrayOf("application/json")) }) { Text(stringResource(R.string.settings_import_data)) }
                MotionTextButton(onClick = { viewModel.seedDemoData { notify(R.string.settings_demo_loaded) } }) { Text(stringResource(R.string.settings_load_demo)) }
                // This only opens the confirmation dialog; data is erased from the dialog's
                // confirm button.
                MotionTextButton(onClick = { confirmReset = true }) { Text(stringResource(R.string.settings_erase_all)) }
            }
        }
    }
}

/**
 * Wraps a titled group in a full-width GlassCard, with the title and content spaced 8 dp apart.
 */
@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun NumberField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value,
        { onChange(it.filter(Char::isDigit)) },
        Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}

/**
 * Looks for this app's StudyBlockAccessibilityService, in flattened ComponentName form, inside the
 * system's list of enabled accessibility services, matching by substring containment; an unset
 * setting reads as not enabled.
 */
private fun isBlockServiceOn(context: Context): Boolean {
    val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty()
    return ComponentName(context, StudyBlockAccessibilityService::class.java).flattenToString() in enabled
}
