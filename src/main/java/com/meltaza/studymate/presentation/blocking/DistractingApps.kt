package com.meltaza.studymate.presentation.blocking

/** An app that can be blocked during focus sessions. */
data class DistractingApp(val packageName: String, val displayName: String)

/** The apps offered for blocking; an event from any other package shows its package name. */
val DISTRACTING_APPS = listOf(
    DistractingApp("com.instagram.android", "Instagram"),
    DistractingApp("com.zhiliaoapp.musically", "TikTok"),
    DistractingApp("com.google.android.youtube", "YouTube"),
    DistractingApp("com.facebook.katana", "Facebook"),
    DistractingApp("com.twitter.android", "X"),
    DistractingApp("com.snapchat.android", "Snapchat"),
    DistractingApp("com.reddit.frontpage", "Reddit"),
    DistractingApp("com.netflix.mediaclient", "Netflix"),
    DistractingApp("com.whatsapp", "WhatsApp"),
)
