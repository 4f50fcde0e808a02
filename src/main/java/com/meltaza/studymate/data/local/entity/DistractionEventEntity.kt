package com.meltaza.studymate.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One recorded distracting-app event: which package and when. */
@Entity(tableName = "distraction_events")
data class DistractionEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val packageName: String,
    val atMillis: Long = System.currentTimeMillis(),
)
