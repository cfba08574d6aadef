package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.db.BudgetItemEntity
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.ChangeLogEntity
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity

import kotlinx.serialization.Serializable

/**
 * Export format exchanged between devices: rows of the content tables
 * plus the change history, tagged with the exporting device.
 *
 * The format version is carried in [format] and defaults to
 * [CURRENT_FORMAT]; [app] identifies the producing application.
 */
@Serializable
data class KairosBundle(
    val format: Int = CURRENT_FORMAT,
    val app: String = APP_ID,
    val exportedAt: Long,
    val deviceId: String,
    val deviceName: String,
    val categories: List<CategoryEntity> = emptyList(),
    val events: List<EventEntity> = emptyList(),
    val milestones: List<MilestoneEntity> = emptyList(),
    val tasks: List<TaskEntity> = emptyList(),
    val equipment: List<EquipmentEntity> = emptyList(),
    val templates: List<TemplateEntity> = emptyList(),
    val templateMilestones: List<TemplateMilestoneEntity> = emptyList(),
    val templateTasks: List<TemplateTaskEntity> = emptyList(),
    val templateEquipment: List<TemplateEquipmentEntity> = emptyList(),
    val budget: List<BudgetItemEntity> = emptyList(),
    val history: List<ChangeLogEntity> = emptyList()
) {
    /**
     * These constants are the constructor defaults, so kotlinx.serialization also uses them when a
     * decoded bundle lacks the field.
     */
    companion object {
        /**
         * A bundle with no "format" field decodes as this value, not an older one. Raising it
         * relabels every such bundle too.
         */
        const val CURRENT_FORMAT = 1
        /**
         * A bundle with no "app" field decodes as this value.
         */
        const val APP_ID = "kairos"
    }
}
