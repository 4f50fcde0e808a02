package com.meltaza.studymate.presentation.review

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

/** Stops and shuts down the TTS engine when the effect is disposed. */
class TextToSpeechDisposer(private val engine: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        // Stop current speech first; after shutdown the engine cannot be used.
        engine.stop()
        engine.shutdown()
    }
}
