package com.meltaza.studymate.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row in challenges; an id of 0 lets Room assign the key on insert.
 */
@Entity(tableName = "challenges")
data class ChallengeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val description: String,
    val targetType: String,
    val targetValue: Int,
    val currentValue: Int,
    val durationDays: Int = 30,
    val startDateMillis: Long = System.currentTimeMillis(),
    val isCompleted: Boolean = false,
    val rewardXp: Int = 500
)
