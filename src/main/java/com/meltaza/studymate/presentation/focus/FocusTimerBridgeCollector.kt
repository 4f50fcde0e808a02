/*
 * Forwards each pause, resume or stop command from the notification timer bridge to the matching
 * view model handler.
 */
package com.meltaza.studymate.presentation.focus

import com.meltaza.studymate.notification.FocusTimerBridge
import kotlinx.coroutines.flow.FlowCollector

/**
 * Routes [FocusTimerBridge] commands into the matching [FocusViewModel] handlers.
 */
internal class FocusTimerBridgeCollector(
    private val viewModel: FocusViewModel,
) : FlowCollector<FocusTimerBridge.Command> {

    /**
     * Each handler is called inline in the collecting coroutine, so commands are handled in the
     * order the flow emits them.
     */
    override suspend fun emit(command: FocusTimerBridge.Command) {
        when (command) {
            FocusTimerBridge.Command.Paused -> viewModel.handleBridgePaused()
            FocusTimerBridge.Command.Resumed -> viewModel.handleBridgeResumed()
            FocusTimerBridge.Command.Stopped -> viewModel.handleBridgeStopped()
        }
    }
}
