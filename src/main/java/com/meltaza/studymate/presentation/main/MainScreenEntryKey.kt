package com.meltaza.studymate.presentation.main

/**
 * Content key is the navigation key's string form (what navigation3 uses by default).
 */
object MainScreenEntryKey : (Any?) -> Any? {
    override fun invoke(key: Any?): Any? =
        key.toString()
}
