/*
 * Reads and applies the per-app language, and holds the state and actions of the settings screens.
 * The view model turns repository, category, update and log sources into StateFlows and keeps its
 * own flows for the beta-code check and the log search text. Each setter launches a coroutine in
 * viewModelScope. Most saves go through launchSave, while reminder-timing saves go through
 * launchReminder, which then announces a SETTINGS change on the tracker. Icon changes, log
 * filtering and log export are handed to small block classes that reach back into the view model's
 * internal context, logDao, launcherIcons, tracker and levelCode.
 */
package fr.quavivia.kairos.ui.settings

import android.app.LocaleManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.LocaleManagerCompat
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.LogDao
import fr.quavivia.kairos.data.db.LogEntryEntity
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.data.settings.NotificationStyle
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.settings.ThemeMode
import fr.quavivia.kairos.data.update.AppUpdater
import fr.quavivia.kairos.data.update.CodeResult
import fr.quavivia.kairos.data.update.UpdateUi
import fr.quavivia.kairos.domain.IconTrigger
import fr.quavivia.kairos.domain.WidgetColors
import fr.quavivia.kairos.launcher.LauncherIcons
import fr.quavivia.kairos.widget.KairosWidget
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/** Langue courante d'après les locales d'application ; SYSTEM par défaut. */
fun currentAppLanguage(context: Context): AppLanguage {
    // The tags come back as one comma-separated string, and an empty list gives an empty string,
    // which matches no entry and so falls back to SYSTEM.
    val tags = LocaleManagerCompat.getApplicationLocales(context).toLanguageTags()
    // Entries with an empty tag are skipped because every string starts with an empty prefix. The
    // first entry in declaration order whose tag prefixes the whole string wins, so only the
    // leading locale decides, for example "fr" matches "fr-FR,en".
    return AppLanguage.entries.firstOrNull { it.tag.isNotEmpty() && tags.startsWith(it.tag) }
        ?: AppLanguage.SYSTEM
}

fun applyAppLanguage(context: Context, language: AppLanguage) {
    // SYSTEM becomes an empty locale list, which hands the choice back to the system language.
    val locales = if (language == AppLanguage.SYSTEM) LocaleListCompat.getEmptyLocaleList()
        else LocaleListCompat.forLanguageTags(language.tag)
    // AppCompatDelegate finds the framework's LocaleManager only through an AppCompat activity,
    // which this app has none of: from API 33 the framework is told directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The compat list is rebuilt as a framework LocaleList from its tag string. If the service
        // is missing, nothing is set and the language stays as it was.
        context.getSystemService(LocaleManager::class.java)?.applicationLocales = LocaleList.forLanguageTags(locales.toLanguageTags())
    } else {
        AppCompatDelegate.setApplicationLocales(locales)
    }
}

/**
 * State and actions for the settings screen and its sub-pages.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val settingsRepository: SettingsRepository,
    private val events: EventRepository,
    internal val tracker: ChangeTracker,
    internal val logDao: LogDao,
    private val logger: AppLogger,
    private val updater: AppUpdater,
    internal val launcherIcons: LauncherIcons,
) : ViewModel() {

    /** Update state from [AppUpdater]. */
    val update: StateFlow<UpdateUi> = updater.ui

    /** Outcome of the last beta-code attempt. */
    private val _codeResult = MutableStateFlow<CodeResult?>(null)
    val codeResult: StateFlow<CodeResult?> = _codeResult.asStateFlow()

    /** True while a code check is in flight. */
    private val _checkingCode = MutableStateFlow(false)
    val checkingCode: StateFlow<Boolean> = _checkingCode.asStateFlow()

    /**
     * The flow holds AppSettings() defaults until the repository emits. The upstream stays
     * collected for 5 seconds after the last subscriber leaves, so a quick configuration change
     * does not restart it.
     */
    val settings: StateFlow<AppSettings> = settingsRepository.settings.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), AppSettings(),
    )
    /**
     * The flow starts as an empty list and is shared on the same 5-second rule as settings.
     */
    val categories: StateFlow<List<CategoryEntity>> = events.observeCategories().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList(),
    )

    /** The installed lot's number. */
    fun getInstalledLot(): String = updater.installedLot

    /**
     * A manual check, as opposed to the automatic one that setBetaOn starts.
     */
    fun checkUpdate() = updater.check(auto = false)

    fun downloadUpdate() = updater.download()

    fun installUpdate() = updater.install()

    fun showUpdateNews() = updater.showNews(byTyping = true)

    /** Checks the typed code; the outcome lands in [codeResult]. */
    fun submitBetaCode(code: String) = viewModelScope.launch {
        // The old result is cleared before the call, so while checkingCode is true the screen
        // never shows the outcome of an earlier code.
        _checkingCode.value = true
        _codeResult.value = null
        _codeResult.value = updater.tryCode(code)
        _checkingCode.value = false
    }

    fun removeBetaCode() = viewModelScope.launch {
        // Saving an empty code, clearing the shown result and telling the updater that beta is off
        // happen in that order within one coroutine.
        settingsRepository.setBetaCode("")
        _codeResult.value = null
        updater.betaTurnedOff()
    }

    /** The language in force. */
    fun currentLanguage(): AppLanguage = currentAppLanguage(context)

    /** Applies the chosen language. */
    fun setLanguage(language: AppLanguage) = applyAppLanguage(context, language)

    fun setTheme(mode: ThemeMode) = launchSave { settingsRepository.setThemeMode(mode) }

    fun setEasterEggs(enabled: Boolean) = launchSave {
        settingsRepository.setEasterEggs(enabled)
    }

    fun setCalmMode(enabled: Boolean) = launchSave {
        settingsRepository.setCalmMode(enabled)
    }

    fun setMoodIcon(enabled: Boolean) = launchSave {
        settingsRepository.setMoodIcon(enabled)
        logger.info("Icon", "Mood icon trial ${if (enabled) "on" else "off"}")
        // Only switching off reapplies an icon, through the SETTING_OFF trigger. Switching on just
        // saves the flag and logs it.
        if (!enabled) launcherIcons.apply(IconTrigger.SETTING_OFF)
    }

    /** Changes the icon right away and reports what was picked through [onResult]. */
    fun changeIconNow(onResult: (String?) -> Unit) {
        // The block calls changeNow on launcherIcons and hands its result to onResult from this
        // coroutine.
        viewModelScope.launch { ChangeIconNowBlock(onResult, this@SettingsViewModel).run() }
    }

    /** Goes back to the default icon and reports it through [onResult]. */
    fun resetIcon(onResult: (String?) -> Unit) {
        // resetToUsual returns the log line that tells what was done.
        viewModelScope.launch { ResetIconBlock(onResult, this@SettingsViewModel).run() }
    }

    fun setExpertMode(enabled: Boolean) = launchSave {
        settingsRepository.setExpertMode(enabled)
    }

    fun setShareDetails(enabled: Boolean) = launchSave {
        settingsRepository.setShareDetails(enabled)
    }

    /** The beta switch: saves the flag, logs it, and reacts — check for a
     *  newer build when turned on, drop the offer when turned off. */
    fun setBetaOn(enabled: Boolean) = launchSave {
        settingsRepository.setBetaOn(enabled)
        logger.info("Update", "Beta versions ${if (enabled) "on" else "off"}")
        // Turning the switch on starts an automatic update check, and turning it off tells the
        // updater to drop the beta offer.
        if (enabled) updater.check(auto = true) else updater.betaTurnedOff()
    }

    fun setWidgetColors(value: WidgetColors) = launchSave {
        settingsRepository.setWidgetColors(value)
        // The widget is refreshed only after the colours are saved, so it redraws with the new
        // value.
        KairosWidget.refresh(context)
    }

    fun setDeviceName(name: String) = launchSave {
        // Leading and trailing whitespace is removed before the name is stored.
        settingsRepository.setDeviceName(name.trim())
    }

    fun setBirthday(day: Int, month: Int, name: String) = launchSave {
        settingsRepository.setBirthday(day, month, name)
    }

    fun setWeather(enabled: Boolean) = launchSave {
        settingsRepository.setWeatherEnabled(enabled)
    }

    /** Reminder-timing saves re-plan every pending reminder. */
    private fun launchReminder(block: suspend () -> Unit) = viewModelScope.launch {
        // KairosApp re-plans the reminders on SETTINGS.
        LaunchReminderBlock(block, this@SettingsViewModel).run()
    }

    /**
     * A plain save: unlike launchReminder, it announces no SETTINGS change afterwards.
     */
    private fun launchSave(block: suspend () -> Unit) = viewModelScope.launch { LaunchSaveBlock(block).run() }

    /**
     * Every timing setter from here to setNotificationStyle goes through launchReminder, so each
     * save is followed by a SETTINGS notification.
     */
    fun setDefaultTime(minutes: Int) =
        launchReminder { settingsRepository.setDefaultReminderMinutes(minutes) }

    fun setEveTime(minutes: Int) =
        launchReminder { settingsRepository.setEveReminderMinutes(minutes) }

    fun setDayOffset(minutes: Int) =
        launchReminder { settingsRepository.setDayOffsetMinutes(minutes) }

    fun setSnooze(minutes: Int) =
        launchReminder { settingsRepository.setSnoozeMinutes(minutes) }

    fun setFollowUpEnabled(enabled: Boolean) =
        launchReminder { settingsRepository.setFollowUpEnabled(enabled) }

    fun setFollowUp(minutes: Int) =
        launchReminder { settingsRepository.setFollowUpMinutes(minutes) }

    /**
     * Start and end are stored in one call rather than as two separate saves.
     */
    fun setNotificationWindow(start: Int, end: Int) =
        launchReminder { settingsRepository.setNotificationWindow(start, end) }

    fun setLateStart(minutes: Int) =
        launchReminder { settingsRepository.setLateReminderStart(minutes) }

    fun setNotificationStyle(style: NotificationStyle) =
        launchReminder { settingsRepository.setNotificationStyle(style) }

    fun saveDefaultMilestone(index: Int?, spec: MilestoneSpec) = launchSave {
        // The list is copied from settings.value, which holds the defaults until the flow has a
        // subscriber and has emitted.
        val list = settings.value.defaultMilestones.toMutableList()
        // A null index appends, so three items plus spec become four. Any other index replaces
        // that position, and an index outside 0 until size makes the set throw.
        if (index == null) list += spec else list[index] = spec
        settingsRepository.setDefaultMilestones(list)
    }

    fun deleteDefaultMilestone(index: Int) = launchSave {
        // Only the given position is dropped, and an index out of range changes nothing. For
        // example, deleting index 5 from three items saves the same three.
        val list = settings.value.defaultMilestones.filterIndexed { i, _ -> i != index }
        settingsRepository.setDefaultMilestones(list)
    }

    fun resetDefaultMilestones() = launchSave {
        // The stored list is replaced as a whole by the built-in defaults from AppSettings.
        settingsRepository.setDefaultMilestones(AppSettings.DEFAULT_MILESTONES)
    }

    fun saveCategory(id: String?, name: String, color: Long) = viewModelScope.launch {
        events.saveCategory(id = id, name = name, color = color)
    }

    fun deleteCategory(id: String) = viewModelScope.launch {
        events.deleteCategory(id)
    }

    /**
     * Storing false marks onboarding as not done again.
     */
    fun restartOnboarding() = launchSave { settingsRepository.setOnboardingDone(false) }

    // --- Log ---------------------------------------------------------------

    /** The search text of the log filter. */
    private val _logQuery = MutableStateFlow("")
    val logQuery: StateFlow<String> = _logQuery.asStateFlow()

    /** The entries of the log page, narrowed by the search text. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val logEntries: StateFlow<List<LogEntryEntity>> = _logQuery.transformLatest {
        // transformLatest cancels the previous DAO observation on each new query. Typing "err" and
        // then "error" leaves only the "error" flow running.
        LogFlowTransform(this@SettingsViewModel).run(this, it)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun setLogQuery(query: String) {
        _logQuery.value = query
    }

    fun setLogLevel(level: Int) = viewModelScope.launch {
        settingsRepository.setLogLevel(level)
        // The log line records the level as the raw number that was passed in.
        logger.info("Journal", "Log level set to $level")
    }

    fun clearLog() = viewModelScope.launch { logDao.clear() }

    /** Writes the whole log to the chosen file — the full text, not only
     *  what the filter shows; success or failure is handed to [onDone]. */
    fun exportLog(uri: Uri, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        // The export itself runs on the IO dispatcher inside the block, and onDone is called from
        // this launched coroutine once it ends.
        ExportLogBlock(onDone, this@SettingsViewModel, uri).run()
    }

    /**
     * Maps 1, 2 and 3 to E, W and I. Any other value, such as 0 or 4, becomes V.
     */
    internal fun levelCode(level: Int): String = when (level) {
        1 -> "E"
        2 -> "W"
        3 -> "I"
        else -> "V"
    }
}
