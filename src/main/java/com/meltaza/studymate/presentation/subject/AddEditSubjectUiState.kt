/*
 * Holds one immutable snapshot of the add/edit subject form: book and page fields, chapter drafts,
 * and the progress flags and error texts for saving, photo scanning and ISBN lookup.
 */
package com.meltaza.studymate.presentation.subject

import com.meltaza.studymate.data.remote.ScannedBookData

/**
 * Every field has a default, so AddEditSubjectUiState() gives a blank form covering pages 1 to
 * 300, none read, no chapters and no subjectId.
 */
data class AddEditSubjectUiState(
    val subjectId: Long? = null,
    val name: String = "",
    val bookTitle: String = "",
    val author: String = "",
    val colorHex: String = "#10B981",
    val iconName: String = "MenuBook",
    val startPage: Int = 1,
    val totalPages: Int = 300,
    val alreadyReadPage: Int = 0,
    val chapters: List<ChapterDraft> = emptyList(),
    val isSaving: Boolean = false,
    val isSavedSuccess: Boolean = false,
    val errorMessage: String? = null,
    val isScanning: Boolean = false,
    val scanError: String? = null,
    val scannedPreview: ScannedBookData? = null,
    val isLookingUpIsbn: Boolean = false,
    val isbnError: String? = null
)
