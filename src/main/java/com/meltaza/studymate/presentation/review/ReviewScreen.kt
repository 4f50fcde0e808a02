/*
 * A flashcard review screen built with Compose. ReviewScreen gets a ReviewViewModel from Koin,
 * keyed by the optional subject id, and collects its uiState. It sends reveal, grade, review-again
 * and composer actions back to that model. The content switches between a loading spinner, a
 * finished summary and the current card. The showComposer flag is held locally and is set by the
 * top bar's + button and the finished-state buttons; it is cleared only when the sheet is
 * dismissed. A TextToSpeech engine is created once per composition and shut down when the screen
 * leaves it. It reads the on-screen card aloud.
 */
package com.meltaza.studymate.presentation.review

import android.speech.tts.TextToSpeech
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Grading
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.ReviewGrade
import com.meltaza.studymate.presentation.common.GlassCard
import com.meltaza.studymate.presentation.common.StudyTopBar
import com.meltaza.studymate.presentation.common.motion.*
import com.meltaza.studymate.ui.theme.*
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Entry composable for a review session. Navigation callbacks go straight to buttons, while
 * everything about cards goes through the view model.
 */
@Composable
fun ReviewScreen(
    subjectId: Long? = null,
    onNavigateBack: () -> Unit,
    onBrowseCards: () -> Unit = {},
    onStartQuiz: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // subjectId is handed to the view model as a Koin parameter exactly as given, null included.
    // The screen itself uses it again only as the composer's preselected subject.
    val viewModel: ReviewViewModel = koinViewModel {
        parametersOf(subjectId)
    }
    // Every emission of uiState recomposes the screen. The click lambdas below read the state
    // current at the time of the click, not at the time of composition.
    val state by viewModel.uiState.collectAsState()
    // Kept in remember rather than in the view model, so it lasts across recompositions but not
    // across a configuration change.
    var showComposer by remember { mutableStateOf(false) }

    // Read-aloud for the card currently on screen (question, plus the
    // answer once it's shown).
    val context = LocalContext.current
    // Held in state so the read-aloud lambda sees the engine made inside the effect. It is null
    // until the effect has run, and in that case the safe call makes speak do nothing.
    var ttsEngine by remember { mutableStateOf<TextToSpeech?>(null) }
    // The Unit key makes the effect run once per entry into composition, so one engine serves the
    // whole screen.
    DisposableEffect(Unit) {
        // The init listener is empty, so the screen takes no action on the engine's init result.
        val engine = TextToSpeech(context) { }
        ttsEngine = engine
        // stop() ends any utterance in progress before shutdown() releases the engine, so speech
        // does not outlive the screen.
        onDispose {
            engine.stop()
            engine.shutdown()
        }
    }

    // The sheet is composed only while the flag is set. Dismissing it clears both the flag and the
    // view model's message and error, so stale text is not shown when the sheet reopens or in the
    // banner below.
    if (showComposer) {
        CardComposerSheet(
            subjects = state.subjects,
            chapters = state.composerChapters,
            preselectedSubjectId = subjectId,
            isGenerating = state.isGenerating,
            generationMessage = state.message,
            generationError = state.error,
            onSubjectSelected = viewModel::onComposerSubjectSelected,
            onAddCard = viewModel::addCard,
            onGenerateFromTopic = viewModel::generateFromTopic,
            onGenerateFromPhotos = viewModel::generateFromPhotos,
            onDismiss = {
                showComposer = false
                viewModel.clearMessages()
            },
        )
    }

    // The top bar holds progress and card actions, and the body holds the state-dependent content
    // plus an error line pinned to the bottom.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        // Progress rides the bar as a small subtitle; card actions sit in
        // a cluster on its end.
        topBar = {
            StudyTopBar(
                title = stringResource(R.string.review_title),
                subtitle = if (!state.isFinished && state.startingCount > 0) {
                    // Shown only while a set is running that began with cards. For example,
                    // remaining 3 and startingCount 10 fill the format as 3 and 10. It is hidden
                    // when the set is finished or started empty.
                    stringResource(R.string.review_progress_fmt, state.remaining, state.startingCount)
                } else null,
                onNavigateBack = onNavigateBack,
            ) {
                // Read-aloud for whatever card is on screen — hidden on
                // the finished screen where there's no card to speak.
                if (state.currentCard != null) {
                    // currentCard is checked again inside the click because the lambda runs later
                    // than composition. QUEUE_FLUSH drops anything queued, so a second tap
                    // restarts speech instead of stacking it.
                    MotionIconButton(onClick = {
                        val current = state.currentCard ?: return@MotionIconButton
                        val spokenText = if (state.isAnswerShown) {
                            "${current.question}. ${current.answer}"
                        } else {
                            // Before the answer is revealed, only the question is spoken. After
                            // that, the question and answer are joined with ". " so the engine
                            // pauses between them.
                            current.question
                        }
                        ttsEngine?.speak(spokenText, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "studymate_review")
                    }) {
                        Icon(
                            Icons.AutoMirrored.Outlined.VolumeUp,
                            contentDescription = stringResource(R.string.content_desc_read_aloud),
                        )
                    }
                }
                // Start a quiz.
                MotionIconButton(onClick = onStartQuiz) {
                    // Always shown, even on the finished screen, unlike the read-aloud button.
                    Icon(
                        Icons.Outlined.Grading,
                        contentDescription = stringResource(R.string.content_desc_start_quiz_due),
                    )
                }
                // Browse the whole deck.
                MotionIconButton(onClick = onBrowseCards) {
                    Icon(
                        Icons.Outlined.Collections,
                        contentDescription = stringResource(R.string.content_desc_browse_cards),
                    )
                }
                // + opens the composer sheet.
                MotionIconButton(onClick = { showComposer = true }) {
                    Icon(Icons.Outlined.Add, contentDescription = stringResource(R.string.content_desc_add_card))
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // contentKey folds the state into three values: 0 for loading, 1 for finished and 2
            // for a card. Any two card states therefore share key 2, and per-card motion is
            // handled inside ReviewCardBody by contentArrival.
            MotionStateContent(
                state = state,
                modifier = Modifier.fillMaxSize(),
                contentKey = { displayed ->
                    when {
                        // isLoading is tested before isFinished, so a state with both flags set
                        // maps to the loading key.
                        displayed.isLoading -> 0
                        displayed.isFinished -> 1
                        else -> 2
                    }
                },
            ) { displayed ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // The checks run in the same order as contentKey, so what is drawn matches the
                    // key. In the card branch, a null currentCard draws nothing.
                    when {
                        displayed.isLoading -> CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                            color = LimeDeep,
                        )
                        // Uses the displayed state handed to this content lambda, not the outer
                        // state.
                        displayed.isFinished -> FinishedState(
                            state = displayed,
                            onAddCards = { showComposer = true },
                            onReviewAgain = viewModel::reviewAgain,
                            onDone = onNavigateBack,
                            modifier = Modifier.align(Alignment.Center),
                        )
                        else -> displayed.currentCard?.let { card ->
                            ReviewCardBody(
                                card = card,
                                isAnswerShown = displayed.isAnswerShown,
                                onReveal = viewModel::revealAnswer,
                                onGrade = viewModel::grade,
                                onBrowseCards = onBrowseCards,
                            )
                        }
                    }
                }
            }

            // Suppress the error banner while the composer sheet is open;
            // the sheet shows the same error itself.
            if (!showComposer) state.error?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 12.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Lays out the badge, the question/answer card and the hint in a scrolling area, with the grade
 * row fixed below it.
 */
@Composable
private fun ReviewCardBody(
    card: Flashcard,
    isAnswerShown: Boolean,
    onReveal: () -> Unit,
    onGrade: (ReviewGrade) -> Unit,
    onBrowseCards: () -> Unit,
) {
    // The card scrolls in a weighted, vertically centred column; the
    // grade row sits below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            // Each card id gets its own arrival motion.
            .contentArrival(card.id),
    ) {
        // weight(1f) gives this scroll area whatever height is left after the grade row and bottom
        // spacer. A long answer scrolls, and the grade buttons stay on screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
        ) {
            // isNew is checked first, so a card that is both new and a leech shows only the New
            // pill.
            if (card.isNew) {
                // "New card" pill.
                Text(
                    text = stringResource(R.string.review_new_card),
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Ink)
                        .padding(horizontal = 11.dp, vertical = 5.dp),
                    color = Lime,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                )
                // Each badge carries its own spacer, so a card with no badge starts directly at
                // the card.
                Spacer(Modifier.height(12.dp))
            } else if (card.isLeech) {
                // A leech is an often-missed card: the badge shows the
                // lapse count and taps through to the card browser.
                CardBadge(
                    text = stringResource(R.string.review_missed_fmt, card.lapses),
                    tone = AccentAmber,
                    onClick = onBrowseCards,
                )
                Spacer(Modifier.height(12.dp))
            }

            // One card for the whole Q→A arc: the answer reveals as a zone
            // of the same card, divided by a hairline.
            GlassCard(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(32.dp),
                onClick = if (isAnswerShown) null else onReveal,
            ) {
                Column(
                    modifier = Modifier.padding(vertical = 14.dp),
                ) {
                    // The card's onClick is null once the answer shows, so onReveal can only fire
                    // while the answer is hidden.
                    Text(
                        text = card.question,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.headlineSmall,
                    )

                    // The answer expands and fades in over 220 ms but only fades out over 100 ms.
                    // When the next card arrives with isAnswerShown false, the old answer
                    // disappears quickly.
                    AnimatedVisibility(
                        visible = isAnswerShown,
                        enter = expandVertically(tween(durationMillis = 220)) + fadeIn(tween(durationMillis = 220)),
                        exit = fadeOut(tween(durationMillis = 100)),
                    ) {
                        // The spacers and divider sit inside the animated block, so the hairline
                        // appears only together with the answer.
                        Column {
                            Spacer(Modifier.height(18.dp))
                            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                            Spacer(Modifier.height(18.dp))
                            Text(
                                text = card.answer,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 26.sp),
                            )
                        }
                    }
                }
            }

            // The hint and its spacer show only before the reveal and then give way to the grade
            // row.
            if (!isAnswerShown) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.review_answer_hint),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // The grade row, below the scrolling card once the answer shows.
        AnimatedVisibility(
            visible = isAnswerShown,
            enter = fadeIn(tween(durationMillis = 220)),
            exit = fadeOut(tween(durationMillis = 100)),
        ) {
            // onGrade is passed through unchanged. Each button reports its own ReviewGrade to the
            // view model's grade.
            GradeRow(onGrade = onGrade)
        }
        // The bottom gap stays even when the grade row is hidden, so the card area's height does
        // not jump by that amount on reveal.
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * The grade row: four equal grade buttons, each with the interval it
 * leads to.
 */
@Composable
private fun GradeRow(onGrade: (ReviewGrade) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The when below has no else branch, so ReviewGrade has exactly these four entries.
        // Buttons appear in declaration order: AGAIN, HARD, GOOD, EASY.
        ReviewGrade.entries.forEach { grade ->
            val (containerColor, contentColor, border) = when (grade) {
                // AGAIN and HARD are outlined on the surface color with an accent text color. GOOD
                // and EASY are filled and have no border.
                ReviewGrade.AGAIN -> Triple(
                    MaterialTheme.colorScheme.surface,
                    AccentRose,
                    BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                )
                ReviewGrade.HARD -> Triple(
                    MaterialTheme.colorScheme.surface,
                    AccentAmber,
                    BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                )
                ReviewGrade.GOOD -> Triple(Ink, Lime, null)
                ReviewGrade.EASY -> Triple(LimeSoft, LimeDeep, null)
            }
            // Each button takes weight(1f), so the four share the row width equally after the
            // three 8 dp gaps. Elevation is turned off so the flat fills match the outlined
            // buttons.
            MotionButton(
                onClick = { onGrade(grade) },
                modifier = Modifier
                    .weight(1f)
                    .height(54.dp),
                shape = RoundedCornerShape(17.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = containerColor,
                    contentColor = contentColor,
                ),
                elevation = null,
                border = border,
                contentPadding = PaddingValues(4.dp),
            ) {
                // maxLines = 1 on both labels keeps the four buttons the same 54 dp height
                // whatever the label length.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(gradeLabelFor(grade)),
                        maxLines = 1,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
                    )
                    // The hint uses the button's content color at 60% alpha, so it reads as
                    // secondary to the grade label.
                    Text(
                        text = intervalHintFor(grade),
                        color = contentColor.copy(alpha = 0.6f),
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                    )
                }
            }
        }
    }
}

/** The next-interval preview labels shown under each grade. */
private fun intervalHintFor(grade: ReviewGrade): String = when (grade) {
    // These are fixed strings and are the same for every card. They do not depend on the card's
    // lapses or history.
    ReviewGrade.AGAIN -> "<10m"
    ReviewGrade.HARD -> "1d"
    ReviewGrade.GOOD -> "3d"
    ReviewGrade.EASY -> "6d"
}

/**
 * The summary shown once isFinished is set. Its layout and button roles depend on whether the set
 * started with any cards.
 */
@Composable
private fun FinishedState(
    state: ReviewUiState,
    onAddCards: () -> Unit,
    onReviewAgain: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Two terminal states from one composable: a finished set, or
    // nothing due at all.
    val hadWork = state.startingCount > 0
    // Scrolls so the mascot, text and buttons stay reachable on short screens.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Celebrate after a finished set, read when nothing was due.
        com.meltaza.studymate.presentation.common.StudyMascot(
            pose = if (hadWork) {
                // Celebrate is used when startingCount was above zero, and Reading when nothing
                // was due.
                com.meltaza.studymate.presentation.common.MascotPose.Celebrate
            } else {
                com.meltaza.studymate.presentation.common.MascotPose.Reading
            },
        )
        Spacer(Modifier.height(18.dp))
        Text(
            text = stringResource(
                if (hadWork) R.string.review_done_title else R.string.review_nothing_due_title,
            ),
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (hadWork) {
                // The again suffix is appended only when againCount > 0. For example, 12 reviewed
                // and 0 again shows just the reviewed string, while 12 and 3 adds the again string
                // after it.
                stringResource(R.string.review_reviewed_count_fmt, state.reviewedCount) +
                    if (state.againCount > 0) stringResource(R.string.review_again_count_fmt, state.againCount) else ""
            } else {
                stringResource(R.string.review_nothing_due_body)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))

        // Primary action: back after a finished set, add cards when
        // nothing was due.
        MotionButton(
            onClick = if (hadWork) onDone else onAddCards,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            shape = RoundedCornerShape(15.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Lime,
                contentColor = Color.Black,
            ),
        ) {
            // The sparkle icon and its gap appear only on the nothing-due button, where the
            // primary action is adding cards.
            if (!hadWork) {
                Icon(
                    Icons.Outlined.AutoAwesome,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(8.dp))
            }
            Text(
                text = stringResource(if (hadWork) R.string.action_back else R.string.review_add_cards_button),
                fontWeight = FontWeight.Bold,
            )
        }

        // Reviewing again is offered only after a finished set. It reuses the review_title string
        // as its label and calls the view model's reviewAgain.
        if (hadWork) {
            Spacer(Modifier.height(8.dp))
            MotionTextButton(onClick = onReviewAgain) {
                Text(stringResource(R.string.review_title))
            }
        }

        // The secondary action is the opposite of the primary one. After a finished set it adds
        // cards, and when nothing was due it goes back.
        MotionTextButton(onClick = if (hadWork) onAddCards else onDone) {
            Text(
                text = stringResource(if (hadWork) R.string.review_add_cards_button else R.string.action_back),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Returns a string resource id that the caller resolves with stringResource. The when covers all
 * four grades, so every button gets a label.
 */
private fun gradeLabelFor(grade: ReviewGrade): Int = when (grade) {
    ReviewGrade.AGAIN -> R.string.grade_again
    ReviewGrade.HARD -> R.string.grade_hard
    ReviewGrade.GOOD -> R.string.grade_good
    ReviewGrade.EASY -> R.string.grade_easy
}

/** Small tone-tinted label chip, clickable only when [onClick] is given. */
@Composable
private fun CardBadge(
    text: String,
    tone: Color,
    onClick: (() -> Unit)? = null,
) {
    // Bold labelSmall, tinted to the given tone.
    val style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    // The clickable modifier is chained after clip and background but before padding, so the whole
    // pill, padding included, is tappable. When onClick is null, an empty Modifier leaves the
    // badge as plain text on a tinted background at 14% of the tone's alpha.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(tone.copy(alpha = 0.14f))
            .then(if (onClick != null) Modifier.motionClickable(onClick = onClick) else Modifier)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        color = tone,
        style = style,
    )
}
