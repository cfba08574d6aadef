package fr.quavivia.kairos.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.sync.ImportReport
import fr.quavivia.kairos.data.sync.SyncManager
import fr.quavivia.kairos.data.update.AppUpdater
import fr.quavivia.kairos.data.update.UpdateUi
import fr.quavivia.kairos.domain.Birthday
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.domain.SeasonCalendar
import fr.quavivia.kairos.ui.util.minuteTicker
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val events: EventRepository,
    private val sync: SyncManager,
    private val updater: AppUpdater,
) : ViewModel() {

    val update: StateFlow<UpdateUi> = updater.ui

    /** Aperçu manuel d'une saison, null = suit la réalité. */
    private val previewSeason = MutableStateFlow<Season?>(null)

    /** Action demandée au lancement, remise à null une fois consommée. */
    private val _launchAction = MutableStateFlow<LaunchAction?>(null)
    val launchAction: StateFlow<LaunchAction?> = _launchAction.asStateFlow()

    // `distinctUntilChanged` n'émet qu'au changement de jour, pas à chaque tick.
    private val today = minuteTicker().map { LocalDate.now() }.distinctUntilChanged()

    /**
     * An explicit preview always wins; otherwise the season follows the date only when easterEggs
     * is on, and Season.BASE is used when it is off. The result is recomputed at each day change.
     */
    val state: StateFlow<RootState> = combine(settingsRepository.settings, today, previewSeason) { settings, date, preview ->
        val season = preview ?: if (settings.easterEggs) SeasonCalendar.seasonFor(date) else Season.BASE
        RootState(
            loaded = true,
            settings = settings,
            season = season,
            birthdayGiftDue = Birthday.isGiftDue(
                settings.birthdayDay, settings.birthdayMonth, settings.birthdayShownYear,
                settings.easterEggs, date,
            ),
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, RootState())

    /** Au retour au premier plan : vérifie les mises à jour une fois l'onboarding terminé. */
    fun onResume() {
        val current = state.value
        // Only combined emissions set loaded to true, so the stateIn initial RootState() never
        // triggers an update check.
        if (current.loaded && current.settings.onboardingDone) updater.checkOnResume()
    }

    /** Ouverture / fermeture des nouveautés de version. */
    fun showUpdateNews(show: Boolean) = updater.showNews(show)

    /** Lance le téléchargement de la mise à jour. */
    fun downloadUpdate() = updater.download()

    fun previewSeason(season: Season?) {
        // Setting null drops back to the computed season.
        previewSeason.value = season
    }

    /** Cadeau d'anniversaire ouvert : enregistre l'année courante. */
    fun birthdayGiftOpened() =
        viewModelScope.launch { settingsRepository.setBirthdayShown(LocalDate.now().year) }

    fun onLaunchAction(action: LaunchAction?) {
        _launchAction.value = action
    }

    fun consumeLaunchAction() {
        // A StateFlow replays its last value to every new collector, so clearing it keeps the
        // action from running again.
        _launchAction.value = null
    }

    /** Importe un fichier et rend le rapport via [onDone]. */
    fun importFile(uri: Uri, onDone: (ImportReport) -> Unit) = viewModelScope.launch {
        // onDone runs on the viewModelScope dispatcher, and never runs if the scope is cancelled
        // first.
        onDone(sync.importFrom(uri, false))
    }

    /**
     * Rend l'id du premier événement actif à venir, à défaut celui du dernier événement actif.
     * Si aucun événement, rend null.
     */
    fun resolveNextEvent(onResult: (String?) -> Unit) = viewModelScope.launch {
        val now = System.currentTimeMillis()
        val active = events.getActiveEvents()
        // le plus proche avec dateTime > now = prochain à venir
        val upcoming = active.filter { it.dateTime > now }.minByOrNull { it.dateTime }
        if (upcoming != null) {
            onResult(upcoming.id)
            return@launch
        }
        // à défaut : le dernier événement
        val latest = active.maxByOrNull { it.dateTime }
        onResult(latest?.id)
    }
}
