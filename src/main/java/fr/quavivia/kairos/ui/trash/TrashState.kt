package fr.quavivia.kairos.ui.trash

import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.db.TemplateEntity
import kotlin.Pair

data class TrashState(
    val events: List<EventEntity> = emptyList(),
    /** Deleted tasks paired with the name of their event (empty if that event is neither active nor archived). */
    val tasks: List<Pair<TaskEntity, String>> = emptyList(),
    val templates: List<TemplateEntity> = emptyList(),
) {
    /**
     * Also true before the first load completes, because every list defaults to empty and the flow
     * starts from TrashState().
     */
    val isEmpty: Boolean
        get() = events.isEmpty() && tasks.isEmpty() && templates.isEmpty()
}
