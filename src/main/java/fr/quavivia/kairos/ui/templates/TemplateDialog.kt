/*
 * Closed set of template-editing dialogs, so a `when` over it must handle every variant; three
 * variants carry an optional entity.
 */
package fr.quavivia.kairos.ui.templates

import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity

sealed interface TemplateDialog {
    data object Rename : TemplateDialog
    data object Delete : TemplateDialog
    data class Milestone(val milestone: TemplateMilestoneEntity?) : TemplateDialog
    /**
     * Task also carries the milestone id its task belongs to.
     */
    data class Task(val milestoneId: String, val task: TemplateTaskEntity?) : TemplateDialog
    data class Equipment(val item: TemplateEquipmentEntity?) : TemplateDialog
}
