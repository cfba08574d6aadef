package fr.quavivia.kairos.ui.event

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.quavivia.kairos.data.db.AttachmentEntity
import fr.quavivia.kairos.data.db.BudgetItemEntity
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.data.settings.MilestoneViewMode
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.sync.SyncManager
import fr.quavivia.kairos.data.weather.WeatherResult
import fr.quavivia.kairos.data.weather.WeatherService
import fr.quavivia.kairos.export.EventSharer
import fr.quavivia.kairos.export.PdfExporter
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Needed for flatMapLatest, which is marked experimental.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class EventDetailViewModel @Inject constructor(
    internal val repository: EventRepository,
    private val templates: TemplateRepository,
    internal val settingsRepository: SettingsRepository,
    private val pdf: PdfExporter,
    private val sharer: EventSharer,
    private val weatherService: WeatherService,
    internal val syncManager: SyncManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    internal var winkJob: Job? = null

    /** The event currently shown, taken from the navigation argument or set by [setEventId]. */
    internal val eventId = MutableStateFlow<String?>(savedStateHandle["eventId"])

    /** True for 2.5 s after a task is ticked: the mascot winks. */
    internal val wink = MutableStateFlow(false)

    /** Counts the times every task got done; each step replays the celebration. */
    internal val celebration = MutableStateFlow(0)

    // Combines the event's records and extras, the settings, the clock and the mascot's flags into
    // one screen state, following the current event id.
    val state: StateFlow<EventDetailUiState> = eventId.filterNotNull().flatMapLatest(EventDetailFlatMapLatest(this))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), EventDetailUiState())

    // Weather is fetched on demand by [loadWeather].
    private val _weather = MutableStateFlow<WeatherResult?>(null)
    private var weatherJob: Job? = null
    /**
     * Exposed read-only, so only loadWeather writes the forecast.
     */
    val weather: StateFlow<WeatherResult?> = _weather

    /** Whether the weather section is enabled in settings. */
    val weatherEnabled: StateFlow<Boolean> = SettingsWeatherFlow(settingsRepository.settings)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Switches the screen to the event with the given id. */
    fun setEventId(id: String) {
        // Through flatMapLatest, a new id cancels the previous event's subscriptions and restarts
        // every observer for the new one.
        eventId.value = id
    }

    /** Persists the milestone view mode in settings. */
    fun setViewMode(mode: MilestoneViewMode) = viewModelScope.launch { settingsRepository.setViewMode(mode) }

    /** Ticks or unticks a task; ticking makes the mascot wink, ticking the last one celebrates. */
    fun toggleTask(task: TaskEntity) = viewModelScope.launch {
        toggleTask(viewModelScope, task, this@EventDetailViewModel)
    }

    fun saveTask(
        taskId: String?, milestoneId: String, title: String, note: String,
        priority: Int, parentTaskId: String? = null,
    ) = viewModelScope.launch {
        // Without a current event, or with a blank title, nothing is saved and the caller gets no
        // signal.
        val id = eventId.value ?: return@launch
        if (title.isBlank()) return@launch
        if (taskId == null) {
            repository.addTask(id, milestoneId, title, note, priority, parentTaskId)
        } else {
            repository.updateTask(taskId, title, note, priority, milestoneId)
        }
    }

    fun deleteTask(taskId: String) = viewModelScope.launch { repository.deleteTask(taskId) }

    /** Adds or edits a milestone. */
    fun saveMilestone(milestoneId: String?, spec: MilestoneSpec) = viewModelScope.launch {
        val id = eventId.value ?: return@launch
        if (milestoneId == null) repository.addMilestone(id, spec) else repository.updateMilestone(milestoneId, spec)
    }

    fun setOutOfWindowChoice(milestoneId: String, choice: OutOfWindowChoice) = viewModelScope.launch {
        repository.setOutOfWindowChoice(milestoneId, choice)
    }

    /** Deletes a milestone, optionally moving its tasks to [moveTasksTo]. */
    fun deleteMilestone(milestoneId: String, moveTasksTo: String?) = viewModelScope.launch {
        repository.deleteMilestone(milestoneId, moveTasksTo)
    }

    /** Adds a line to the packing checklist, or edits the one named by [itemId]. */
    fun saveEquipment(itemId: String?, name: String, quantity: Int, note: String) =
        viewModelScope.launch {
            val id = eventId.value ?: return@launch
            if (name.isBlank()) return@launch
            if (itemId == null) repository.addEquipment(id, name, quantity, note)
            else repository.updateEquipment(itemId, name, quantity, note)
        }

    /** Flips one line between to-pack and packed. */
    fun togglePacked(item: EquipmentEntity) = viewModelScope.launch {
        repository.setEquipmentPacked(item.id, !item.packed)
    }

    fun deleteEquipment(itemId: String) = viewModelScope.launch { repository.deleteEquipment(itemId) }

    /** Reports whether the line also went into the event's template. */
    fun copyEquipmentToTemplate(item: EquipmentEntity, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        // state only updates while someone collects it, and stops 5 seconds after the last
        // collector leaves. Without a collector this reads the initial empty state, and the call
        // reports false.
        val templateId = state.value.event?.templateId
        // When the event has no template, the call short-circuits to false and nothing is written.
        val copied = templateId != null && templates.addEquipmentFromEvent(templateId, item)
        onDone(copied)
    }

    fun deleteEvent(onDone: () -> Unit) = viewModelScope.launch {
        // onDone runs even when there was no event id to delete.
        eventId.value?.let { repository.deleteEvent(it) }
        onDone()
    }

    fun duplicateEvent(name: String, onDone: (String) -> Unit) = viewModelScope.launch {
        val id = eventId.value ?: return@launch
        // onDone is skipped when the repository returns null.
        repository.duplicateEvent(id, name)?.let(onDone)
    }

    /** Saves the event's review. */
    fun saveReview(rating: Int?, note: String) = viewModelScope.launch {
        eventId.value?.let { repository.saveReview(it, rating, note) }
    }

    fun saveBudgetItem(itemId: String?, label: String, amountCents: Long, paid: Boolean) =
        viewModelScope.launch {
            val id = eventId.value ?: return@launch
            // A blank label is silently ignored, both for new lines and for edits.
            if (label.isNotBlank()) {
                repository.saveBudgetItem(itemId, id, label, amountCents, paid)
            }
        }

    fun deleteBudgetItem(itemId: String) = viewModelScope.launch {
        repository.deleteBudgetItem(itemId)
    }

    fun addAttachment(name: String, uri: String, mimeType: String) = viewModelScope.launch {
        eventId.value?.let { repository.addAttachment(it, name, uri, mimeType) }
    }

    fun deleteAttachment(id: String) = viewModelScope.launch {
        repository.deleteAttachment(id)
    }

    fun saveAsTemplate(name: String, onDone: (String) -> Unit) = viewModelScope.launch {
        val id = eventId.value ?: return@launch
        // onDone is skipped when no template id comes back.
        templates.createFromEvent(id, name)?.let(onDone)
    }

    /** Writes the whole checklist to [uri] and reports whether the write succeeded. */
    fun exportPdf(uri: Uri, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        val id = eventId.value ?: return@launch
        // If no event is set, onDone is never called.
        onDone(pdf.exportChecklist(id, uri))
    }

    /** Clears the previous forecast, then asks for the one at the event's place on its date. */
    fun loadWeather(event: EventEntity, language: String): Job {
        weatherJob?.cancel()
        return viewModelScope.launch {
            // Clearing first keeps the previous event's forecast from showing while the new request is
            // in flight.
            _weather.value = null
            // The calendar day is taken in the device's time zone. For example, 23:30 UTC on the 1st
            // is the 2nd for a device at UTC+2, and that later day is the one requested.
            val date = Instant.ofEpochMilli(event.dateTime).atZone(ZoneId.systemDefault()).toLocalDate()
            _weather.value = weatherService.forecast(event.location, event.latitude, event.longitude, date, language)
        }.also { weatherJob = it }
    }

    fun shareText(onIntent: (Intent) -> Unit) = viewModelScope.launch {
        val id = eventId.value ?: return@launch
        sharer.textIntent(id)?.let(onIntent)
    }

    fun shareFile(onIntent: (Intent) -> Unit) = viewModelScope.launch {
        val id = eventId.value ?: return@launch
        sharer.fileIntent(id)?.let(onIntent)
    }

    /**
     * Holds the second group of sources so the two combines stay within their arities.
     */
    internal data class Extras(
        val budget: List<BudgetItemEntity>,
        val attachments: List<AttachmentEntity>,
        val lastActivity: Long?,
    )

    internal data class Records(
        val event: EventEntity?,
        val milestones: List<MilestoneEntity>,
        val tasks: List<TaskEntity>,
        val equipment: List<EquipmentEntity>,
        val categories: List<CategoryEntity>,
    )
}
