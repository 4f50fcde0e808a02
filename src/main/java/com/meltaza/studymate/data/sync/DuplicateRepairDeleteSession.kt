package com.meltaza.studymate.data.sync

/**
 * An internal extension on DuplicateRepair, so the delete goes through that instance's database.
 */
internal suspend fun DuplicateRepair.deleteSession(id: Long) {
    database.studySessionDao().deleteSession(id)
}
