package com.meltaza.studymate.notification

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Carries timer actions taken outside the UI (the focus notification) to the focus screen.
 * Nothing is replayed: with no collector an event is dropped, as the UI rebuilds its own state.
 */
object FocusTimerBridge {
    sealed interface Command {
        data object Paused : Command
        data object Resumed : Command
        data object Stopped : Command
    }

    private val _commands = MutableSharedFlow<Command>(extraBufferCapacity = 8)
    val commands: SharedFlow<Command> = _commands.asSharedFlow()

    /** Non-suspending, so a Service can call it from onStartCommand. */
    fun emit(command: Command) {
        _commands.tryEmit(command)
    }
}
