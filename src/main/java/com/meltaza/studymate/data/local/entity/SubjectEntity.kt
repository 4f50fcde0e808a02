package com.meltaza.studymate.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

// ─── Entities ────────────────────────────────────────────────────────

@Entity(tableName = "subjects")
data class SubjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val bookTitle: String,
    val author: String = "",
    val colorHex: String = "#10B981",
    val iconName: String = "Book",
    val startPage: Int = 1,
    val totalPages: Int,
    val currentPage: Int = 1,
    val isCompleted: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
