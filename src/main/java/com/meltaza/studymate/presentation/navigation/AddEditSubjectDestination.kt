/*
 * Navigation key with an optional subject id that defaults to null.
 */
package com.meltaza.studymate.presentation.navigation

data class AddEditSubjectDestination(val subjectId: Long? = null) : AppDestination
