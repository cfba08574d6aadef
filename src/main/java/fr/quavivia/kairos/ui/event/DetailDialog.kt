/*
 * Models which dialog is open as a closed set of cases, so an exhaustive when must handle each
 * one; cases about a record carry that record or its ids, while data objects carry nothing.
 */
package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.TaskEntity

sealed interface DetailDialog {
    data object NewMilestone : DetailDialog
    data class EditMilestone(val milestone: MilestoneEntity) : DetailDialog
    data class DeleteMilestone(
        val milestone: MilestoneEntity,
        val taskCount: Int,
    ) : DetailDialog
    data class WindowChoice(val milestone: MilestoneEntity) : DetailDialog
    /**
     * Both ids may be null, and parentTaskId defaults to null, so NewTask(milestoneId) alone
     * builds a case with no parent task.
     */
    data class NewTask(val milestoneId: String?, val parentTaskId: String? = null) : DetailDialog
    data class EditTask(val task: TaskEntity) : DetailDialog
    data object Delete : DetailDialog
    data object Duplicate : DetailDialog
    /** Enregistre l'événement comme modèle réutilisable. */
    data object SaveAsTemplate : DetailDialog
    data object NewEquipment : DetailDialog
    data class EditEquipment(val item: EquipmentEntity) : DetailDialog
}
