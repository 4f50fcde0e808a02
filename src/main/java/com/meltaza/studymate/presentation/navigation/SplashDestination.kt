/*
 * Argument-free singleton AppDestination whose data object toString is its own name.
 */
package com.meltaza.studymate.presentation.navigation

data object SplashDestination : AppDestination
