/*
 * Turns stored event, milestone and task rows, plus settings, into reminder trigger times,
 * notification plans, late-reminder slots, progress summaries and the next upcoming milestone.
 * Every calculation that needs a milestone's moment goes through trigger. trigger passes the
 * event's dateTime and the milestone's offset fields to MilestoneCalculator with a ReminderConfig.
 * The config is normally built once by config from AppSettings and then handed to the other
 * methods.
 */
package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.settings.AppSettings

/**
 * Calculs dérivés d'un événement, qui s'appuient sur [MilestoneCalculator] et [ReminderPlanner].
 */
object EventOverview {

    /**
     * Arguments are positional in the order default, eve, then day offset minutes, so that order
     * must match ReminderConfig's constructor.
     */
    fun config(settings: AppSettings) = ReminderConfig(
        settings.defaultReminderMinutes,
        settings.eveReminderMinutes,
        settings.dayOffsetMinutes,
    )

    /**
     * The same event, milestone and config always give the same moment, which lets plan, slots,
     * progress and nextMilestone agree.
     */
    fun trigger(event: EventEntity, milestone: MilestoneEntity, config: ReminderConfig): Long =
        MilestoneCalculator.triggerMillis(
            event.dateTime,
            milestone.offsetAmount,
            milestone.offsetUnit,
            milestone.customTimeMinutes,
            config,
        )

    /**
     * A null or unrecognised stored out-of-window choice falls back to AUTO. The event's own time
     * is also passed, alongside the trigger.
     */
    fun plan(
        event: EventEntity,
        milestone: MilestoneEntity,
        config: ReminderConfig,
        window: NotificationWindow,
    ): MilestonePlan = ReminderPlanner.plan(
        trigger(event, milestone, config),
        MilestoneCalculator.unitOf(milestone.offsetUnit),
        OutOfWindowChoice.of(milestone.outOfWindowChoice) ?: OutOfWindowChoice.AUTO,
        window,
        event.dateTime,
    )

    /**
     * The milestone's custom time takes precedence. For example, 480 gives 480, while null gives
     * the settings' late reminder start.
     */
    fun lateStart(settings: AppSettings, milestone: MilestoneEntity): Int =
        milestone.customTimeMinutes ?: settings.lateReminderStartMinutes

    /** Créneaux de rappel tardif des jalons de cet événement. */
    fun slots(
        event: EventEntity,
        milestones: List<MilestoneEntity>,
        tasks: List<TaskEntity>,
        config: ReminderConfig,
        now: Long,
    ): List<MilestoneSlot> =
        LateTasks.buildSlots(milestones, tasks, { trigger(event, it, config) }, now)

    /** Progression des tâches de l'événement, jalon par jalon. */
    fun progress(
        event: EventEntity,
        milestones: List<MilestoneEntity>,
        tasks: List<TaskEntity>,
        config: ReminderConfig,
    ): EventProgress {
        // Grouping once avoids scanning all tasks per milestone. Tasks whose milestoneId matches
        // no listed milestone are left out of the progress.
        val byMilestone = tasks.groupBy { it.milestoneId }
        // Milestones keep their input order. A milestone without tasks gets an empty list and
        // keeps only each task's done flag and priority.
        return EventProgress(
            eventAt = event.dateTime,
            milestones = milestones.map { milestone ->
                MilestoneProgress(
                    trigger(event, milestone, config),
                    byMilestone[milestone.id].orEmpty()
                        .map { TaskState(it.done, it.priority) },
                )
            },
        )
    }

    /** Prochain jalon à venir, et son déclenchement. */
    fun nextMilestone(
        event: EventEntity,
        milestones: List<MilestoneEntity>,
        config: ReminderConfig,
        now: Long,
    ): Pair<MilestoneEntity, Long>? =
        milestones.map { it to trigger(event, it, config) }
            .filter { it.second > now }
            .minByOrNull { it.second }
}
