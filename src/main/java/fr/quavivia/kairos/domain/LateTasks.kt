package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.TaskEntity

/**
 * Répartition des tâches par étape (voir [MilestoneSlot]) : tâches à faire,
 * tâches en retard et sous-tâches, calculées à l'affichage.
 */
object LateTasks {
    /**
     * [triggerOf] fournit la date d'échéance de chaque étape. Les tâches dont le
     * `milestoneId` ne correspond à aucune étape sont rattachées à la première étape,
     * pour qu'aucune tâche ne disparaisse silencieusement.
     */
    fun buildSlots(
        milestones: List<MilestoneEntity>,
        tasks: List<TaskEntity>,
        triggerOf: (MilestoneEntity) -> Long,
        now: Long,
    ): List<MilestoneSlot> {
        // The earliest trigger comes first, so orphans land on the earliest milestone. sortedBy is
        // stable, so equal triggers keep their input order.
        val ordered = milestones.map { it to triggerOf(it) }.sortedBy { it.second }
        val validMilestoneIds = ordered.map { it.first.id }.toSet()
        val tasksByMilestone = tasks.filter { it.parentTaskId == null }.groupBy { it.milestoneId }
        // The `!!` cannot throw, because the filter keeps only non-null parents.
        val childrenByParent = tasks.filter { it.parentTaskId != null }.groupBy { it.parentTaskId!! }
        // With an empty milestone list no slot is built, so these tasks appear in none.
        val orphans = tasksByMilestone.filterKeys { it !in validMilestoneIds }.values.flatten()
        return ordered.mapIndexed { index, (milestone, trigger) ->
            val myTasks = (tasksByMilestone[milestone.id].orEmpty() +
                    if (index == 0) orphans else emptyList())
            // A task is late only once the trigger is reached, equality included, and only while
            // not done. Done tasks stay in tasks.
            val (late, todo) = myTasks.partition { trigger <= now && !it.done }
            MilestoneSlot(
                milestone = milestone,
                triggerAt = trigger,
                tasks = todo,
                late = late,
                // sous-tâches de chaque tâche, sans les tâches qui n'en ont pas
                subTasks = myTasks
                    .associate { it.id to childrenByParent[it.id].orEmpty() }
                    .filterValues { it.isNotEmpty() },
            )
        }
    }
}
