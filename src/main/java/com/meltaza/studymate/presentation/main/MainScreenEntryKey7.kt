package com.meltaza.studymate.presentation.main

import androidx.navigation3.runtime.defaultContentKey

/**
 * Content key comes from defaultContentKey applied to the navigation key.
 */
object MainScreenEntryKey7 : (Any?) -> Any? {
    override fun invoke(key: Any?): Any? =
        defaultContentKey(key)
}
