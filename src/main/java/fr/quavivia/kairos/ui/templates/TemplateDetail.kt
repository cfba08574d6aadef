package fr.quavivia.kairos.ui.templates

import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity

/** État du canevas riche du modèle : milestones, tâches par milestone, matériel. */
data class TemplateDetail(
    val template: TemplateEntity? = null,
    val milestones: List<TemplateMilestoneEntity> = emptyList(),
    val tasks: Map<String, List<TemplateTaskEntity>> = emptyMap(),
    val equipment: List<TemplateEquipmentEntity> = emptyList(),
    val loaded: Boolean = false,
)
