package com.meltaza.studymate.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Without an explicit currentPage, a new chapter has read nothing: its currentPage is the page
 * before its startPage.
 */
@Entity(tableName = "chapters")
data class ChapterEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val subjectId: Long,
    val chapterNumber: Int,
    val title: String,
    val startPage: Int,
    val endPage: Int,
    val isCompleted: Boolean = false,
    val currentPage: Int = startPage - 1
)
