/*
 * Gathers the Material icon vectors used by the common presentation code into one internal object,
 * so screens refer to a role such as Back, Delete or Filter rather than to a specific Material
 * glyph. The first group pairs two icons under each of four names: the plain name holds the
 * outlined form and the Selected name holds the filled form. The second group holds single
 * outlined icons.
 */
package com.meltaza.studymate.presentation.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.EventNote
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Tune

/** Central set of Material icons, created once. */
internal object StudyIcons {
    /**
     * A caller can switch between a name and its Selected partner to show a selected state with
     * the same glyph.
     */
    val Home = Icons.Outlined.Home
    val HomeSelected = Icons.Filled.Home
    val Study = Icons.Outlined.Timer
    val StudySelected = Icons.Filled.Timer
    val Stats = Icons.Outlined.BarChart
    val StatsSelected = Icons.Filled.BarChart
    /**
     * The AutoMirrored variants flip horizontally in right-to-left layouts, so the glyph's
     * direction follows the reading direction.
     */
    val Exams = Icons.AutoMirrored.Outlined.EventNote
    val ExamsSelected = Icons.AutoMirrored.Filled.EventNote

    /**
     * This arrow is also AutoMirrored, so it points toward the start edge in both left-to-right
     * and right-to-left layouts.
     */
    val Back = Icons.AutoMirrored.Outlined.ArrowBack
    val Add = Icons.Outlined.Add
    val Close = Icons.Outlined.Close
    val Delete = Icons.Outlined.Delete
    val Edit = Icons.Outlined.Edit
    val Search = Icons.Outlined.Search
    val Settings = Icons.Outlined.Settings
    /**
     * The Filter name holds the Tune glyph, so its name does not match the Material icon it holds.
     */
    val Filter = Icons.Outlined.Tune
}
