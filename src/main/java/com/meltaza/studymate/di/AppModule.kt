/*
 * Builds the app's Koin dependency graph: one Room database, DAOs taken from it, sync and auth
 * singletons, a repository, remote services and a view model factory for each screen. Entries are
 * resolved by type when `get()` runs, not when they are declared, so their order in the block does
 * not matter. Singletons are created once, on first request, and shared by everything that asks
 * for them. View models take their dependencies from those singletons, and some also take a
 * subject id that the caller passes as a parameter.
 */
package com.meltaza.studymate.di

import androidx.room.Room
import com.google.firebase.firestore.FirebaseFirestore
import com.meltaza.studymate.data.auth.FirebaseAuthRepository
import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.data.local.dao.ChallengeDao
import com.meltaza.studymate.data.local.dao.ChapterDao
import com.meltaza.studymate.data.local.dao.DistractionDao
import com.meltaza.studymate.data.local.dao.ExamDao
import com.meltaza.studymate.data.local.dao.FlashcardDao
import com.meltaza.studymate.data.local.dao.RevisionScheduleDao
import com.meltaza.studymate.data.local.dao.StudySessionDao
import com.meltaza.studymate.data.local.dao.SubjectDao
import com.meltaza.studymate.data.local.dao.SyncMetaDao
import com.meltaza.studymate.data.local.dao.UserSettingsDao
import com.meltaza.studymate.data.remote.GeminiBookScanService
import com.meltaza.studymate.data.remote.GeminiFlashcardService
import com.meltaza.studymate.data.remote.IsbnLookupService
import com.meltaza.studymate.data.remote.SharedDeckService
import com.meltaza.studymate.data.repository.StudyRepositoryImpl
import com.meltaza.studymate.data.sync.SyncEngine
import com.meltaza.studymate.data.sync.SyncManager
import com.meltaza.studymate.data.sync.SyncPrefs
import com.meltaza.studymate.data.sync.SyncTracker
import com.meltaza.studymate.domain.repository.AuthRepository
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.presentation.auth.AuthViewModel
import com.meltaza.studymate.presentation.exams.ExamsViewModel
import com.meltaza.studymate.presentation.focus.FocusViewModel
import com.meltaza.studymate.presentation.home.HomeViewModel
import com.meltaza.studymate.presentation.main.SplashGateViewModel
import com.meltaza.studymate.presentation.onboarding.OnboardingViewModel
import com.meltaza.studymate.presentation.quiz.QuizViewModel
import com.meltaza.studymate.presentation.review.CardBrowserViewModel
import com.meltaza.studymate.presentation.review.ReviewViewModel
import com.meltaza.studymate.presentation.session.LogSessionViewModel
import com.meltaza.studymate.presentation.settings.AccountViewModel
import com.meltaza.studymate.presentation.settings.SettingsViewModel
import com.meltaza.studymate.presentation.stats.StatsViewModel
import com.meltaza.studymate.presentation.subject.AddEditSubjectViewModel
import com.meltaza.studymate.presentation.subject.SubjectDetailViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The module calls `androidContext()` in several entries, so it must be loaded by a Koin start
 * that registers an Android context. Without one, those entries fail when they are first resolved.
 */
val appModule = module {
    single {
        // Opens one database file for the whole process. The registered migrations chain schema 6
        // to 7, 7 to 8 and 8 to 9. Any upgrade path not covered by that chain is handled by
        // `fallbackToDestructiveMigration`, which drops and recreates the tables and loses local
        // data. For example, a device still at schema 5 has no migration out of 5, so it is wiped.
        Room.databaseBuilder(
            androidContext(),
            StudyMateDatabase::class.java,
            "study_mate_db",
        )
            .addMigrations(
                StudyMateDatabase.MIGRATION_6_7,
                StudyMateDatabase.MIGRATION_7_8,
                StudyMateDatabase.MIGRATION_8_9,
            )
            .fallbackToDestructiveMigration()
            .build()
    }
    // Each DAO is pulled from the same database singleton, so every DAO works against one shared
    // Room instance. Each DAO is also a singleton, so every injection of one type gets the same
    // object.
    single<SubjectDao> { get<StudyMateDatabase>().subjectDao() }
    single<ChapterDao> { get<StudyMateDatabase>().chapterDao() }
    single<StudySessionDao> { get<StudyMateDatabase>().studySessionDao() }
    single<UserSettingsDao> { get<StudyMateDatabase>().userSettingsDao() }
    single<ExamDao> { get<StudyMateDatabase>().examDao() }
    single<RevisionScheduleDao> { get<StudyMateDatabase>().revisionScheduleDao() }
    single<ChallengeDao> { get<StudyMateDatabase>().challengeDao() }
    single<SyncMetaDao> { get<StudyMateDatabase>().syncMetaDao() }
    single<FlashcardDao> { get<StudyMateDatabase>().flashcardDao() }

    // Distractions
    single<DistractionDao> { get<StudyMateDatabase>().distractionDao() }

    // Sync preferences
    single { SyncPrefs(androidContext()) }

    // Auth repository
    single<AuthRepository> { FirebaseAuthRepository(androidContext()) }

    // Sync tracker
    single { SyncTracker(get<StudyMateDatabase>()) }

    // Firestore sync engine
    single { FirebaseFirestore.getInstance() }
    // `SyncEngine` and `SharedDeckService` receive the same `FirebaseFirestore` singleton that is
    // declared just above.
    single { SyncEngine(get<StudyMateDatabase>(), get<FirebaseFirestore>(), get<SyncPrefs>()) }
    // SyncManager drives the sync engine
    single { SyncManager(androidContext(), get<AuthRepository>(), get<StudyMateDatabase>(), get<SyncEngine>(), get<SyncPrefs>()) }

    // The repository receives the same `SyncTracker` singleton, which is built on the same
    // database as the DAOs.
    single<StudyRepository> {
        StudyRepositoryImpl(
            database = get<StudyMateDatabase>(),
            context = androidContext(),
            syncTracker = get<SyncTracker>(),
        )
    }

    // These services take nothing from the graph. Being singles, each is constructed once, on
    // first injection.
    single { GeminiBookScanService() }
    single { GeminiFlashcardService() }
    single { SharedDeckService(get<FirebaseFirestore>()) }
    single { IsbnLookupService() }

    // Unlike the singles above, a `viewModel` entry gives each owning screen its own instance,
    // while every instance shares the same repository.
    viewModel { HomeViewModel(repository = get<StudyRepository>()) }

    viewModel {
        SplashGateViewModel(
            repository = get<StudyRepository>(),
            authRepository = get<AuthRepository>(),
            syncPrefs = get<SyncPrefs>(),
        )
    }

    viewModel { StatsViewModel(repository = get<StudyRepository>()) }
    viewModel { SettingsViewModel(repository = get<StudyRepository>(), context = androidContext()) }
    viewModel {
        AuthViewModel(
            authRepository = get<AuthRepository>(),
            syncPrefs = get<SyncPrefs>(),
        )
    }
    viewModel {
        AccountViewModel(authRepository = get<AuthRepository>(), syncManager = get<SyncManager>())
    }

    // Onboarding, focus and exams screens
    viewModel { OnboardingViewModel(repository = get<StudyRepository>()) }
    viewModel { FocusViewModel(repository = get<StudyRepository>(), context = androidContext()) }
    viewModel { ExamsViewModel(repository = get<StudyRepository>()) }
    // The parameter is a non-null `Long`, so callers must supply a subject id through
    // `parametersOf` when they resolve this view model. Resolving it without a parameter fails.
    viewModel { (subjectId: Long) ->
        SubjectDetailViewModel(repository = get<StudyRepository>(), subjectId = subjectId)
    }
    // The parameter is a nullable `Long`, so a caller still passes a value, but that value may be
    // null. This entry alone also receives the book-scan and ISBN lookup services.
    viewModel { (subjectId: Long?) ->
        AddEditSubjectViewModel(
            repository = get<StudyRepository>(),
            subjectId = subjectId,
            scanService = get<GeminiBookScanService>(),
            isbnLookupService = get<IsbnLookupService>(),
        )
    }
    // The subject id is forwarded as `initialSubjectId`, so here it only seeds the view model's
    // starting state.
    viewModel { (subjectId: Long?) ->
        LogSessionViewModel(repository = get<StudyRepository>(), initialSubjectId = subjectId)
    }

    // Receives the flashcard-generation service together with the optional subject id.
    viewModel { (subjectId: Long?) ->
        ReviewViewModel(
            repository = get<StudyRepository>(),
            cardService = get<GeminiFlashcardService>(),
            subjectId = subjectId,
        )
    }
    // Also receives the shared-deck service and the auth repository, alongside the optional
    // subject id.
    viewModel { (subjectId: Long?) ->
        CardBrowserViewModel(
            repository = get<StudyRepository>(),
            subjectId = subjectId,
            sharedDeckService = get<SharedDeckService>(),
            authRepository = get<AuthRepository>(),
        )
    }
    // Uses the same nullable subject-id parameter pattern as the review and card-browser entries,
    // with only the repository as a dependency.
    viewModel { (subjectId: Long?) ->
        QuizViewModel(
            repository = get<StudyRepository>(),
            subjectId = subjectId,
        )
    }
}
