/*
 * Turns each local entity into a Firestore field map stamped with the caller's `updatedAt` and
 * `deleted = false`. It also rebuilds entities from incoming maps through null-safe readers, which
 * substitute defaults for missing or mistyped fields. The caller does every id lookup: it passes
 * in referenced sync ids when writing and resolved local ids when reading, so these functions
 * touch no database. Because full docs and tombstones both carry `deleted`, `isTombstone` can be
 * checked on any incoming map before choosing which reader to call. Settings are merged onto an
 * existing row rather than built fresh.
 */
package com.meltaza.studymate.data.sync

import com.meltaza.studymate.data.local.entity.ChapterEntity
import com.meltaza.studymate.data.local.entity.ExamEntity
import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.RevisionScheduleEntity
import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.data.local.entity.UserSettingsEntity

/**
 * Pure mapping between local Room entities and Firestore document maps.
 *
 * Local Long ids never go onto the wire — relations travel as the referenced
 * entity's Firestore `syncId`, and each side resolves it back to a local id on
 * apply.
 */

// region Local → Firestore

/** Tombstone doc: carries only the update time and the deletion flag. */
fun tombstoneDoc(updatedAt: Long): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to true,
)

/**
 * Every field except `id` is written; on read, `toSubjectEntity` restores defaults such as colour
 * "#10B981" and icon "Book" when a field is absent.
 */
fun SubjectEntity.toDoc(updatedAt: Long): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to false,
    "name" to name,
    "bookTitle" to bookTitle,
    "author" to author,
    "colorHex" to colorHex,
    "iconName" to iconName,
    "startPage" to startPage,
    "totalPages" to totalPages,
    "currentPage" to currentPage,
    "isCompleted" to isCompleted,
    "createdAt" to createdAt,
)

/**
 * The owning subject's local id is replaced here by the `subjectSyncId` the caller resolved;
 * `toChapterEntity` needs the reverse mapping as `subjectLocalId`.
 */
fun ChapterEntity.toDoc(updatedAt: Long, subjectSyncId: String): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to false,
    "subjectSyncId" to subjectSyncId,
    "chapterNumber" to chapterNumber,
    "title" to title,
    "startPage" to startPage,
    "endPage" to endPage,
    "isCompleted" to isCompleted,
    "currentPage" to currentPage,
)

/**
 * A session with no chapter still writes the `chapterSyncId` key, with a null value; on read,
 * absent and null both come back as null.
 */
fun StudySessionEntity.toDoc(
    updatedAt: Long,
    subjectSyncId: String,
    chapterSyncId: String?,
): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to false,
    "subjectSyncId" to subjectSyncId,
    "chapterSyncId" to chapterSyncId,
    "startPage" to startPage,
    "endPage" to endPage,
    "pagesRead" to pagesRead,
    "durationMinutes" to durationMinutes,
    "dateMillis" to dateMillis,
    "note" to note,
    "createdAt" to createdAt,
)

/**
 * `subjectName` is a stored copy next to the sync reference; it is written and read as-is and
 * never re-derived from the subject.
 */
fun ExamEntity.toDoc(updatedAt: Long, subjectSyncId: String): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to false,
    "subjectSyncId" to subjectSyncId,
    "subjectName" to subjectName,
    "examTitle" to examTitle,
    "examDateMillis" to examDateMillis,
    "targetGrade" to targetGrade,
    "notes" to notes,
    "createdAt" to createdAt,
)

/**
 * `chapterSyncId` may be null here, but `toRevisionEntity` takes a non-null `chapterLocalId`, so
 * applying a revision needs a resolved chapter.
 */
fun RevisionScheduleEntity.toDoc(
    updatedAt: Long,
    subjectSyncId: String,
    chapterSyncId: String?,
): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to false,
    "subjectSyncId" to subjectSyncId,
    "chapterSyncId" to chapterSyncId,
    "chapterTitle" to chapterTitle,
    "subjectName" to subjectName,
    "intervalDay" to intervalDay,
    "scheduledDateMillis" to scheduledDateMillis,
    "isCompleted" to isCompleted,
    "completedAtMillis" to completedAtMillis,
)

/**
 * `easeFactor` goes out as a Double; the reader accepts any Number for it and falls back to 2.5.
 */
fun FlashcardEntity.toDoc(
    updatedAt: Long,
    subjectSyncId: String,
    chapterSyncId: String?,
): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to false,
    "subjectSyncId" to subjectSyncId,
    "chapterSyncId" to chapterSyncId,
    "question" to question,
    "answer" to answer,
    "easeFactor" to easeFactor,
    "intervalDays" to intervalDays,
    "repetitions" to repetitions,
    "lapses" to lapses,
    "totalReviews" to totalReviews,
    "dueAtMillis" to dueAtMillis,
    "lastReviewedAtMillis" to lastReviewedAtMillis,
    "createdAt" to createdAt,
)

/**
 * Settings take no sync-id arguments because they reference no other entity.
 */
fun UserSettingsEntity.toDoc(updatedAt: Long): Map<String, Any?> = mapOf(
    "updatedAt" to updatedAt,
    "deleted" to false,
    "userName" to userName,
    "dailyPageGoal" to dailyPageGoal,
    "dailyMinutesGoal" to dailyMinutesGoal,
    "weeklyPageGoal" to weeklyPageGoal,
    "themeMode" to themeMode,
    "studyReminderEnabled" to studyReminderEnabled,
    "dailyGoalReminderEnabled" to dailyGoalReminderEnabled,
    "streakReminderEnabled" to streakReminderEnabled,
    "hasCompletedOnboarding" to hasCompletedOnboarding,
    "reminderHour" to reminderHour,
    "isAppBlockingEnabled" to isAppBlockingEnabled,
    "blockedPackagesCsv" to blockedPackagesCsv,
)
// endregion

// region Firestore → Local (null-safe readers — cloud docs are untrusted input)

fun Map<String, Any?>.str(key: String, fallback: String = ""): String =
    this[key] as? String ?: fallback

/**
 * Returns null both when the key is missing and when the value is not a String, whereas `str`
 * substitutes its fallback.
 */
fun Map<String, Any?>.strOrNull(key: String): String? = this[key] as? String

/**
 * Accepts any Number, so a Double value is truncated toward zero: 3.9 reads as 3.
 */
fun Map<String, Any?>.long(key: String, fallback: Long = 0L): Long =
    (this[key] as? Number)?.toLong() ?: fallback

/**
 * Used for optional timestamps where absence must stay distinct from zero, such as
 * `completedAtMillis`.
 */
fun Map<String, Any?>.longOrNull(key: String): Long? = (this[key] as? Number)?.toLong()

/**
 * `Number.toInt()` narrows without a range check, so an out-of-range Long wraps: 4294967297 reads
 * as 1.
 */
fun Map<String, Any?>.int(key: String, fallback: Int = 0): Int =
    (this[key] as? Number)?.toInt() ?: fallback

/**
 * Only a real Boolean counts; a string "true" or the number 1 yields the fallback.
 */
fun Map<String, Any?>.bool(key: String, fallback: Boolean = false): Boolean =
    this[key] as? Boolean ?: fallback

/** True when the cloud document is a deletion tombstone. */
fun Map<String, Any?>.isTombstone(): Boolean = bool("deleted")

/**
 * When `createdAt` is missing, the current time at apply is used, so the same incomplete doc gets
 * a different value each time it is applied.
 */
fun Map<String, Any?>.toSubjectEntity(localId: Long): SubjectEntity = SubjectEntity(
    id = localId,
    name = str("name"),
    bookTitle = str("bookTitle"),
    author = str("author"),
    colorHex = str("colorHex", "#10B981"),
    iconName = str("iconName", "Book"),
    startPage = int("startPage", 1),
    totalPages = int("totalPages"),
    currentPage = int("currentPage", 1),
    isCompleted = bool("isCompleted"),
    createdAt = long("createdAt", System.currentTimeMillis()),
)

fun Map<String, Any?>.toChapterEntity(localId: Long, subjectLocalId: Long): ChapterEntity {
    // `startPage` is read first because `endPage` and `currentPage` default to it: a doc with only
    // startPage 12 becomes pages 12..12 with currentPage 12.
    val start = int("startPage", 1)
    return ChapterEntity(
        id = localId,
        subjectId = subjectLocalId,
        chapterNumber = int("chapterNumber", 1),
        title = str("title"),
        startPage = start,
        endPage = int("endPage", start),
        currentPage = int("currentPage", start),
        isCompleted = bool("isCompleted"),
    )
}

/**
 * Page counts and duration default to 0, while both time fields fall back to the current time.
 */
fun Map<String, Any?>.toSessionEntity(
    localId: Long,
    subjectLocalId: Long,
    chapterLocalId: Long?,
): StudySessionEntity = StudySessionEntity(
    id = localId,
    subjectId = subjectLocalId,
    chapterId = chapterLocalId,
    startPage = int("startPage"),
    endPage = int("endPage"),
    pagesRead = int("pagesRead"),
    durationMinutes = int("durationMinutes"),
    dateMillis = long("dateMillis", System.currentTimeMillis()),
    note = str("note"),
    createdAt = long("createdAt", System.currentTimeMillis()),
)

/**
 * A missing `targetGrade` becomes "A+", and a missing exam date becomes the moment of apply.
 */
fun Map<String, Any?>.toExamEntity(localId: Long, subjectLocalId: Long): ExamEntity =
    ExamEntity(
        id = localId,
        subjectId = subjectLocalId,
        subjectName = str("subjectName"),
        examTitle = str("examTitle"),
        examDateMillis = long("examDateMillis", System.currentTimeMillis()),
        targetGrade = str("targetGrade", "A+"),
        notes = str("notes"),
        createdAt = long("createdAt", System.currentTimeMillis()),
    )

/**
 * Unlike the session and flashcard readers, `chapterLocalId` is non-null, and the entity's
 * `chapterId` is always set from it.
 */
fun Map<String, Any?>.toRevisionEntity(
    localId: Long,
    subjectLocalId: Long,
    chapterLocalId: Long,
): RevisionScheduleEntity = RevisionScheduleEntity(
    id = localId,
    chapterId = chapterLocalId,
    subjectId = subjectLocalId,
    chapterTitle = str("chapterTitle"),
    subjectName = str("subjectName"),
    intervalDay = int("intervalDay", 1),
    scheduledDateMillis = long("scheduledDateMillis", System.currentTimeMillis()),
    isCompleted = bool("isCompleted"),
    completedAtMillis = longOrNull("completedAtMillis"),
)

/**
 * `easeFactor` is read inline because there is no Double reader; its 2.5 default matches nothing
 * else in the map.
 */
fun Map<String, Any?>.toFlashcardEntity(
    localId: Long,
    subjectLocalId: Long,
    chapterLocalId: Long?,
): FlashcardEntity = FlashcardEntity(
    id = localId,
    subjectId = subjectLocalId,
    chapterId = chapterLocalId,
    question = str("question"),
    answer = str("answer"),
    easeFactor = (this["easeFactor"] as? Number)?.toDouble() ?: 2.5,
    intervalDays = int("intervalDays"),
    repetitions = int("repetitions"),
    lapses = int("lapses"),
    totalReviews = int("totalReviews"),
    dueAtMillis = long("dueAtMillis", System.currentTimeMillis()),
    lastReviewedAtMillis = longOrNull("lastReviewedAtMillis"),
    createdAt = long("createdAt", System.currentTimeMillis()),
)

/**
 * Each field keeps its current local value when the cloud value is missing or mistyped. Fields not
 * listed here, including `id`, pass through `copy` unchanged.
 */
fun Map<String, Any?>.toSettingsEntity(existing: UserSettingsEntity): UserSettingsEntity =
    existing.copy(
        userName = str("userName", existing.userName),
        dailyPageGoal = int("dailyPageGoal", existing.dailyPageGoal),
        dailyMinutesGoal = int("dailyMinutesGoal", existing.dailyMinutesGoal),
        weeklyPageGoal = int("weeklyPageGoal", existing.weeklyPageGoal),
        themeMode = str("themeMode", existing.themeMode),
        studyReminderEnabled = bool("studyReminderEnabled", existing.studyReminderEnabled),
        dailyGoalReminderEnabled = bool("dailyGoalReminderEnabled", existing.dailyGoalReminderEnabled),
        streakReminderEnabled = bool("streakReminderEnabled", existing.streakReminderEnabled),
        hasCompletedOnboarding = bool("hasCompletedOnboarding", existing.hasCompletedOnboarding),
        reminderHour = int("reminderHour", existing.reminderHour),
        isAppBlockingEnabled = bool("isAppBlockingEnabled", existing.isAppBlockingEnabled),
        blockedPackagesCsv = str("blockedPackagesCsv", existing.blockedPackagesCsv),
    )
// endregion
