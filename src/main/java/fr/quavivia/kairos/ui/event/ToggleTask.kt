package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.TaskEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Coche/décoche une tâche ; cocher déclenche le wink, tout cocher la célébration. */
internal suspend fun toggleTask(scope: CoroutineScope, task: TaskEntity, model: EventDetailViewModel) {
    val nowDone = !task.done
    model.repository.setTaskDone(task.id, nowDone)
    if (!nowDone) return // décocher ne relance pas de célébration
    val eventId = model.eventId.value ?: return
    val all = model.repository.getTasks(eventId)
    // all() is true on an empty list, so an event without tasks never celebrates.
    val allDone = all.isNotEmpty() && all.all { it.done }
    if (allDone) {
        // rejoue la célébration à CHAQUE fois que toutes les tâches sont validées
        model.celebration.value += 1
    }
    // Restarts the timer so an older wink cannot hide a newer one early.
    model.winkJob?.cancel()
    model.winkJob = scope.launch { showWink(model) }
}
