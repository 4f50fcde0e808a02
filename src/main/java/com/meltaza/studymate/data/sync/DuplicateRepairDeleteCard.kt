package com.meltaza.studymate.data.sync

/**
 * Deletes one card by id through the flashcard DAO of the repair's database.
 */
internal suspend fun DuplicateRepair.deleteCard(id: Long) {
    database.flashcardDao().deleteCard(id)
}
