/*
 * Builds the first-run profile screen. OnboardingScreen gets its view model from Koin, collects
 * its UI state and passes the values and update methods to the stateless WelcomeContent. Each edit
 * goes back through an update call on the view model. The start button calls completeOnboarding
 * with the completion callback as onDone. While state.isSaving is true, the button is disabled and
 * shows a progress indicator in place of its label.
 */
package com.meltaza.studymate.presentation.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.StudyMascot
import com.meltaza.studymate.presentation.common.motion.BusyContent
import com.meltaza.studymate.presentation.common.motion.MotionButton
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.Lime
import org.koin.compose.viewmodel.koinViewModel

/** First-run profile: name and daily goals, then "Get started" saves them and calls [onOnboardingComplete]. */
@Composable
fun OnboardingScreen(onOnboardingComplete: () -> Unit) {
    // koinViewModel ties the instance to the current ViewModelStoreOwner, so it outlives
    // recomposition.
    val viewModel: OnboardingViewModel = koinViewModel()
    // Each new emission of uiState triggers a recomposition with the latest value.
    val state by viewModel.uiState.collectAsState()
    // The completion callback is not invoked here but handed to completeOnboarding as onDone, so
    // when it runs is up to that method.
    WelcomeContent(
        state = state,
        onNameChange = viewModel::updateName,
        onPageGoalChange = viewModel::updateDailyPageGoal,
        onMinutesGoalChange = viewModel::updateDailyMinutesGoal,
        onGetStarted = { viewModel.completeOnboarding(onDone = onOnboardingComplete) },
    )
}

@Composable
internal fun WelcomeContent(
    state: OnboardingUiState,
    onNameChange: (String) -> Unit,
    onPageGoalChange: (Int) -> Unit,
    onMinutesGoalChange: (Int) -> Unit,
    onGetStarted: () -> Unit,
) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Status-bar and IME padding come before verticalScroll, so the scroll viewport shrinks
        // above the keyboard and focused fields can be scrolled into view. The 24dp padding comes
        // after it, so it belongs to the scrolling content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            StudyMascot()
            Text(
                stringResource(R.string.onboarding_title),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(R.string.onboarding_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The field shows state.name, so typed text appears only once the view model updates
            // the name.
            OutlinedTextField(
                value = state.name,
                onValueChange = onNameChange,
                label = YourNameLabel,
                placeholder = NamePlaceholder,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both goal fields take weight 1f and split the row width equally.
                GoalField(R.string.onboarding_page_goal_label, state.dailyPageGoal, onPageGoalChange, Modifier.weight(1f))
                GoalField(R.string.onboarding_minutes_goal_label, state.dailyMinutesGoal, onMinutesGoalChange, Modifier.weight(1f))
            }
            // Disabled while saving, so extra taps cannot start a second completeOnboarding call
            // from this button.
            MotionButton(
                onClick = onGetStarted,
                enabled = !state.isSaving,
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Lime, contentColor = Ink),
            ) {
                // Swaps the label for the progress indicator while state.isSaving is true.
                BusyContent(isBusy = state.isSaving, busyContent = InkProgressIndicator, content = GetStartedContent)
            }
        }
    }
}

/** A whole-number field; anything but digits is dropped and an empty field counts as 0. */
@Composable
private fun GoalField(labelRes: Int, value: Int, onValueChange: (Int) -> Unit, modifier: Modifier) {
    // For example, typing "12a345" filters to "12345" and take(4) keeps "1234". Clearing the field
    // gives "", which makes toIntOrNull null, so 0 is sent and then shown as "0" because the text
    // comes from the value. Since at most four digits pass, the value stays within 0..9999.
    OutlinedTextField(
        value = value.toString(),
        onValueChange = { text -> onValueChange(text.filter(Char::isDigit).take(4).toIntOrNull() ?: 0) },
        label = { Text(stringResource(labelRes)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = modifier,
    )
}
