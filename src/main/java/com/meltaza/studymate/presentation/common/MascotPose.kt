/*
 * Lists four mascot poses as plain constants, with no behavior.
 */
package com.meltaza.studymate.presentation.common

enum class MascotPose { Idle, Focus, Reading, Celebrate }
