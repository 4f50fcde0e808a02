/*
 * Same shape as QuizDestination, with a nullable subjectId that defaults to null.
 */
package com.meltaza.studymate.presentation.navigation

data class ReviewDestination(val subjectId: Long? = null) : AppDestination
