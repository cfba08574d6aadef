/*
 * Exposes settings and templates to onboarding as state flows, and writes the theme and completion
 * choices back through the settings repository in viewModelScope coroutines.
 */
package fr.quavivia.kairos.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.settings.ThemeMode

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    templates: TemplateRepository,
) : ViewModel() {

    /**
     * Started eagerly, so collection begins at construction and the flow holds the AppSettings()
     * defaults until the repository first emits.
     */
    val settings: StateFlow<AppSettings> = settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    /**
     * Starts as an empty list, so an empty value may only mean the first emission has not arrived
     * yet.
     */
    val templates: StateFlow<List<TemplateEntity>> = templates.observeTemplates()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Returns the launched Job so a caller can wait for the write; it is cancelled with the view
     * model.
     */
    fun setTheme(mode: ThemeMode): Job = viewModelScope.launch {
        settingsRepository.setThemeMode(mode)
    }

    /** Marque l'onboarding comme terminé. */
    fun finish(): Job = viewModelScope.launch {
        settingsRepository.setOnboardingDone(true)
    }
}
