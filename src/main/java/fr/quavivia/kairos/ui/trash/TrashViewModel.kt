/*
 * Merges five repository flows into one TrashState, keeping only the items that TrashRules.visible
 * accepts at the moment of each emission and attaching event names to deleted tasks. The restore
 * and purge actions each launch one repository call in viewModelScope and return its Job. They run
 * apart from the state pipeline, whose next emission shows the change.
 */
package fr.quavivia.kairos.ui.trash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.domain.TrashRules
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Backs the Trash screen: lists deleted events, tasks and templates, restores and purges them. */
@HiltViewModel
class TrashViewModel @Inject constructor(
    private val events: EventRepository,
    private val templates: TemplateRepository,
) : ViewModel() {

    /**
     * The state is recomputed whenever any source emits. It stays an empty TrashState() until the
     * first combined value, and upstream collection stops 5 seconds after the last subscriber
     * leaves.
     */
    val state: StateFlow<TrashState> =
        combine(
            events.observeDeletedEvents(),
            events.observeDeletedTasks(),
            events.observeActiveEvents(),
            events.observeArchivedEvents(),
            templates.observeDeleted(),
        ) { delEvents, delTasks, active, archived, delTemplates ->
            val titles = (active + archived).associate { it.id to it.name }
            // Taking one timestamp per emission gives all three filters the same cutoff.
            val now = System.currentTimeMillis()
            val visibleTasks = delTasks.filter { TrashRules.visible(it.deletedAt, now) }
            val visibleEvents = delEvents.filter { TrashRules.visible(it.deletedAt, now) }
            // If parent P and child C are both visible, only P is listed. If P is not visible, C
            // appears on its own.
            TrashState(
                events = visibleEvents,
                // Hide sub-tasks whose parent task is also in the trash.
                tasks = visibleTasks.filter { t ->
                    t.parentTaskId == null || visibleTasks.none { it.id == t.parentTaskId }
                }.map { it to (titles[it.eventId] ?: "") },
                templates = delTemplates.filter { TrashRules.visible(it.deletedAt, now) },
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TrashState())

    /**
     * Returns the launched Job so callers can await completion. The Job is cancelled if the
     * ViewModel is cleared.
     */
    fun restoreEvent(id: String): Job =
        viewModelScope.launch { events.restoreEvent(id) }

    fun restoreTask(id: String): Job =
        viewModelScope.launch { events.restoreTask(id) }

    fun restoreTemplate(id: String): Job =
        viewModelScope.launch { templates.restoreTemplate(id) }

    /** Permanently delete one trashed event (irreversible). */
    fun purgeEvent(id: String): Job =
        viewModelScope.launch { events.purgeEvents(listOf(id)) }

    /** Permanently delete every trashed item immediately (irreversible). */
    fun emptyTrash(): Job =
        viewModelScope.launch {
            val now = System.currentTimeMillis() + 1L // include everything trashed
            events.purgeTrash(now, 0L)
            templates.purgeTrash(now)
        }
}
