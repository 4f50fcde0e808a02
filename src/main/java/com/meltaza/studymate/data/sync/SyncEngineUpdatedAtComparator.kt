package com.meltaza.studymate.data.sync

import com.google.firebase.firestore.DocumentSnapshot

/**
 * Orders remote documents by their `updatedAt` value, ascending, treating
 * documents without data as 0.
 */
class SyncEngineUpdatedAtComparator : Comparator<DocumentSnapshot> {
    /**
     * Documents whose data is null count as 0, so they sort before any positive updatedAt.
     */
    override fun compare(a: DocumentSnapshot, b: DocumentSnapshot): Int {
        val aValue = a.data?.long("updatedAt") ?: 0L
        val bValue = b.data?.long("updatedAt") ?: 0L
        return compareValues(aValue, bValue)
    }
}
