/*
 * Bundles the outcome of one sync run, and appliedCount adds up the rows of toApply across its ten
 * entity lists.
 */
package fr.quavivia.kairos.data.sync

data class EngineResult(val merged: KairosBundle, val toApply: KairosBundle, val conflicts: List<ConflictRecord>, val newBase: Map<String, Map<String, Long>>) {
    val appliedCount: Int get() = toApply.categories.size + toApply.events.size + toApply.milestones.size +
        toApply.tasks.size + toApply.equipment.size + toApply.templates.size + toApply.templateMilestones.size +
        toApply.templateTasks.size + toApply.templateEquipment.size + toApply.budget.size
}
