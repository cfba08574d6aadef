/*
 * Builds a Glance home-screen widget for the soonest upcoming active event. provideGlance first
 * runs load, which reads events and settings through the Hilt entry point. load turns them into a
 * WidgetData snapshot of display strings, a rendered mascot bitmap, the season, the mood and the
 * colour choice. Content only lays that snapshot out, choosing which lines to show from the
 * responsive size. The card and the add button each start an activity from intents built with the
 * event id, and refresh re-renders every placed instance.
 */
package fr.quavivia.kairos.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import dagger.hilt.android.EntryPointAccessors
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.MoodCalculator
import fr.quavivia.kairos.domain.MoodRules
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.domain.SeasonCalendar
import fr.quavivia.kairos.domain.WidgetColors
import fr.quavivia.kairos.domain.WidgetPalette
import fr.quavivia.kairos.domain.WidgetSchedule
import fr.quavivia.kairos.ui.mascot.MascotBitmap
import fr.quavivia.kairos.ui.mascot.MascotDrawing
import fr.quavivia.kairos.ui.mascot.screenMoodContext
import fr.quavivia.kairos.ui.theme.SeasonPalettes
import fr.quavivia.kairos.ui.util.Formats
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Home-screen widget.
 *
 * Three responsive layouts — 2×1 (mascot + J‑days), 3×1 (+ progress and next milestone) and
 * 3×2 (+ the remaining tasks) — driven by [sizeMode]. The look comes from
 * [fr.quavivia.kairos.domain.WidgetColors].
 * A circular ＋ at the end of the row adds a task; the rest of the widget opens the event.
 */
class KairosWidget : GlanceAppWidget() {

    // Three responsive layouts.
    override val sizeMode = SizeMode.Responsive(setOf(SMALL, MEDIUM, LARGE))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Data is loaded once, before provideContent, so the composition reads a fixed snapshot
        // instead of querying repositories while composing.
        val data = load(context)
        provideContent { Content(context, data) }
    }

    private suspend fun load(context: Context): WidgetData {
        val entry = EntryPointAccessors.fromApplication(context, WidgetEntryPoint::class.java)
        val repo = entry.events()
        val settings = entry.settings().current()
        val config = EventOverview.config(settings)
        val now = System.currentTimeMillis()
        // With the easter-eggs setting off, the season is always BASE, which also makes Content
        // use BASE_BG and the primary colour.
        val season = if (settings.easterEggs) SeasonCalendar.seasonFor(LocalDate.now()) else Season.BASE

        val events = repo.getActiveEvents()
        val event = events.filter { it.dateTime > now }.minByOrNull { it.dateTime } // soonest active event not yet past
        // An event whose dateTime equals now counts as past. With no upcoming event, the widget
        // shows the nothing message, blank countdown, progress and next lines, no tasks and a
        // serene mascot. The null eventId makes Content fall back to the OPEN_NEXT action.
        if (event == null) {
            val base = MoodRules.forScreen(Mood.SERENE, screenMoodContext(settings, false, now, false))
            return WidgetData(null, context.getString(R.string.widget_nothing), "", "", "", emptyList(),
                MascotBitmap.render(base, season, MASCOT_PX), season, base, settings.widgetColors)
        }

        val milestones = repo.getMilestones(event.id)
        val tasks = repo.getTasks(event.id)
        val progress = EventOverview.progress(event, milestones, tasks, config)
        // Both ends are converted to calendar dates in the system zone before counting, so the
        // count works on days rather than on raw milliseconds.
        val daysLeft = WidgetSchedule.daysLeft(
            LocalDate.now(), Instant.ofEpochMilli(event.dateTime).atZone(ZoneId.systemDefault()).toLocalDate())

        // The mood comes from progress and the most recent task update time, which is null when
        // there are no tasks. The last screen flag is true only on the event day (daysLeft 0)
        // while work remains, for example 3 done of 5.
        val base = MoodRules.forScreen(
            MoodCalculator.moodFor(progress, now, tasks.maxOfOrNull { it.updatedAt }),
            screenMoodContext(settings, false, now, daysLeft == 0 && progress.done < progress.total)
        )
        val slots = EventOverview.slots(event, milestones, tasks, config, now)
        val next = slots.firstOrNull { it.triggerAt > now } ?: slots.lastOrNull() // first slot still to come, or the last one

        // A daysLeft of zero or less shows the day-J string. Otherwise the number is formatted in,
        // so 3 gives the days-left text with 3.
        val countdown = if (daysLeft <= 0) context.getString(R.string.widget_day_j) else context.getString(R.string.widget_days_left, daysLeft)
        // With no items at all, the text is empty rather than 0/0, and Content then hides the
        // line.
        val progressText = if (progress.total > 0) context.getString(R.string.progress_format, progress.done, progress.total) else ""
        // When there are no slots, next is null and the label becomes an empty string, which
        // Content skips through isNotBlank.
        val nextLabel = next?.let { context.getString(R.string.widget_next, Formats.milestoneLabel(context, it.milestone)) }.orEmpty()
        // Takes the late tasks of every slot plus all tasks of the next slot and keeps the undone
        // ones. distinctBy id keeps the first copy of a task listed twice, so late tasks come
        // first.
        val remaining = (slots.flatMap { it.late } + next?.allTasks.orEmpty()).filter { !it.done }.distinctBy { it.id }.map { it.title }

        return WidgetData(event.id, event.name, countdown, progressText, nextLabel, remaining,
            MascotBitmap.render(base, season, MASCOT_PX), season, base, settings.widgetColors)
    }

    @Composable
    private fun Content(context: Context, data: WidgetData) {
        // In Responsive mode this is the one of SMALL, MEDIUM or LARGE being rendered, so the
        // width and height checks below compare against those sizes.
        val size = LocalSize.current
        val p = SeasonPalettes.of(data.season)
        val seasonBg = if (data.season == Season.BASE) BASE_BG else p.tile.argb()
        // look combines the user's colour choice, the season background and the mood colour into a
        // background, a dark-text flag and an optional border colour.
        val look = WidgetPalette.look(data.colors, seasonBg, MascotDrawing.moodColor(data.mood).argb())
        val bg = Color(look.background); val darkText = look.darkText
        val onBg = ColorProvider(if (darkText) Color(0xFF1C1B22) else Color.White)
        val accent = ColorProvider(if (data.season == Season.BASE) p.primary else p.frame)
        // In COLORFUL mode the countdown uses the same text colour as the body. Otherwise it uses
        // the season accent.
        val countdownColor = if (data.colors == WidgetColors.COLORFUL) onBg else accent
        val contourColor = look.border

        val openEvent = data.eventId?.let { MainActivity.openEventIntent(context, it) }
            ?: MainActivity.actionIntent(context, "fr.quavivia.kairos.action.OPEN_NEXT")
        val addTask = MainActivity.actionIntent(context, "fr.quavivia.kairos.action.WIDGET_ADD", data.eventId)

        // With a border, the outer box paints the border colour and pads by BORDER_DP, so only a
        // ring shows around the inner card. Without one it paints the card colour with no padding.
        // A tap anywhere outside the plus button opens the event.
        Box(GlanceModifier.fillMaxSize()
            .background(contourColor?.let { Color(it) } ?: bg)      // solid contour behind the card
            .cornerRadius(24.dp).padding(if (contourColor != null) WidgetPalette.BORDER_DP.dp else 0.dp)
            .clickable(actionStartActivity(openEvent))) {
            Box(
                GlanceModifier.fillMaxSize()
                    .background(bg).cornerRadius(if (contourColor != null) 20.dp else 24.dp).padding(10.dp)
            ) {
                Row(GlanceModifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                    Image(provider = ImageProvider(data.mascot), contentDescription = context.getString(R.string.app_name),
                        modifier = GlanceModifier.size(if (size.height >= LARGE.height) 96.dp else 64.dp))
                    Spacer(GlanceModifier.width(8.dp))
                    // The weight lets the text column take whatever width remains between the
                    // mascot and the plus button.
                    Column(GlanceModifier.defaultWeight()) {
                        if (data.countdown.isNotBlank()) Text(data.countdown,
                            style = TextStyle(countdownColor, 20.sp, FontWeight.Bold))
                        Text(data.eventName, style = TextStyle(onBg, 15.sp, FontWeight.Bold), maxLines = 2)
                        if (size.width >= MEDIUM.width) { // 3×1 and up: progress + next milestone
                            if (data.progress.isNotBlank())
                                Text(data.progress, style = TextStyle(onBg, 12.sp))
                            if (data.nextMilestone.isNotBlank())
                                Text(data.nextMilestone, style = TextStyle(onBg, 12.sp), maxLines = 1)
                        }
                        if (size.height >= LARGE.height) { // 3×2: + the remaining tasks
                            Spacer(GlanceModifier.height(4.dp))
                            // At most four remaining titles are shown, each cut to one line.
                            data.remaining.take(4).forEach {
                                Text("• $it", style = TextStyle(onBg, 12.sp), maxLines = 1)
                            }
                        }
                    }
                    // circular “＋” at the end of the row (own click target = add a task)
                    Box(
                        GlanceModifier.size(36.dp).background(accent).cornerRadius(18.dp)
                            .clickable(actionStartActivity(addTask)),
                        contentAlignment = Alignment.Center
                    ) { Text("+", style = TextStyle(ColorProvider(Color.White), 20.sp, FontWeight.Bold)) }
                }
            }
        }
    }

    companion object {
        private val SMALL = DpSize(110.dp, 80.dp)   // 2×1
        private val MEDIUM = DpSize(250.dp, 80.dp)  // 3×1
        private val LARGE = DpSize(250.dp, 180.dp)  // 3×2
        /**
         * The pixel size passed to MascotBitmap.render on both load paths; Glance then scales the
         * image to 64 or 96 dp.
         */
        private const val MASCOT_PX = 240
        private const val BASE_BG = 0xFFF2F7FF    // widget background for the base season
        /** Refreshes every placed widget; failures are ignored. */
        suspend fun refresh(context: Context) {
            // updateAll re-runs provideGlance for every placed widget of this class, so a fresh
            // instance is enough here.
            runCatching { KairosWidget().updateAll(context) }
        }
    }
}

/** Couleur en valeur ARGB 32 bits non signée. */
private fun Color.argb(): Long = toArgb().toLong() and 0xFFFFFFFFL
