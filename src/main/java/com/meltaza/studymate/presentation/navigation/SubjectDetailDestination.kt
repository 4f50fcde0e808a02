/*
 * Unlike the other subject keys, this subjectId is required and cannot be null.
 */
package com.meltaza.studymate.presentation.navigation

data class SubjectDetailDestination(val subjectId: Long) : AppDestination
