/*
 * Builds the detail-screen state for one event id by joining repository, settings, sync, clock and
 * wink/celebration streams. Records and extras are grouped by nested combines, and one outer
 * combine maps the latest values into an EventDetailUiState. Progress, slots, milestone order and
 * per-milestone plans all use the one config built from the current settings.
 */
package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.MoodCalculator
import fr.quavivia.kairos.domain.MoodRules
import fr.quavivia.kairos.ui.mascot.screenMoodContext
import fr.quavivia.kairos.ui.util.minuteTicker
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Detail screen state for one event id: combines the event's records and
 * extras, the settings with the sync state, the minute ticker and the
 * wink/celebration flags into one [EventDetailUiState].
 */
internal class EventDetailFlatMapLatest(
    private val viewModel: EventDetailViewModel,
) : (String) -> Flow<EventDetailUiState> {
    override fun invoke(id: String): Flow<EventDetailUiState> = with(viewModel) {
        // Emits only after every source has emitted at least once, then again on any change. The
        // grouping keeps each combine within the five-flow typed overload.
        combine(
            combine(
                repository.observeEvent(id),
                repository.observeMilestones(id),
                repository.observeTasks(id),
                repository.observeEquipment(id),
                repository.observeCategories(),
            ) { event, milestones, tasks, equip, cats ->
                EventDetailViewModel.Records(event, milestones, tasks, equip, cats)
            },
            combine(
                repository.observeBudget(id),
                repository.observeAttachments(id),
                repository.observeLastActivity(),
            ) { budget, atts, lastActivity -> EventDetailViewModel.Extras(budget, atts, lastActivity) },
            combine(settingsRepository.settings, syncManager.running) { s, syncing -> s to syncing },
            minuteTicker(),
            combine(wink, celebration) { w, c -> w to c },
        ) { records, extras, (s, syncing), now, (winking, party) ->
            val event = records.event
            val milestones = records.milestones
            val tasks = records.tasks
            val equip = records.equipment
            val cats = records.categories
            // A missing or soft-deleted event yields an empty state with loading off, so the
            // screen stops waiting instead of rendering stale data.
            if (event == null || event.deletedAt != null) {
                EventDetailUiState(loading = false)
            } else {
                val cfg = EventOverview.config(s)
                val progress = EventOverview.progress(event, milestones, tasks, cfg)
                // Converts the event time to a date in the device's time zone before comparing, so
                // "today" follows the local calendar day.
                val today = Instant.ofEpochMilli(event.dateTime)
                    .atZone(ZoneId.systemDefault()).toLocalDate() ==
                    LocalDate.now()
                // The wink flag overrides the computed mood. Otherwise the base mood is adjusted
                // by screen rules, which are told the event is pending only when it is today and
                // progress.done is below progress.total, e.g. 2 of 5.
                val mood = if (winking) Mood.WINK else MoodRules.forScreen(
                    MoodCalculator.moodFor(progress, now, extras.lastActivity),
                    screenMoodContext(
                        s, syncing, now,
                        today && progress.done < progress.total,
                    ),
                )
                // Arguments are positional, so their order must match the EventDetailUiState
                // constructor. The category is null when the event has no categoryId or no
                // category matches it. The plan map is keyed by milestone id, and a duplicate id
                // keeps the last plan.
                EventDetailUiState(
                    false,
                    event,
                    event.categoryId?.let { cid ->
                        cats.firstOrNull { it.id == cid }
                    },
                    milestones.sortedBy { EventOverview.trigger(event, it, cfg) },
                    EventOverview.slots(event, milestones, tasks, cfg, now),
                    equip,
                    extras.budget,
                    extras.attachments,
                    progress.done,
                    progress.total,
                    mood,
                    s.viewMode,
                    cfg,
                    s.notificationWindow,
                    milestones.associate { m ->
                        m.id to EventOverview.plan(
                            event, m, cfg, s.notificationWindow,
                        )
                    },
                    now,
                    party,
                )
            }
        }
    }
}
