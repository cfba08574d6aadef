package fr.quavivia.kairos.ui.templates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel of the template list. The "create a template" action does two things: it writes a new
 * template and then passes its id back so the screen can navigate to the editor.
 */
@HiltViewModel
class TemplatesViewModel @Inject constructor(
    private val templates: TemplateRepository,
    private val settings: SettingsRepository,
) : ViewModel() {

    /**
     * Null until the first emission, which tells loading apart from an empty list. The 5 s grace
     * period keeps the query alive across a brief resubscription such as a rotation.
     */
    val list: StateFlow<List<TemplateEntity>?> = templates.observeTemplates().stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = null,
    )

    /** Create a new empty template, seeded with the default milestones, then give its id. */
    fun create(name: String, onCreated: (String) -> Unit) = viewModelScope.launch {
        val defaultMilestones = settings.current().defaultMilestones
        // The callback runs only after the write returns. If the scope is cancelled first, it
        // never runs.
        onCreated(templates.createTemplate(name, "", defaultMilestones))
    }

    fun delete(id: String) = viewModelScope.launch { templates.deleteTemplate(id) }
}
