package com.meltaza.studymate.data.sync

/**
 * Firestore field names used by sync.
 */
object SyncFields {
    /**
     * These name stored remote fields; renaming one stops matching documents already written.
     */
    const val UPDATED_AT = "updatedAt"
    const val SERVER_UPDATED_AT = "serverUpdatedAt"

    const val CHAPTER_SYNC_ID = "chapterSyncId"
    const val SUBJECT_SYNC_ID = "subjectSyncId"
    const val DELETED = "deleted"
}
