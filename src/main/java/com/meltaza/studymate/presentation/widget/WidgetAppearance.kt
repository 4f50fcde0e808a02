/*
 * Keeps per-kind on/off switches for the glow and the logo in shared preferences, and turns them,
 * together with the widget size in dp and the font scale, into visibility, padding, text-size and
 * max-line changes on RemoteViews. Callers use apply for one size, or forWidget to get one adapted
 * clone per size. Both paths end in applySize, which first chooses between the compact view and
 * the full content and then trims sections for the kind. save writes both switches and then asks
 * every provider to update. preview fills a kind's layout with sample values and runs it through
 * apply.
 */
package com.meltaza.studymate.presentation.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import com.meltaza.studymate.R

/**
 * Home-screen widget appearance settings. The glow accent and the logo are
 * stored per widget kind; layouts are adapted to the widget size.
 */
object WidgetAppearance {

    /**
     * All keys share one private preferences file, and kindKey separates them by kind; for
     * example, Cards with "accent" gives "Cards_accent".
     */
    private fun prefs(context: Context) =
        context.getSharedPreferences("widget_appearance", Context.MODE_PRIVATE)

    /**
     * Both switches default to true, so a kind that was never saved shows its glow and its logo.
     */
    fun accent(context: Context, kind: WidgetKind): Boolean =
        prefs(context).getBoolean(kindKey(kind, "accent"), true)

    fun logo(context: Context, kind: WidgetKind): Boolean =
        prefs(context).getBoolean(kindKey(kind, "logo"), true)

    /**
     * SharedPreferences.apply updates the in-memory values at once and writes to disk in the
     * background, so the update requests below already read the new switches.
     */
    fun save(context: Context, kind: WidgetKind, accent: Boolean, logo: Boolean) {
        prefs(context).edit()
            .putBoolean(kindKey(kind, "accent"), accent)
            .putBoolean(kindKey(kind, "logo"), logo)
            .apply()
        // All four providers are asked to update, whichever kind changed.
        TodayProgressWidgetProvider.requestUpdate(context)
        AllSubjectsWidgetProvider.requestUpdate(context)
        SubjectWidgetProvider.requestUpdate(context)
        FlashcardWidgetProvider.requestUpdate(context)
    }

    /**
     * When appWidgetId is null, as in preview, no options are read and the size falls back to 360
     * x 240 dp.
     */
    fun apply(context: Context, views: RemoteViews, kind: WidgetKind, appWidgetId: Int? = null) {
        views.setViewVisibility(
            R.id.widget_glow,
            if (accent(context, kind)) View.VISIBLE else View.GONE,
        )
        views.setViewVisibility(
            R.id.widget_logo,
            if (logo(context, kind)) View.VISIBLE else View.GONE,
        )
        val options = appWidgetId?.let { AppWidgetManager.getInstance(context).getAppWidgetOptions(it) }
        val width = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 360) ?: 360
        val height = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 240) ?: 240
        // The revealed state only matters for Cards with a known id, because applySize uses it
        // only to hide the card question.
        val revealed = appWidgetId != null &&
            kind == WidgetKind.Cards &&
            FlashcardWidgetStore.isRevealed(context, appWidgetId)
        applySize(context, views, kind, width, height, revealed)
    }

    /**
     * The content description joins the label and the value as "label: value".
     */
    fun setCompactContent(views: RemoteViews, value: String, label: String) {
        views.setTextViewText(R.id.widget_compact_value, value)
        views.setTextViewText(R.id.widget_compact_label, label)
        views.setContentDescription(R.id.widget_compact, "$label: $value")
    }

    /**
     * Builds size-responsive views: one clone of [source] per reported size,
     * or a landscape/portrait pair when no sizes are reported.
     */
    fun forWidget(
        context: Context,
        source: RemoteViews,
        kind: WidgetKind,
        id: Int,
    ): RemoteViews {
        // The revealed state is read once and shared by every size built below.
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(id)
        val revealed = kind == WidgetKind.Cards && FlashcardWidgetStore.isRevealed(context, id)

        // Prefer the reported sizes list, but compute from min/max options when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Zero-sized entries and duplicates are dropped, and the list is capped at 16, the
            // most sizes the size-mapped RemoteViews constructor accepts.
            val sizes = options.getParcelableArrayList<SizeF>(AppWidgetManager.OPTION_APPWIDGET_SIZES)
                ?.filter { it.width > 0f && it.height > 0f }
                ?.distinct()
                ?.take(16)
            if (!sizes.isNullOrEmpty()) {
                // The float dp sizes are truncated for layout decisions, so 180.9 x 149.5 is
                // handled as 180 x 149.
                val views = sizes.associateWith { size ->
                    forWidgetSized(
                        source,
                        context,
                        kind,
                        revealed,
                        size.width.toInt(),
                        size.height.toInt(),
                    )
                }
                // The system picks the mapped view whose size best fits the space the widget
                // actually gets.
                return RemoteViews(views)
            }
        }

        // The max options default to the matching min values, so a host that reports only minimums
        // gets identical portrait and landscape views.
        val minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 360)
        val maxW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, minW)
        val minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 240)
        val maxH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, minH)
        // Portrait: width is the smaller dimension. Landscape: height is smaller.
        val portrait = forWidgetSized(source, context, kind, revealed, width = minW, height = maxH)
        val landscape = forWidgetSized(source, context, kind, revealed, width = maxW, height = minH)
        // This constructor takes landscape first and portrait second, and the system shows
        // whichever matches the current orientation.
        return RemoteViews(landscape, portrait)
    }

    private fun forWidgetSized(
        source: RemoteViews,
        context: Context,
        kind: WidgetKind,
        revealed: Boolean,
        width: Int,
        height: Int,
    ): RemoteViews {
        // Each size gets its own clone, because applySize adapts the views to one size and would
        // otherwise affect the other sizes.
        val views = source.clone()
        // Each clone gets the glow and logo switches first, because applySize may still hide the
        // logo when the width is under 260 dp.
        views.setViewVisibility(R.id.widget_glow, if (accent(context, kind)) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_logo, if (logo(context, kind)) View.VISIBLE else View.GONE)
        // Sizes under 40 dp are treated as 40 dp.
        applySize(context, views, kind, width.coerceAtLeast(40), height.coerceAtLeast(40), revealed)
        return views
    }

    /**
     * Adapts the layout to the given size in dp and to the font scale: insets,
     * compact mode, logo, optional sections and text lines.
     */
    internal fun applySize(
        context: Context,
        views: RemoteViews,
        kind: WidgetKind,
        width: Int,
        height: Int,
        revealed: Boolean = false,
    ) {
        // The font scale is clamped to at least 1, so small system fonts never make a widget look
        // taller than it is.
        val density = context.resources.displayMetrics.density
        val fontScale = context.resources.configuration.fontScale.coerceAtLeast(1f)
        fun dp(value: Float) = (value * density).toInt()
        // The horizontal inset is 7% of the width, but never under 22 dp; for example, 400 dp wide
        // gives 28 dp, and 300 dp gives 22 dp, because 21 is below the floor.
        val inset = dp(maxOf(22f, width * 0.07f))
        val verticalInset = dp(maxOf(10f, height * 0.07f))
        val bottomInset = dp(maxOf(12f, height * 0.055f))
        views.setViewPadding(R.id.widget_content, inset, verticalInset, inset, bottomInset)

        // Height is divided by the font scale; for example, 180 dp at font scale 1.3 counts as
        // about 138 dp, which is under 150, so compact mode is used.
        val compactMode = width < 180 || height / fontScale < 150f
        views.setViewVisibility(R.id.widget_content, if (compactMode) View.GONE else View.VISIBLE)
        views.setViewVisibility(R.id.widget_compact, if (compactMode) View.VISIBLE else View.GONE)
        // The compact label is hidden on very small cells, leaving only the value.
        views.setViewVisibility(R.id.widget_compact_label, if (width / fontScale < 100f || height / fontScale < 90f) View.GONE else View.VISIBLE)
        val smallPadding = dp(8f)
        views.setViewPadding(R.id.widget_compact, smallPadding, smallPadding, smallPadding, smallPadding)
        // The value size is the smallest of 36 sp and two fits derived from the size; for example,
        // 80 x 80 dp at scale 1 gives min(36, 38.4, 22.9), which is about 22.9 sp, and it never
        // drops below 5 sp.
        views.setTextViewTextSize(
            R.id.widget_compact_value,
            TypedValue.COMPLEX_UNIT_SP,
            minOf(36f, (height - 16f) / fontScale * 0.6f, (width - 16f) / fontScale / 2.8f).coerceAtLeast(5f),
        )
        // In compact mode the full content is hidden, so no section rules are applied.
        if (compactMode) return

        val contentHeight = height / fontScale
        // A launcher re-applies an update onto the views it shows, so each section hidden here is
        // set visible again where it fits (the chapter group, today's subjects and "more" by their
        // providers). The logo preference can hide the logo but cannot override the width rule.
        if (width < 260) views.setViewVisibility(R.id.widget_logo, View.GONE)
        when (kind) {
            WidgetKind.Today -> {
                // At font scale 1, the stats row needs a height of 230 dp and today's subjects
                // need 300 dp.
                views.setViewVisibility(R.id.widget_stats_row, if (contentHeight < 230f) View.GONE else View.VISIBLE)
                if (contentHeight < 300f) views.setViewVisibility(R.id.widget_today_subjects, View.GONE)
                if (width < 220) views.setTextViewTextSize(R.id.widget_pages_value, TypedValue.COMPLEX_UNIT_SP, 26f)
            }
            WidgetKind.Subject -> {
                views.setViewVisibility(R.id.widget_accent_rail, if (width < 260) View.GONE else View.VISIBLE)
                // On narrow Subject widgets the accent rail is hidden and the name shrinks to 14
                // sp; at 260 dp and wider, the name size is not reset here.
                if (width < 260) {
                    views.setTextViewTextSize(R.id.widget_subject_name, TypedValue.COMPLEX_UNIT_SP, 14f)
                }
                views.setViewVisibility(R.id.widget_subject_book, if (contentHeight < 240f) View.GONE else View.VISIBLE)
                if (contentHeight < 290f) views.setViewVisibility(R.id.widget_chapter_group, View.GONE)
                views.setViewVisibility(R.id.widget_subject_footer, if (contentHeight < 330f) View.GONE else View.VISIBLE)
            }
            WidgetKind.Cards -> {
                if (contentHeight < 260f) {
                    // Under 220 dp the question and the answer get one line each, from 220 to 259
                    // dp they get two, and at 260 dp or more their max lines are left as they are.
                    val lines = if (contentHeight < 220f) 1 else 2
                    views.setInt(R.id.card_question, "setMaxLines", lines)
                    views.setInt(R.id.card_answer, "setMaxLines", lines)
                }
                // Once a card is revealed on a short widget, the question is hidden and the answer
                // keeps the space.
                views.setViewVisibility(R.id.card_question, if (revealed && contentHeight < 260f) View.GONE else View.VISIBLE)
            }
            WidgetKind.Subjects -> {
                if (contentHeight < 200f) views.setViewVisibility(R.id.widget_subjects_more, View.GONE)
                // The empty-state text gets two lines under 200 dp and four otherwise.
                views.setInt(R.id.widget_subjects_empty, "setMaxLines", if (contentHeight < 200f) 2 else 4)
            }
        }
    }

    fun preview(context: Context, kind: WidgetKind): RemoteViews {
        val views = RemoteViews(context.packageName, kind.layout)
        val sample = context.getString(R.string.widget_sample_subject)
        // These fixed sample values feed the compact view, so the preview reads sensibly at any
        // size.
        val compactValue = when (kind) {
            WidgetKind.Today -> "32"
            WidgetKind.Subject -> "65%"
            WidgetKind.Cards, WidgetKind.Subjects -> "3"
        }
        when (kind) {
            WidgetKind.Today -> {
                views.setTextViewText(R.id.widget_pages_value, "32")
                views.setTextViewText(
                    R.id.widget_pages_goal,
                    context.getString(R.string.subject_of_total_pages_fmt, 50),
                )
                views.setTextViewText(R.id.widget_percent_chip, "64%")
                views.setProgressBar(R.id.widget_progress_bar, 100, 64, false)
            }
            WidgetKind.Subject -> {
                views.setTextViewText(R.id.widget_subject_name, sample)
                views.setTextViewText(R.id.widget_subject_book, "StudyMate")
                views.setTextViewText(R.id.widget_overall_percent, "65%")
                views.setProgressBar(R.id.widget_overall_bar, 100, 65, false)
                views.setProgressBar(R.id.widget_chapter_bar, 100, 40, false)
            }
            WidgetKind.Cards -> {
                views.setTextViewText(R.id.card_question, context.getString(R.string.widget_sample_question))
                views.setTextViewText(R.id.card_due_chip, "3")
            }
            WidgetKind.Subjects -> {
                views.setTextViewText(R.id.widget_subjects_chip, "65%")
                views.setViewVisibility(R.id.widget_subjects_empty, View.GONE)
                // Three sample rows, numbered 1 to 3 after the sample subject name, are appended
                // to the list container.
                repeat(3) { index ->
                    val row = RemoteViews(context.packageName, R.layout.widget_subject_row)
                    row.setTextViewText(R.id.row_name, "$sample ${index + 1}")
                    views.addView(R.id.widget_subject_rows, row)
                }
            }
        }
        setCompactContent(views, compactValue, context.getString(kind.title))
        // apply runs after the content is filled and without a widget id, so the preview is laid
        // out for the 360 x 240 dp default.
        apply(context, views, kind)
        return views
    }

    /**
     * Keys are built from the enum name, so renaming an entry would leave its saved switches
     * unread.
     */
    private fun kindKey(kind: WidgetKind, suffix: String) = "${kind.name}_$suffix"
}
