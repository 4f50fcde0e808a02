/*
 * Throws IllegalStateException, naming the screen, for any screen value passed in.
 */
package com.meltaza.studymate.presentation.main

object MainScreenUnknownScreen : (Any?) -> Nothing {
    override fun invoke(screen: Any?): Nothing {
        throw IllegalStateException("Unknown screen $screen")
    }
}
