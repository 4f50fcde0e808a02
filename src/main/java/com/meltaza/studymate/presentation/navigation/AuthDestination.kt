/*
 * Argument-free, singleton AppDestination key within the sealed destination set.
 */
package com.meltaza.studymate.presentation.navigation

data object AuthDestination : AppDestination
