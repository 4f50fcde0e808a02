package com.meltaza.studymate.data.sync

/**
 * Uses the DuplicateRepair instance's database; internal, so visible only within this module.
 */
internal suspend fun DuplicateRepair.deleteExam(id: Long) {
    database.examDao().deleteExam(id)
}
