/*
 * Builds the home screen state by merging five repository streams into one Data snapshot, then
 * joining it with settings, the sync running flag, last activity, the archive panel toggle and a
 * minute tick. Each emission groups milestones and tasks by event id, builds one card per active
 * event, picks the earliest upcoming reminder and derives a mood. The result is published as a
 * StateFlow that stays live five seconds after its last subscriber leaves. Separately, init runs
 * once per ViewModel to drive the backup reminder from a timestamp kept in settings.
 */
package fr.quavivia.kairos.ui.home

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.sync.SyncManager
import fr.quavivia.kairos.domain.BackupDot
import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.domain.MoodCalculator
import fr.quavivia.kairos.domain.MoodRules
import fr.quavivia.kairos.ui.mascot.screenMoodContext
import fr.quavivia.kairos.ui.util.minuteTicker
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Écran d'accueil : liste des événements avec leur prochain jalon.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: EventRepository,
    private val settingsRepository: SettingsRepository,
    syncManager: SyncManager,
) : ViewModel() {

    /**
     * Rappel « sauvegarder » : on arme la cadence à la première session sans
     * sync ; passé le délai, le rappel se déclenche et la cadence redémarre.
     * Une sync configurée le coupe.
     */
    private val _backupReminder = MutableStateFlow(false)
    /**
     * Read-only view of the reminder flag; only init sets it to true.
     */
    val backupReminder: StateFlow<Boolean> = _backupReminder

    /**
     * Clears only the on-screen flag; the stored timestamp was already reset when the reminder
     * fired.
     */
    fun dismissBackupReminder() { _backupReminder.value = false }

    init {
        viewModelScope.launch {
            // Settings are read once here, not observed, so later changes do not re-run this
            // check.
            val s = settingsRepository.current()
            val now = System.currentTimeMillis()
            // With sync configured, nothing is armed or fired and the stored timestamp is left
            // untouched.
            if (s.isSyncConfigured) return@launch
            // Zero means never armed: the first session without sync only records the start time
            // and shows nothing.
            if (s.backupReminderAt == 0L) {
                settingsRepository.setBackupReminderAt(now)   // armement silencieux
            } else if (BackupDot.reminderDue(false, s.backupReminderAt, now)) {
                _backupReminder.value = true
                settingsRepository.setBackupReminderAt(now)   // redémarre la cadence
            }
        }
    }

    /** Panneau « archivé(s) » du bas : ouvert ou replié. */
    private val showArchived = MutableStateFlow(false)

    /**
     * Flipping this makes the state combine recompute, so the archived list is built or emptied at
     * once.
     */
    fun toggleArchived() {
        showArchived.value = !showArchived.value
    }

    /** Ne porte que les données lentes ; les réglages à faible fréquence sont joints juste après. */
    private data class Data(
        val events: List<EventEntity>,
        val archived: List<EventEntity>,
        val milestones: List<MilestoneEntity>,
        val tasks: List<TaskEntity>,
        val categories: List<CategoryEntity>,
    )

    /**
     * A change in any of the five streams emits a new snapshot; the typed combine overloads stop
     * at five flows, which is why these are bundled and settings are paired with the running flag.
     */
    private val data: Flow<Data> =
        combine(
            repository.observeActiveEvents(),
            repository.observeArchivedEvents(),
            repository.observeAllActiveMilestones(),
            repository.observeAllActiveTasks(),
            repository.observeCategories(),
        ) { events, archived, milestones, tasks, categories ->
            Data(events, archived, milestones, tasks, categories)
        }

    /**
     * État affiché = calculé, pas récupéré. On combine les événements avec les
     * jalons de tous les événements et on calcule le prochain rappel de chaque ligne.
     * Re-calculé aussi à chaque minute.
     */
    val state: StateFlow<HomeUiState> =
        combine(
            data,
            combine(settingsRepository.settings, syncManager.running) { s, r -> s to r },
            repository.observeLastActivity(),
            showArchived,
            minuteTicker(),  // re-calcul de l'horloge : "aujourd'hui" se bascule au fil de la journée
        ) { d, (s, running), lastActivity, showArchived, now ->
            val config = EventOverview.config(s)
            // Events with no milestones or tasks are absent from these maps, hence orEmpty below.
            val byEvent = d.milestones.groupBy { it.eventId }
            val tasksByEvent = d.tasks.groupBy { it.eventId }
            val categories = d.categories.associateBy { it.id }
            // Read on every recompute, so after midnight the next minute tick moves today forward.
            val today = LocalDate.now()
            fun card(event: EventEntity): EventCard {
                val eventMilestones = byEvent[event.id].orEmpty()
                val tasks = tasksByEvent[event.id].orEmpty()
                // Null when the event has no upcoming milestone; otherwise a pair of the milestone
                // and its time.
                val next = EventOverview.nextMilestone(event, eventMilestones, config, now)
                return EventCard(
                    event = event,
                    category = event.categoryId?.let { categories[it] },
                    done = tasks.count { task -> task.done },
                    total = tasks.size,
                    nextMilestone = next?.first,
                    nextMilestoneAt = next?.second,
                    isToday = Instant.ofEpochMilli(event.dateTime).atZone(ZoneId.systemDefault()).toLocalDate() == today,
                )
            }
            val cards = d.events.map(::card)
            // One progress entry per active event, built from the same grouped lists and fed to
            // the mood.
            val progress = d.events.map { event ->
                EventOverview.progress(event, byEvent[event.id].orEmpty(), tasksByEvent[event.id].orEmpty(), config)
            }
            // Archived cards carry zero counts, no milestone and isToday false, and are built only
            // while the panel is open.
            val archived = if (showArchived) {
                d.archived.map { event ->
                    EventCard(event, event.categoryId?.let { categories[it] }, 0, 0, null, null, false)
                }
            } else {
                emptyList()
            }
            // Earliest next milestone across cards: with times 1000 and 500, the card at 500 wins;
            // on a tie minByOrNull keeps the first card in list order.
            val nextDue = cards
                .filter { it.nextMilestoneAt != null }
                .minByOrNull { it.nextMilestoneAt!! }
                ?.let { card -> NextReminder(card.event, card.nextMilestone!!, card.nextMilestoneAt!!) }
            // loading is false from the first computed emission; until then stateIn exposes the
            // default HomeUiState().
            HomeUiState(
                loading = false,
                events = cards,
                archived = archived,
                nextReminder = nextDue,
                // Humeur globale, ajustée au contexte de l'écran.
                mood = MoodRules.forScreen(
                    MoodCalculator.globalMood(progress, now, lastActivity),
                    screenMoodContext(s, running, now, cards.any { it.isToday && it.done < it.total }),
                ),
                now = now,
                showArchived = showArchived,
                settings = s,
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState())

    /**
     * Returns the launched Job; the card disappears when the active-events stream emits again.
     */
    fun deleteEvent(id: String) = viewModelScope.launch { repository.deleteEvent(id) }
}
