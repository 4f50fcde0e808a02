/*
 * Keeps the app's whole navigation state in one saveable back stack of destinations. The stack
 * starts at the splash, which is swapped for the target resolved by the splash gate view model
 * once the splash animation has finished. NavDisplay maps the top destination to its screen, and
 * each screen's callbacks push or pop entries on that same list. The main section shows four tabs
 * whose selected index is kept inside the scaffold, not on the stack. The stack is saved as a list
 * of short strings and decoded again on restore.
 */
package com.meltaza.studymate.presentation.main

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.meltaza.studymate.presentation.auth.AuthScreen
import com.meltaza.studymate.presentation.common.AdaptiveAppLayout
import com.meltaza.studymate.presentation.common.LocalWideNavigation
import com.meltaza.studymate.presentation.common.motion.StudyMotion
import com.meltaza.studymate.presentation.exams.ExamsScreen
import com.meltaza.studymate.presentation.focus.FocusScreen
import com.meltaza.studymate.presentation.home.HomeScreen
import com.meltaza.studymate.presentation.navigation.AddEditSubjectDestination
import com.meltaza.studymate.presentation.navigation.AppDestination
import com.meltaza.studymate.presentation.navigation.AuthDestination
import com.meltaza.studymate.presentation.navigation.CardBrowserDestination
import com.meltaza.studymate.presentation.navigation.ExamsTab
import com.meltaza.studymate.presentation.navigation.FocusTab
import com.meltaza.studymate.presentation.navigation.HomeTab
import com.meltaza.studymate.presentation.navigation.MainSection
import com.meltaza.studymate.presentation.navigation.OnboardingDestination
import com.meltaza.studymate.presentation.navigation.QuizDestination
import com.meltaza.studymate.presentation.navigation.ReviewDestination
import com.meltaza.studymate.presentation.navigation.SettingsDestination
import com.meltaza.studymate.presentation.navigation.SplashDestination
import com.meltaza.studymate.presentation.navigation.StatsTab
import com.meltaza.studymate.presentation.navigation.StudyMateBottomNav
import com.meltaza.studymate.presentation.navigation.SubjectDetailDestination
import com.meltaza.studymate.presentation.navigation.TabDestination
import com.meltaza.studymate.presentation.onboarding.OnboardingScreen
import com.meltaza.studymate.presentation.quiz.QuizScreen
import com.meltaza.studymate.presentation.review.CardBrowserScreen
import com.meltaza.studymate.presentation.review.ReviewScreen
import com.meltaza.studymate.presentation.settings.SettingsScreen
import com.meltaza.studymate.presentation.splash.CustomSplashScreen
import com.meltaza.studymate.presentation.stats.StatsScreen
import com.meltaza.studymate.presentation.subject.AddEditSubjectScreen
import com.meltaza.studymate.presentation.subject.SubjectDetailScreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * Root of the navigation tree. The active screen is the top of the back stack; the four tabs are
 * owned by [MainSectionScaffold], so switching a tab is never a back-stack operation — only
 * opening/closing a non-tab destination is.
 */
@Composable
fun MainScreen(
    modifier: Modifier = Modifier,
    onRequestNotificationPermission: () -> Unit = {},
) {
    val density = LocalDensity.current
    // Travel distance for screen transitions, in whole pixels; for example 16dp at a density of
    // 2.0 becomes 32 px.
    val navigationTravelPx = with(density) { 16.dp.roundToPx() }
    // The saver restores the stack after recreation, so the splash initializer only applies on a
    // first launch with nothing saved.
    val topBackStack = rememberSaveable(saver = BackStackSaver) {
        mutableStateListOf<AppDestination>(SplashDestination)
    }
    val gate: SplashGateViewModel = koinViewModel()
    // A null value means the gate has not resolved a launch target yet; advanceFromAuth also reads
    // the same flow's current value directly.
    val gatedDestination by gate.destination.collectAsState()
    // Saved so that, after recreation, a splash that already finished does not block the swap when
    // the gate resolves later.
    var splashAnimationDone by rememberSaveable { mutableStateOf(false) }

    /** The real launch target is resolved in the background while this plays; the front of the
     *  stack is swapped to it only once the animation has finished. */
    LaunchedEffect(splashAnimationDone, gatedDestination) {
        // The effect reruns whenever either key changes, so the swap happens on whichever comes
        // last: the animation ending or the gate resolving.
        val target = gatedDestination ?: return@LaunchedEffect
        // Requiring the splash on top means a restored stack that has already moved past the
        // splash is not wiped when the gate emits again.
        if (splashAnimationDone && topBackStack.lastOrNull() is SplashDestination) {
            // Clearing first leaves the target as the only entry, so platform back cannot return
            // to the splash because onBack needs more than one entry.
            topBackStack.clear()
            topBackStack.add(target)
        }
    }

    AdaptiveAppLayout {
        val isExpanded = LocalWideNavigation.current
        val atMainRoot = topBackStack.lastOrNull() == MainSection

        val top = topBackStack.lastOrNull()
        // Settings, subject detail and the card browser share the wide layout with the main root;
        // quiz, review and add/edit stay narrow.
        val isMainDetail = top == SettingsDestination ||
            top is SubjectDetailDestination ||
            top is CardBrowserDestination
        // For example, on an expanded window with MainSection on top this gives 1440dp, but 720dp
        // with a quiz on top; a non-expanded window always gets 720dp.
        val contentMaxWidth = if (isExpanded && (atMainRoot || isMainDetail)) {
            1440.dp
        } else {
            720.dp
        }

        // Fills the background beyond the width-capped NavDisplay and centres that content
        // horizontally.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopCenter,
        ) {
        // The caller's modifier is applied here, to the width-capped display, not to the outer
        // layout or box.
        NavDisplay(
            backStack = topBackStack,
            modifier = modifier
                .widthIn(max = contentMaxWidth)
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)),
            /** Platform back: pop the top destination unless it is the last one left. */
            onBack = {
                if (topBackStack.size > 1) {
                    // With a single entry left nothing is removed.
                    topBackStack.removeAt(topBackStack.lastIndex)
                }
            },
            // Each entry gets its own ViewModel store, cleared when it leaves the back stack.
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator(),
            ),
            transitionSpec = { StudyMotion.screen(navigationTravelPx) },
            popTransitionSpec = { StudyMotion.screen(navigationTravelPx) },
            predictivePopTransitionSpec = { _ -> StudyMotion.screen(navigationTravelPx) },
            entryProvider = entryProvider {
                entry<SplashDestination> {
                    // Setting the flag is what lets the launch effect above replace the splash.
                    CustomSplashScreen(
                        onAnimationFinished = { splashAnimationDone = true },
                    )
                }

                entry<AuthDestination> {
                    // Success and skip go through the same helper, so both land on the same next
                    // destination.
                    AuthScreen(
                        onAuthenticationSuccess = { topBackStack.advanceFromAuth(gate) },
                        onSkip = { topBackStack.advanceFromAuth(gate) },
                    )
                }

                entry<OnboardingDestination> {
                    // Completion always replaces the whole stack with the main section, whatever
                    // the gate currently points at.
                    OnboardingScreen(
                        onOnboardingComplete = {
                            topBackStack.clear()
                            topBackStack.add(MainSection)
                        },
                    )
                }

                /** Top-level scaffold: tabs plus the bottom navigation. Detail destinations stack above it. */
                entry<MainSection> {
                    // isActive is true only while no detail destination covers the main section,
                    // which gates the scaffold's tab back handler.
                    MainSectionScaffold(
                        isActive = topBackStack.lastOrNull() == MainSection,
                        onNavigateToSettings = { topBackStack.add(SettingsDestination) },
                        onNavigateToSubjectDetail = { subjectId ->
                            topBackStack.add(SubjectDetailDestination(subjectId = subjectId))
                        },
                        onNavigateToAddSubject = { topBackStack.add(AddEditSubjectDestination()) },
                        onNavigateToReview = { subjectId -> topBackStack.add(ReviewDestination(subjectId)) },
                        onRequestNotificationPermission = onRequestNotificationPermission,
                    )
                }

                // Settings is an object destination, so the pop check compares against that single
                // instance.
                entry<SettingsDestination> {
                    // Pops the entry this screen is displaying, only while it is still the one on top.
                    SettingsScreen(onNavigateBack = { topBackStack.pop(SettingsDestination) })
                }

                // Each detail callback pops only the entry it was built for, and only while that
                // entry still equals the top of the stack.
                entry<SubjectDetailDestination> { destination ->
                    SubjectDetailScreen(
                        subjectId = destination.subjectId,
                        onNavigateBack = { topBackStack.pop(destination) },
                        onNavigateToEdit = { id -> topBackStack.add(AddEditSubjectDestination(id)) },
                        onNavigateToReview = {
                            topBackStack.add(ReviewDestination(subjectId = destination.subjectId))
                        },
                    )
                }

                entry<CardBrowserDestination> { destination ->
                    CardBrowserScreen(
                        subjectId = destination.subjectId,
                        onNavigateBack = { topBackStack.pop(destination) },
                    )
                }

                entry<QuizDestination> { destination ->
                    QuizScreen(
                        subjectId = destination.subjectId,
                        onNavigateBack = { topBackStack.pop(destination) },
                    )
                }

                // Card browser and quiz are pushed above the review, so popping either returns to
                // this review for the same subject.
                entry<ReviewDestination> { destination ->
                    ReviewScreen(
                        subjectId = destination.subjectId,
                        onNavigateBack = { topBackStack.pop(destination) },
                        onBrowseCards = {
                            topBackStack.add(CardBrowserDestination(subjectId = destination.subjectId))
                        },
                        onStartQuiz = {
                            topBackStack.add(QuizDestination(subjectId = destination.subjectId))
                        },
                    )
                }

                // Saving and going back both only pop this entry; nothing new is pushed after a
                // save.
                entry<AddEditSubjectDestination> { destination ->
                    AddEditSubjectScreen(
                        subjectId = destination.subjectId,
                        onNavigateBack = { topBackStack.pop(destination) },
                        onSaved = { topBackStack.pop(destination) },
                    )
                }
            },
        )
        }
    }
}

/** Bottom-nav shell plus the horizontal tab transition. Tab identity is this composable's own
 * state — deliberately *not* a navigation operation, so local state inside each tab survives
 * switching away and back (via [rememberSaveableStateHolder], never a remount). */
@Composable
private fun MainSectionScaffold(
    isActive: Boolean,
    onNavigateToSettings: () -> Unit,
    onNavigateToSubjectDetail: (Long) -> Unit,
    onNavigateToAddSubject: () -> Unit,
    onNavigateToReview: (Long?) -> Unit,
    onRequestNotificationPermission: () -> Unit,
) {
    val isExpanded = LocalWideNavigation.current
    val density = LocalDensity.current
    val tabAnimationTravelPx = with(density) { 16.dp.roundToPx() }
    // Tab order defines the indices: the saved index, the AnimatedContent state and the
    // saveable-state keys all refer to positions in this list, with Home at 0.
    val tabs = remember { listOf(HomeTab, FocusTab, StatsTab, ExamsTab) }
    // An Int is stored rather than the tab object, so it survives recreation through
    // rememberSaveable without a custom saver.
    var selectedTabIndex by rememberSaveable { mutableStateOf(0) }
    val selectedTab = tabs[selectedTabIndex]
    // Keyed by tab index below, so each tab's saveable state is kept while another tab is shown.
    val saveableStateHolder = rememberSaveableStateHolder()

    // While enabled, back on a non-Home tab returns to Home instead of popping the stack; on Home,
    // or while a detail covers the scaffold, it is disabled.
    BackHandler(enabled = isActive && selectedTabIndex != 0) {
        selectedTabIndex = 0
    }

    // Keyed on Unit, so the request runs once when the scaffold enters composition, not on tab
    // switches or recompositions.
    LaunchedEffect(Unit) { onRequestNotificationPermission() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // On expanded windows the 112dp start padding keeps the tab content clear of the vertical
        // navigation aligned at CenterStart.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = if (isExpanded) 112.dp else 0.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
        // `using null` drops the size transform, so only the content itself animates when the
        // selected index changes.
        AnimatedContent(
            targetState = selectedTabIndex,
            modifier = Modifier
                .widthIn(max = if (isExpanded) 1328.dp else 720.dp)
                .fillMaxSize(),
            transitionSpec = {
                StudyMotion.screen(tabAnimationTravelPx, StudyMotion.TabMillis) using null
            },
            label = "Main tab transition",
        ) { tabIndex ->
            saveableStateHolder.SaveableStateProvider(tabIndex) {
                when (tabs[tabIndex]) {
                    // The review queue opens a review destination with a null subject id, unlike
                    // subject detail, which passes a concrete id.
                    HomeTab -> HomeScreen(
                        onNavigateToSubjectDetail = onNavigateToSubjectDetail,
                        onNavigateToAddSubject = onNavigateToAddSubject,
                        onNavigateToReviewQueue = { onNavigateToReview(null) },
                        onNavigateToSettings = onNavigateToSettings,
                    )
                    FocusTab -> FocusScreen(onNavigateToAddSubject = onNavigateToAddSubject)
                    StatsTab -> StatsScreen()
                    ExamsTab -> ExamsScreen()
                }
            }
        }
        }

        // Selecting the tab that is already shown is ignored, so it neither resets nor re-animates
        // the content.
        StudyMateBottomNav(
            selectedTab = selectedTab,
            onTabSelected = { tab -> if (tab != selectedTab) selectedTabIndex = tabs.indexOf(tab) },
            modifier = Modifier.align(if (isExpanded) Alignment.CenterStart else Alignment.BottomCenter),
            vertical = isExpanded,
        )
    }
}

/** Pops [entry] if it is still on top, so a second tap during its exit transition pops nothing below it. */
private fun MutableList<AppDestination>.pop(entry: AppDestination) {
    // The comparison uses equality, so destinations carrying the same subject id match.
    if (lastOrNull() == entry) removeAt(lastIndex)
}

/** Leaves the auth flow for the gate's current target, or the main section while the gate still points at auth. */
private fun MutableList<AppDestination>.advanceFromAuth(gate: SplashGateViewModel) {
    // Example: a gate value of OnboardingDestination gives onboarding; AuthDestination or null
    // both fall through to MainSection, because takeIf returns the null value itself or null on
    // AuthDestination.
    val next = gate.destination.value.takeIf { it != AuthDestination } ?: MainSection
    // Replacing the whole stack leaves no auth entry below the next screen.
    clear()
    add(next)
}

/** Saves the back stack as [String] encodings; unknown entries are dropped and an empty result
 *  restarts at the splash. The tab identity is not part of it (see [MainSectionScaffold]). */
private val BackStackSaver: Saver<SnapshotStateList<AppDestination>, Any> = listSaver(
    save = { it.map(::encode) },
    restore = { saved ->
        saved.mapNotNull(::decodeDestination)
            .ifEmpty { listOf(SplashDestination) }
            .toMutableStateList()
    },
)

/**
 * Format is a key, then a colon and the id where one exists; a null id leaves the part after the
 * colon empty, so ReviewDestination(null) gives "review:" and ReviewDestination(7) gives
 * "review:7".
 */
private fun encode(destination: AppDestination): String = when (destination) {
    SplashDestination -> "splash"
    AuthDestination -> "auth"
    OnboardingDestination -> "onboarding"
    MainSection -> "main"
    SettingsDestination -> "settings"
    is SubjectDetailDestination -> "subject:${destination.subjectId}"
    is AddEditSubjectDestination -> "edit:${destination.subjectId ?: ""}"
    is ReviewDestination -> "review:${destination.subjectId ?: ""}"
    is CardBrowserDestination -> "cards:${destination.subjectId ?: ""}"
    is QuizDestination -> "quiz:${destination.subjectId ?: ""}"
}

private fun decodeDestination(encoded: String): AppDestination? {
    // Without a colon substringBefore returns the whole string, so "main" maps straight to its
    // key.
    val key = encoded.substringBefore(':')
    // The empty default covers strings without a colon; an empty or non-numeric tail gives null,
    // e.g. "review:" gives null and "subject:42" gives 42.
    val id = encoded.substringAfter(':', "").toLongOrNull()
    // Subject detail needs an id, so "subject:" decodes to null and the restore saver's mapNotNull
    // drops it; the other id-carrying destinations accept a null id, and any unknown key also
    // yields null.
    return when (key) {
        "splash" -> SplashDestination
        "auth" -> AuthDestination
        "onboarding" -> OnboardingDestination
        "main" -> MainSection
        "settings" -> SettingsDestination
        "subject" -> id?.let(::SubjectDetailDestination)
        "edit" -> AddEditSubjectDestination(id)
        "review" -> ReviewDestination(id)
        "cards" -> CardBrowserDestination(id)
        "quiz" -> QuizDestination(id)
        else -> null
    }
}
