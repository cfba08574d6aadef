package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.domain.MilestonePlan

/** Actions sur les jalons, regroupées en un seul objet. */
data class MilestoneCallbacks(
    val onEdit: (MilestoneEntity) -> Unit,
    val onAddTask: (MilestoneEntity) -> Unit,
    val planOf: (MilestoneEntity) -> MilestonePlan,
    val onEditWindowChoice: (MilestoneEntity) -> Unit,
)
