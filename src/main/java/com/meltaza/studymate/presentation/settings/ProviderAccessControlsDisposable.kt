package com.meltaza.studymate.presentation.settings

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

internal class ProviderAccessControlsDisposable(
    private val prefs: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change, detaching the
     * listener.
     */
    override fun dispose() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
