/*
 * Holds a milestone with its trigger instant and in-memory tasks; progress counts are recomputed
 * from late, regular and sub-tasks on each read.
 */
package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.TaskEntity

/**
 * Un jalon, calculé, avec ses tâches et sous-tâches en mémoire.
 */
data class MilestoneSlot(
    val milestone: MilestoneEntity,
    val triggerAt: Long,
    val tasks: List<TaskEntity>,
    val late: List<TaskEntity>,
    val subTasks: Map<String, List<TaskEntity>>,
) {
    /**
     * Late tasks come before the regular ones.
     */
    val allTasks: List<TaskEntity> get() = late + tasks

    val doneCount: Int
        get() = (allTasks + subTasks.values.flatten()).count { it.done }

    val totalCount: Int
        get() = allTasks.size + subTasks.values.sumOf { it.size }

    /**
     * A trigger exactly equal to now counts as passed.
     */
    fun isPassed(now: Long): Boolean = triggerAt <= now
}
