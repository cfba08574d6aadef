/*
 * Packs an event together with its milestones, tasks, equipment and categories into a single
 * EventDetailViewModel.Records value, passing each argument in constructor order.
 */
package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.TaskEntity

internal fun buildRecords(
    event: EventEntity,
    milestones: List<MilestoneEntity>,
    tasks: List<TaskEntity>,
    equipment: List<EquipmentEntity>,
    categories: List<CategoryEntity>,
) = EventDetailViewModel.Records(event, milestones, tasks, equipment, categories)
