package com.meltaza.studymate.data.sync

/**
 * Deletes by id through the revision schedule DAO of the repair's database.
 */
internal suspend fun DuplicateRepair.deleteRevision(id: Long) {
    database.revisionScheduleDao().deleteRevision(id)
}
