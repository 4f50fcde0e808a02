/*
 * Ties each widget kind to its layout resource, its title string and its provider class;
 * WidgetAppearance inflates layout and shows title in previews, and builds its preference keys
 * from the entry names.
 */
package com.meltaza.studymate.presentation.widget

import com.meltaza.studymate.R

/** The four Home Screen widget families. */
enum class WidgetKind(
    val layout: Int,
    val title: Int,
    val provider: Class<*>,
) {
    Today(R.layout.widget_today_progress, R.string.widget_title_today, TodayProgressWidgetProvider::class.java),
    Subjects(R.layout.widget_all_subjects, R.string.widget_title_subjects, AllSubjectsWidgetProvider::class.java),
    Subject(R.layout.widget_subject_progress, R.string.widget_title_subject, SubjectWidgetProvider::class.java),
    Cards(R.layout.widget_flashcard, R.string.widget_title_cards, FlashcardWidgetProvider::class.java),
}
