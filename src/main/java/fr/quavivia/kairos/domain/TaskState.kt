package fr.quavivia.kairos.domain

/** Un état de tâche : fait ou non, et son rang de priorité. */
data class TaskState(
    val done: Boolean,
    val priority: Int,
)
