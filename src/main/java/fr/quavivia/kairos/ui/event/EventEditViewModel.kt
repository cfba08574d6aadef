package fr.quavivia.kairos.ui.event

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.weather.Place
import fr.quavivia.kairos.data.weather.WeatherService
import fr.quavivia.kairos.domain.RecurrenceRules
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the create/edit event forms.
 *
 * With no `eventId` it creates a new event — either a blank one or, when a
 * `templateId` arrives, one instantiated from that template via
 * [TemplateRepository.createEventFromTemplate]. With an `eventId` it loads that
 * event and saves through [EventRepository.updateEvent].
 */
@HiltViewModel
class EventEditViewModel @Inject constructor(
    private val repository: EventRepository,
    private val templates: TemplateRepository,
    // Drives the debounced place search behind the location field.
    private val weatherService: WeatherService,
    private val settingsRepository: SettingsRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /** Non-null when editing an existing event. */
    private val eventId: String? = savedStateHandle.get<String>("eventId")?.ifBlank { null }

    private val _form = MutableStateFlow(
        EventForm(templateId = savedStateHandle.get<String>("templateId")?.ifBlank { null }),
    )
    val form: StateFlow<EventForm> = _form.asStateFlow()

    /**
     * Upstream stays active for 5 seconds after the last collector leaves, and the list is empty
     * until the first emission.
     */
    val categories: StateFlow<List<CategoryEntity>> = repository.observeCategories()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val templateList: StateFlow<List<TemplateEntity>> = templates.observeTemplates()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Live suggestions behind the location field. */
    private val _placeSearch = MutableStateFlow(PlaceSearch())
    val placeSearch: StateFlow<PlaceSearch> = _placeSearch.asStateFlow()

    /** Debounce timer for the place search; cancelled on every keystroke. */
    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            val existing = eventId?.let { repository.getEvent(it) }
            if (existing != null) {
                val local = LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(existing.dateTime),
                    ZoneId.systemDefault(),
                )
                // This replaces the whole form, so the templateId from the saved state is
                // overwritten by the event's own.
                _form.value = EventForm(
                    isNew = false,
                    loaded = true,
                    name = existing.name,
                    date = local.toLocalDate(),
                    timeMinutes = local.hour * 60 + local.minute,
                    location = existing.location,
                    latitude = existing.latitude,
                    longitude = existing.longitude,
                    address = existing.address,
                    description = existing.description,
                    categoryId = existing.categoryId,
                    recurrence = RecurrenceRules.of(existing.recurrence),
                    templateId = existing.templateId,
                )
            } else {
                // New event (or a missing id on edit — treat as new).
                _form.update { it.copy(loaded = true) }
            }
        }
    }

    fun update(transform: (EventForm) -> EventForm) {
        _form.update(transform)
    }

    /**
     * The location field changed: the typed text is no longer trusted to map to
     * a place's coordinates, so they are dropped, and a search is (re)started
     * after [SEARCH_DELAY_MS] of quiet. The weather setting is re-read on each
     * search.
     */
    fun typeLocation(text: String, language: String) {
        _form.update { it.copy(location = text, latitude = null, longitude = null) }
        // Cancelling the previous search first keeps a slower, older request from overwriting
        // suggestions for newer text. Cancelling during the delay below means no request is made
        // at all.
        searchJob?.cancel()
        // Old suggestions and flags are cleared at once, so a list for the previous text never
        // shows under the new text.
        _placeSearch.update { it.copy(results = emptyList(), searching = false, noResult = false, failed = false) }
        // Only non-blank length counts: " a " trims to one character, which is under the minimum
        // of 2, so no search starts.
        if (text.trim().length < MIN_SEARCH_LENGTH) return
        searchJob = viewModelScope.launch {
            // Read inside the job, so a setting change applies from the next keystroke on, without
            // recreating the view model.
            val optedIn = settingsRepository.current().weatherEnabled
            _placeSearch.update { it.copy(enabled = optedIn) }
            if (!optedIn) return@launch
            delay(SEARCH_DELAY_MS)
            _placeSearch.update { it.copy(searching = true) }
            // A null result means the search failed.
            val places = weatherService.searchPlaces(text, language)
            // "noResult" and "failed" never both hold. An empty list sets only noResult, and null sets
            // only failed, so the form can tell no match from an error.
            _placeSearch.update {
                it.copy(
                    results = places ?: emptyList(),
                    searching = false,
                    noResult = places != null && places.isEmpty(),
                    failed = places == null,
                )
            }
        }
    }

    /** A suggestion was tapped: the field takes its label and the coordinates. */
    fun choosePlace(place: Place) {
        searchJob?.cancel()
        // Only the enabled flag survives the reset, so the field stays in search mode for later
        // typing.
        _placeSearch.update { PlaceSearch(enabled = it.enabled) }
        _form.update { it.copy(location = place.label, latitude = place.latitude, longitude = place.longitude) }
    }

    /**
     * Persist. Calls [onSaved] with the event id once done. Does nothing if the
     * form is not yet [EventForm.isValid].
     */
    fun save(onSaved: (String) -> Unit): Job = viewModelScope.launch {
        val current = _form.value
        // An invalid form saves nothing, and onSaved is never called.
        if (!current.isValid) return@launch
        val draft = EventDraft(
            name = current.name,
            dateTime = current.dateTimeMillis,
            location = current.location,
            description = current.description,
            categoryId = current.categoryId,
            recurrence = current.recurrence,
            latitude = current.latitude,
            longitude = current.longitude,
            address = current.address,
        )
        val id = if (eventId != null) {
            repository.updateEvent(eventId, draft)
            eventId
        } else {
            // The template path is taken only when creating. An edited event's templateId is
            // loaded but never used on save.
            current.templateId?.let { tplId ->
                templates.createEventFromTemplate(tplId, draft)
            } ?: repository.createEvent(draft)
        }
        onSaved(id)
    }

    /**
     * Create a category from the inline "new category" affordance and select it
     * in the form. The new category shows up in [categories] via the reactive
     * query.
     */
    fun saveCategory(name: String, color: Long): Job = viewModelScope.launch {
        val id = repository.saveCategory(null, name, color)
        _form.update { it.copy(categoryId = id) }
    }

    private companion object {
        const val MIN_SEARCH_LENGTH = 2
        const val SEARCH_DELAY_MS = 350L
    }
}
