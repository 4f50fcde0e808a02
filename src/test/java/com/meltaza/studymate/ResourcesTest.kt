package com.meltaza.studymate

import org.koin.core.context.stopKoin
import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The manifest and the resources that aapt links are what the running app sees. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @After fun stopApp() = stopKoin()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun formattedStringsAndPluralsTakeTheCallersArguments() {
        assertEquals("Avg 42%", context.getString(R.string.widget_avg_fmt, 42))
        assertTrue(context.resources.getQuantityString(R.plurals.home_cards_to_review, 3, 3).contains("3"))
        assertTrue(context.getString(R.string.account_last_synced_fmt, "today").endsWith("today"))
    }

    @Test
    fun manifestDeclaresTheProviderWithItsReadPermission() {
        val info = context.packageManager.resolveContentProvider("com.meltaza.studymate.provider", PackageManager.GET_META_DATA)
        assertEquals("com.meltaza.studymate.permission.READ_STUDY_DATA", info?.readPermission)
    }

    @Test
    fun widgetLayoutsInflate() {
        listOf(R.layout.widget_today_progress, R.layout.widget_all_subjects, R.layout.widget_subject_progress, R.layout.widget_flashcard)
            .forEach { LayoutInflater.from(context).inflate(it, null) }
    }
}
