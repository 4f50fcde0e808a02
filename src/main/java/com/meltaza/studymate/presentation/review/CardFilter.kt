/*
 * Browser filter choices, each pairing a constant with its display label.
 */
package com.meltaza.studymate.presentation.review

enum class CardFilter(val label: String) { ALL("All"), DUE("Due"), NEW("New"), LEECHES("Troublesome") }
