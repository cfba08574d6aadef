package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.TaskEntity

/**
 * Actions d'une tâche transmises aux éléments de liste.
 */
data class TaskCallbacks(
    val onToggle: (TaskEntity) -> Unit,
    val onEdit: (TaskEntity) -> Unit,
    val isExpanded: (String) -> Boolean,
    val onExpand: (String) -> Unit,
    val onAddSubTask: (TaskEntity) -> Unit,
)
