/*
 * Stores the app's settings in one Preferences DataStore and turns a stored snapshot into an
 * AppSettings value. Reads go through settings or current(), where toSettings fills every absent
 * or unrecognised entry from the AppSettings() defaults or a fixed literal, while a few standalone
 * values are read straight from the store with their own fallbacks. Single-value setters each run
 * their own edit through set; grouped values such as the notification window, passphrases,
 * birthday, WebDAV and sync status go through a single edit each. siteId and deviceId create an
 * identifier on first use and then keep returning the stored one. Keys holds the on-disk key names
 * shared by the read and write paths.
 */
package fr.quavivia.kairos.data.settings

import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.domain.WidgetColors
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Le fichier DataStore des réglages, un seul par processus. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** Persistence des préférences via DataStore (réactif, thread-safe). */
@Singleton
class SettingsRepository @Inject constructor(@ApplicationContext private val context: Context) {

    // ignoreUnknownKeys lets stored milestone JSON that has fields MilestoneSpec lacks still
    // decode instead of failing; in this class it is used only for the default milestones list.
    private val json = Json { ignoreUnknownKeys = true }

    // Created once when the repository is built, so every collector shares this same Flow over the
    // single process-wide store.
    val settings: Flow<AppSettings> = AppSettingsFlow(context.dataStore.data, this)

    // Suspends until the settings flow emits, then returns that one snapshot without staying
    // subscribed; use settings instead when later changes matter.
    suspend fun current(): AppSettings = settings.first()

    private inline fun <reified T : Enum<T>> Preferences.enum(key: Preferences.Key<String>, default: T): T =
        this[key]?.let { name -> enumValues<T>().firstOrNull { it.name == name } } ?: default

    // Each field is read as stored value ?: default, mostly from a fresh AppSettings() but
    // sometimes from a literal, for example backupReminderAt falls to 0L and the WebDAV folder to
    // "/kairos". Enum fields are stored by name and matched against values(), so a stored "FOO"
    // that no constant has, or a constant renamed since it was written, yields the default rather
    // than an error.
    internal fun Preferences.toSettings(): AppSettings {
        // A default instance is built on every conversion only to supply the fallback values
        // below.
        val d = AppSettings()
        // Milestones are stored as one JSON string; runCatching turns any decoding failure into
        // null, so corrupt or incompatible JSON silently gives the default list instead of
        // breaking the whole settings read.
        val milestones = this[Keys.DEFAULT_MILESTONES]?.let {
            runCatching { json.decodeFromString<List<MilestoneSpec>>(it) }.getOrNull()
        } ?: d.defaultMilestones
        // The follow-up cap below clamps only on read: a stored 240 is returned as 180, while a
        // stored 90 is returned unchanged.
        return AppSettings(
            themeMode = this[Keys.THEME]?.let { v -> ThemeMode.values().firstOrNull { it.name == v } }
                ?: d.themeMode,
            easterEggs = this[Keys.EASTER] ?: d.easterEggs,
            widgetColors = this[Keys.WIDGET_COLORS]?.let { v ->
                WidgetColors.values().firstOrNull { it.name == v }
            } ?: d.widgetColors,
            calmMode = this[Keys.CALM_MODE] ?: d.calmMode,
            moodIcon = this[Keys.MOOD_ICON] ?: d.moodIcon,
            moodIconChangedAt = this[Keys.MOOD_ICON_AT] ?: d.moodIconChangedAt,
            expertMode = this[Keys.EXPERT_MODE] ?: d.expertMode,
            shareDetails = this[Keys.SHARE_DETAILS] ?: d.shareDetails,
            backupReminderAt = this[Keys.BACKUP_REMINDER_AT] ?: 0L,
            betaOn = this[Keys.BETA_ON] ?: d.betaOn,
            betaCode = this[Keys.BETA_CODE] ?: d.betaCode,
            defaultReminderMinutes = this[Keys.DEFAULT_TIME] ?: d.defaultReminderMinutes,
            eveReminderMinutes = this[Keys.EVE_TIME] ?: d.eveReminderMinutes,
            dayOffsetMinutes = this[Keys.DAY_OFFSET] ?: d.dayOffsetMinutes,
            defaultMilestones = milestones,
            snoozeMinutes = this[Keys.SNOOZE] ?: d.snoozeMinutes,
            followUpEnabled = this[Keys.FOLLOW_UP_ENABLED] ?: d.followUpEnabled,
            // Relance plafonnée à 3 h.
            followUpMinutes = (this[Keys.FOLLOW_UP] ?: d.followUpMinutes).coerceAtMost(180),
            // Plage de notification, ou reprise de l'ancien silence de nuit.
            notificationWindow = notificationWindow(this),
            lateReminderStartMinutes = this[Keys.LATE_START] ?: d.lateReminderStartMinutes,
            notificationStyle = this[Keys.NOTIF_STYLE]?.let { v ->
                NotificationStyle.values().firstOrNull { it.name == v }
            } ?: d.notificationStyle,
            viewMode = this[Keys.VIEW_MODE]?.let { v ->
                MilestoneViewMode.values().firstOrNull { it.name == v }
            } ?: d.viewMode,
            logLevel = this[Keys.LOG_LEVEL] ?: d.logLevel,
            logLevelExpiresAt = this[Keys.LOG_EXPIRES] ?: d.logLevelExpiresAt,
            onboardingDone = this[Keys.ONBOARDING] ?: d.onboardingDone,
            deviceId = this[Keys.DEVICE_ID] ?: d.deviceId,
            // Nom mémorisé ; à défaut, le fabricant et le modèle du téléphone.
            deviceName = this[Keys.DEVICE_NAME] ?: defaultDeviceName(),
            webDav = WebDavSettings(
                address = this[Keys.DAV_ADDRESS] ?: "",
                useHttps = this[Keys.DAV_HTTPS] ?: true,
                username = this[Keys.DAV_USER] ?: "",
                encryptedPassword = this[Keys.DAV_PASSWORD] ?: "",
                folder = this[Keys.DAV_FOLDER] ?: "/kairos",
                pinnedCertSha256 = this[Keys.DAV_CERT] ?: ""
            ),
            backupRotation = this[Keys.ROTATION] ?: d.backupRotation,
            safTreeUri = this[Keys.SAF_URI] ?: "",
            autoBackup = this[Keys.AUTO_BACKUP] ?: d.autoBackup,
            encryptedPassphrase = this[Keys.PASSPHRASE] ?: "",
            encryptedPreviousPassphrase = this[Keys.PREVIOUS_PASSPHRASE] ?: "",
            weatherEnabled = this[Keys.WEATHER] ?: d.weatherEnabled,
            birthdayDay = this[Keys.BIRTHDAY_DAY] ?: 0,
            birthdayMonth = this[Keys.BIRTHDAY_MONTH] ?: 0,
            birthdayName = this[Keys.BIRTHDAY_NAME] ?: "",
            birthdayShownYear = this[Keys.BIRTHDAY_SHOWN] ?: 0,
            syncStatus = SyncStatus(
                state = this[Keys.SYNC_STATE]?.let { v ->
                    SyncState.values().firstOrNull { it.name == v }
                } ?: SyncState.NOT_CONFIGURED,
                lastSyncAt = this[Keys.SYNC_AT] ?: 0L,
                lastSyncDevice = this[Keys.SYNC_DEVICE] ?: "",
                message = this[Keys.SYNC_MESSAGE] ?: "",
                remoteEvents = this[Keys.SYNC_REMOTE_EVENTS] ?: -1,
                watchSince = this[Keys.SYNC_WATCH] ?: 0L
            )
        )
    }

    /** Lecture rétrocompatible : l'ancien réglage « veille » devient une plage de jour. */
    private fun notificationWindow(prefs: Preferences): NotificationWindow {
        // The newer pair wins only when both keys are present; with only one of them stored, the
        // legacy night-silence values are used instead.
        val start = prefs[Keys.WINDOW_START]
        val end = prefs[Keys.WINDOW_END]
        if (start != null && end != null) return NotificationWindow(start, end)
        // Any of the three legacy values may be null here, as the reads are passed on without
        // defaults.
        return NotificationWindow.fromNightSilence(
            prefs[Keys.QUIET_ENABLED],
            prefs[Keys.QUIET_START],
            prefs[Keys.QUIET_END]
        )
    }

    // Blank manufacturer or model parts are dropped before joining, so a blank model gives the
    // manufacturer alone, and with both blank the result is "Android". The name is recomputed on
    // each read until a device name is stored.
    private fun defaultDeviceName(): String {
        val pretty = listOf(Build.MANUFACTURER, Build.MODEL)
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")
        return pretty.ifBlank { "Android" }
    }

    // Every call is its own edit transaction, so two consecutive setters are not applied together;
    // values that must change as a unit are written by the dedicated single-edit methods below.
    private suspend fun <T> set(key: Preferences.Key<T>, value: T) {
        context.dataStore.edit { putPreference(it, key, value) }
    }

    // Enums are stored by their name and read back by matching that name, so renaming a constant
    // makes existing stored values fall back to the default.
    suspend fun setThemeMode(mode: ThemeMode) = set(Keys.THEME, mode.name)
    suspend fun setEasterEggs(enabled: Boolean) = set(Keys.EASTER, enabled)
    suspend fun setWidgetColors(value: WidgetColors) = set(Keys.WIDGET_COLORS, value.name)
    suspend fun setCalmMode(value: Boolean) = set(Keys.CALM_MODE, value)
    suspend fun setMoodIcon(value: Boolean) = set(Keys.MOOD_ICON, value)
    suspend fun setMoodIconChangedAt(value: Long) = set(Keys.MOOD_ICON_AT, value)
    suspend fun setExpertMode(value: Boolean) = set(Keys.EXPERT_MODE, value)
    suspend fun setShareDetails(value: Boolean) = set(Keys.SHARE_DETAILS, value)
    suspend fun setBackupReminderAt(value: Long) = set(Keys.BACKUP_REMINDER_AT, value)

    suspend fun setBetaOn(value: Boolean) = set(Keys.BETA_ON, value)
    // Goes through one edit with the preferences helper rather than the single-key set.
    suspend fun setBetaCode(code: String) {
        context.dataStore.edit { setBetaCode(it, code) }
    }

    /** Identifiant anonyme du site (16 caractères), créé au premier usage. */
    suspend fun siteId(): String {
        // A new candidate is made on every call, even when an id already exists; the UUID's dashes
        // are removed and the first 16 of its 32 hex characters are kept.
        val fresh = java.util.UUID.randomUUID().toString().replace("-", "").take(16)
        // Check and write in one edit: a stored id is never overwritten, so the first one wins.
        return context.dataStore.edit { it.setSiteIdIfBlank(fresh) }[Keys.SITE_ID] ?: fresh
    }

    // Read straight from the store rather than through AppSettings; an absent key reads as "".
    suspend fun updateNotifiedFor(): String = context.dataStore.data.first()[Keys.UPDATE_NOTIFIED] ?: ""

    suspend fun setUpdateNotifiedFor(lot: String) = set(Keys.UPDATE_NOTIFIED, lot)

    // Absent key reads as "", and the companion timestamp below as 0L.
    suspend fun updateWindowShownFor(): String = context.dataStore.data.first()[Keys.UPDATE_WINDOW_FOR] ?: ""

    suspend fun updateWindowShownAt(): Long = context.dataStore.data.first()[Keys.UPDATE_WINDOW_AT] ?: 0L

    // The lot and its time are written in one edit, so readers of the two getters above see them
    // from the same transaction.
    suspend fun setUpdateWindowShown(lot: String, at: Long) {
        context.dataStore.edit { setUpdateWindowShown(it, lot, at) }
    }

    suspend fun setDefaultReminderMinutes(value: Int) = set(Keys.DEFAULT_TIME, value)
    suspend fun setEveReminderMinutes(value: Int) = set(Keys.EVE_TIME, value)
    suspend fun setDayOffsetMinutes(value: Int) = set(Keys.DAY_OFFSET, value)

    // Encoded with the same Json instance that toSettings decodes with, so a list written here
    // reads back the same unless its JSON can no longer be decoded.
    suspend fun setDefaultMilestones(value: List<MilestoneSpec>) =
        set(Keys.DEFAULT_MILESTONES, json.encodeToString(value))

    suspend fun setSnoozeMinutes(value: Int) = set(Keys.SNOOZE, value)
    suspend fun setFollowUpEnabled(value: Boolean) = set(Keys.FOLLOW_UP_ENABLED, value)
    // Stored as given; values above 180 are kept on disk but toSettings reports them as 180.
    suspend fun setFollowUpMinutes(value: Int) = set(Keys.FOLLOW_UP, value)

    // Both bounds go through one edit; the reader uses the new pair only when both keys exist.
    suspend fun setNotificationWindow(start: Int, end: Int) {
        context.dataStore.edit { setNotificationWindow(it, start, end) }
    }
    suspend fun setLateReminderStart(value: Int) = set(Keys.LATE_START, value)
    suspend fun setNotificationStyle(value: NotificationStyle) = set(Keys.NOTIF_STYLE, value.name)
    suspend fun setViewMode(value: MilestoneViewMode) = set(Keys.VIEW_MODE, value.name)
    suspend fun setOnboardingDone(value: Boolean) = set(Keys.ONBOARDING, value)
    // Once stored, this name replaces the manufacturer and model default on every later read.
    suspend fun setDeviceName(value: String) = set(Keys.DEVICE_NAME, value)

    /** Numéro stable de l'appareil, créé au premier usage. */
    suspend fun deviceId(): String {
        // A blank id counts as absent and is replaced by a new random UUID, in the same edit.
        val fresh = java.util.UUID.randomUUID().toString()
        // Returns the value the store holds after the edit, not the local one.
        return context.dataStore.edit { setDeviceIdIfBlank(it, fresh) }[Keys.DEVICE_ID] ?: fresh
    }
    // Clamped on write only: 0 is stored as 1 and 250 as 100, while the read path applies no
    // clamp.
    suspend fun setBackupRotation(value: Int) = set(Keys.ROTATION, value.coerceIn(1, 100))
    suspend fun setSafTreeUri(value: String) = set(Keys.SAF_URI, value)
    suspend fun setAutoBackup(value: Boolean) = set(Keys.AUTO_BACKUP, value)
    suspend fun setWeatherEnabled(value: Boolean) = set(Keys.WEATHER, value)

    // Current and previous passphrases change in one edit, so a reader never sees one updated
    // without the other.
    suspend fun setPassphrases(encrypted: String, encryptedPrevious: String) {
        context.dataStore.edit { setPassphrases(it, encrypted, encryptedPrevious) }
    }

    // Day, month and name share one edit; when nothing is stored they read back as 0, 0 and "".
    suspend fun setBirthday(day: Int, month: Int, name: String) {
        context.dataStore.edit { setBirthday(it, day, month, name) }
    }

    suspend fun setBirthdayShown(year: Int) = set(Keys.BIRTHDAY_SHOWN, year)

    /**
     * Level and expiry are written in one edit; a raised level expires 24 h after [now], which
     * defaults to wall-clock milliseconds.
     */
    suspend fun setLogLevel(level: Int, now: Long = System.currentTimeMillis()) {
        context.dataStore.edit { setLogLevel(it, level, now) }
    }

    // The whole WebDavSettings value is written in one edit; on read, absent fields become "",
    // true for HTTPS and "/kairos" for the folder.
    suspend fun setWebDav(value: WebDavSettings) {
        context.dataStore.edit { setWebDav(it, value) }
    }

    /** Mémorise l'empreinte SHA-256 du certificat épinglé. */
    suspend fun setPinnedCertificate(sha256: String) = set(Keys.DAV_CERT, sha256)

    /** Dossier/fichier distant de la synchronisation. */
    suspend fun setWebDavFolder(folder: String) = set(Keys.DAV_FOLDER, folder.trim())

    /**
     * All status fields are written in one edit; the watch is armed once, not moved. When absent,
     * reading defaults state to NOT_CONFIGURED and remoteEvents to -1.
     */
    suspend fun setSyncStatus(status: SyncStatus) {
        context.dataStore.edit { setSyncStatus(it, status) }
    }

    /** Marque les données comme modifiées. */
    suspend fun markDataDirty(dirty: Boolean = true) = set(Keys.DATA_DIRTY, dirty)

    // Absent means not dirty; markDataDirty(false) clears the flag explicitly.
    suspend fun isDataDirty(): Boolean = context.dataStore.data.first()[Keys.DATA_DIRTY] ?: false

    /** Empreinte de la dernière sauvegarde. */
    suspend fun lastBackupHash(): String =
        context.dataStore.data.first()[Keys.LAST_BACKUP_HASH] ?: ""

    // Stored as given; an absent hash reads as "" through lastBackupHash.
    suspend fun setLastBackupHash(hash: String) = set(Keys.LAST_BACKUP_HASH, hash)

    /** Alias d'icône actuellement activé. */
    suspend fun iconAlias(): String = context.dataStore.data.first()[Keys.ICON_ALIAS] ?: ""

    // Stored as given; iconAlias reads an absent alias as "".
    suspend fun setIconAlias(alias: String) = set(Keys.ICON_ALIAS, alias)

    // The string passed to each key is the name on disk: renaming a val here is harmless, but
    // changing a string orphans values already stored under the old name, which then read as their
    // defaults. Each key's type has to stay the same between the writes and the reads.
    internal object Keys {
        val THEME = stringPreferencesKey("theme_mode")
        val EASTER = booleanPreferencesKey("easter_eggs")
        val WIDGET_COLORS = stringPreferencesKey("widget_colors")
        val CALM_MODE = booleanPreferencesKey("calm_mode")
        val MOOD_ICON = booleanPreferencesKey("mood_icon")
        val MOOD_ICON_AT = longPreferencesKey("mood_icon_changed_at")
        val EXPERT_MODE = booleanPreferencesKey("expert_mode")
        val SHARE_DETAILS = booleanPreferencesKey("share_details")
        val BETA_ON = booleanPreferencesKey("beta_on")
        val BETA_CODE = stringPreferencesKey("beta_code")
        // Holds the 16-character id from siteId; no getter here returns it without going through
        // that create-on-first-use edit.
        val SITE_ID = stringPreferencesKey("site_id")
        val UPDATE_NOTIFIED = stringPreferencesKey("update_notified")
        val UPDATE_WINDOW_FOR = stringPreferencesKey("update_window_for")
        val UPDATE_WINDOW_AT = longPreferencesKey("update_window_at")
        val DEFAULT_TIME = intPreferencesKey("default_reminder_minutes")
        val EVE_TIME = intPreferencesKey("eve_reminder_minutes")
        val DAY_OFFSET = intPreferencesKey("day_offset_minutes")
        val DEFAULT_MILESTONES = stringPreferencesKey("default_milestones")
        val SNOOZE = intPreferencesKey("snooze_minutes")
        val FOLLOW_UP_ENABLED = booleanPreferencesKey("follow_up_enabled")
        val FOLLOW_UP = intPreferencesKey("follow_up_minutes")
        // This and the next two keys are read only in notificationWindow, as the fallback when the
        // newer window pair is incomplete.
        val QUIET_ENABLED = booleanPreferencesKey("quiet_enabled")
        val QUIET_START = intPreferencesKey("quiet_start")
        val QUIET_END = intPreferencesKey("quiet_end")
        // Used by notificationWindow only when both this key and WINDOW_END are set.
        val WINDOW_START = intPreferencesKey("notification_window_start")
        val WINDOW_END = intPreferencesKey("notification_window_end")
        val LATE_START = intPreferencesKey("late_reminder_start")
        val NOTIF_STYLE = stringPreferencesKey("notification_style")
        val VIEW_MODE = stringPreferencesKey("view_mode")
        val LOG_LEVEL = intPreferencesKey("log_level")
        val LOG_EXPIRES = longPreferencesKey("log_level_expires")
        val ONBOARDING = booleanPreferencesKey("onboarding_done")
        // Read both by toSettings and by deviceId, which fills it when blank.
        val DEVICE_ID = stringPreferencesKey("device_id")
        val DEVICE_NAME = stringPreferencesKey("device_name")
        val DAV_ADDRESS = stringPreferencesKey("dav_address")
        val DAV_HTTPS = booleanPreferencesKey("dav_https")
        val DAV_USER = stringPreferencesKey("dav_user")
        val DAV_PASSWORD = stringPreferencesKey("dav_password_enc")
        val DAV_FOLDER = stringPreferencesKey("dav_folder")
        val DAV_CERT = stringPreferencesKey("dav_cert_sha256")
        val ROTATION = intPreferencesKey("backup_rotation")
        val SAF_URI = stringPreferencesKey("saf_tree_uri")
        val AUTO_BACKUP = booleanPreferencesKey("auto_backup")
        val PASSPHRASE = stringPreferencesKey("backup_passphrase_enc")
        val PREVIOUS_PASSPHRASE = stringPreferencesKey("backup_previous_passphrase_enc")
        val WEATHER = booleanPreferencesKey("weather_enabled")
        val BIRTHDAY_DAY = intPreferencesKey("birthday_day")
        val BIRTHDAY_MONTH = intPreferencesKey("birthday_month")
        val BIRTHDAY_NAME = stringPreferencesKey("birthday_name")
        val BIRTHDAY_SHOWN = intPreferencesKey("birthday_shown_year")
        val SYNC_STATE = stringPreferencesKey("sync_state")
        val SYNC_AT = longPreferencesKey("sync_at")
        val SYNC_DEVICE = stringPreferencesKey("sync_device")
        val SYNC_MESSAGE = stringPreferencesKey("sync_message")
        // Absent reads as -1 rather than 0 in toSettings.
        val SYNC_REMOTE_EVENTS = intPreferencesKey("sync_remote_events")
        val SYNC_WATCH = longPreferencesKey("sync_watch_since")
        // Rappel de sauvegarde, conservé après redémarrage.
        val BACKUP_REMINDER_AT = longPreferencesKey("backup_reminder_at")
        // Read only through isDataDirty, not through AppSettings.
        val DATA_DIRTY = booleanPreferencesKey("data_dirty")
        val LAST_BACKUP_HASH = stringPreferencesKey("last_backup_hash")
        val ICON_ALIAS = stringPreferencesKey("icon_alias")
    }
}
