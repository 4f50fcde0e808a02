/*
 * Lists the three kinds of study measure: pages, time and sessions.
 */
package com.meltaza.studymate.domain.model

enum class StudyMetricType { PAGES, TIME, SESSIONS }
