/*
 * Key with an optional subjectId, and two keys with equal ids are equal.
 */
package com.meltaza.studymate.presentation.navigation

data class QuizDestination(val subjectId: Long? = null) : AppDestination
