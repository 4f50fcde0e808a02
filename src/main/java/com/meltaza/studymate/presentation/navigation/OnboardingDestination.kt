/*
 * Argument-free AppDestination, and as a data object every reference compares equal.
 */
package com.meltaza.studymate.presentation.navigation

data object OnboardingDestination : AppDestination
