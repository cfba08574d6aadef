package fr.quavivia.kairos.data.settings

import android.content.Context
import android.os.Build
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.domain.WidgetColors
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Persistence des préférences via DataStore (réactif, thread-safe). */
@Singleton
class SettingsRepository @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Unknown fields in stored milestone JSON are skipped, so entries with extra fields still
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Every DataStore emission becomes a complete snapshot. Any missing key takes its default from
     * AppSettings() or from the literal given in toSettings.
     */
    val settings: Flow<AppSettings> = context.dataStore.data.map { prefs -> prefs.toSettings() }

    /**
     * Takes only the current snapshot and does not observe later changes.
     */
    suspend fun current(): AppSettings = settings.first()

    private inline fun <reified T : Enum<T>> Preferences.enum(key: Preferences.Key<String>, default: T): T =
        this[key]?.let { name -> enumValues<T>().firstOrNull { it.name == name } } ?: default

    internal fun Preferences.toSettings(): AppSettings {
        val d = AppSettings()
        val milestones = this[Keys.DEFAULT_MILESTONES]?.let {
            // A stored milestone list that fails to decode is treated like a missing one, so the
            // defaults come back instead of the whole settings read failing.
            runCatching { json.decodeFromString<List<MilestoneSpec>>(it) }.getOrNull()
        } ?: d.defaultMilestones
        // Enum settings are stored by name. An unknown or renamed name falls back to the default
        // instead of throwing.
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
                https = this[Keys.DAV_HTTPS] ?: true,
                user = this[Keys.DAV_USER] ?: "",
                password = this[Keys.DAV_PASSWORD] ?: "",
                folder = this[Keys.DAV_FOLDER] ?: "/kairos",
                cert = this[Keys.DAV_CERT] ?: ""
            ),
            backupRotation = this[Keys.ROTATION] ?: d.backupRotation,
            safTreeUri = this[Keys.SAF_URI] ?: "",
            autoBackup = this[Keys.AUTO_BACKUP] ?: d.autoBackup,
            backupPassphrase = this[Keys.PASSPHRASE] ?: "",
            previousPassphrase = this[Keys.PREVIOUS_PASSPHRASE] ?: "",
            weatherEnabled = this[Keys.WEATHER] ?: d.weatherEnabled,
            birthdayDay = this[Keys.BIRTHDAY_DAY] ?: 0,
            birthdayMonth = this[Keys.BIRTHDAY_MONTH] ?: 0,
            birthdayName = this[Keys.BIRTHDAY_NAME] ?: "",
            birthdayShownYear = this[Keys.BIRTHDAY_SHOWN] ?: 0,
            syncStatus = SyncStatus(
                state = this[Keys.SYNC_STATE]?.let { v ->
                    SyncState.values().firstOrNull { it.name == v }
                } ?: SyncState.NOT_CONFIGURED,
                at = this[Keys.SYNC_AT] ?: 0L,
                device = this[Keys.SYNC_DEVICE] ?: "",
                message = this[Keys.SYNC_MESSAGE] ?: "",
                remoteEvents = this[Keys.SYNC_REMOTE_EVENTS] ?: -1,
                watchSince = this[Keys.SYNC_WATCH] ?: 0L
            )
        )
    }

    /** Lecture rétrocompatible : l'ancien réglage « veille » devient une plage de jour. */
    private fun notificationWindow(prefs: Preferences): NotificationWindow {
        val start = prefs[Keys.WINDOW_START]
        val end = prefs[Keys.WINDOW_END]
        // The stored window is used only when both bounds exist. If only one bound is stored, it
        // is ignored and the legacy night-silence keys are read instead.
        if (start != null && end != null) return NotificationWindow(start, end)
        return NotificationWindow.fromNightSilence(
            prefs[Keys.QUIET_ENABLED],
            prefs[Keys.QUIET_START],
            prefs[Keys.QUIET_END]
        )
    }

    private fun defaultDeviceName(): String {
        // Blank parts are dropped so no stray space is left. For example, a blank manufacturer
        // with model "X1" gives "X1".
        val pretty = listOf(Build.MANUFACTURER, Build.MODEL)
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")
        // When both parts are blank, the fixed name "Android" is used.
        return pretty.ifBlank { "Android" }
    }

    /**
     * Each call is its own edit transaction. Settings that must change together use a single edit
     * block instead, so a reader never sees half of a pair.
     */
    private suspend fun <T> set(key: Preferences.Key<T>, value: T) {
        context.dataStore.edit { it[key] = value }
    }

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
    suspend fun setBetaCode(code: String) {
        context.dataStore.edit { it[Keys.BETA_CODE] = code }
    }

    /** Identifiant anonyme du site (16 caractères), créé au premier usage. */
    suspend fun siteId(): String {
        val existing = context.dataStore.data.first()[Keys.SITE_ID]
        // Any stored value whose length is not 16 is regenerated and overwritten.
        if (existing != null && existing.length == 16) return existing
        // A random UUID has 32 hex digits once the dashes are removed, and only the first 16 are
        // kept.
        val fresh = java.util.UUID.randomUUID().toString().replace("-", "").take(16)
        set(Keys.SITE_ID, fresh)
        // Returns what the store holds after the write, so a value written by another caller in
        // between wins. The freshly generated id is returned only if the read finds nothing.
        return context.dataStore.data.first()[Keys.SITE_ID] ?: fresh
    }

    /**
     * An empty string means no lot has been recorded yet.
     */
    suspend fun updateNotifiedFor(): String = context.dataStore.data.first()[Keys.UPDATE_NOTIFIED] ?: ""

    suspend fun setUpdateNotifiedFor(lot: String) = set(Keys.UPDATE_NOTIFIED, lot)

    suspend fun updateWindowShownFor(): String = context.dataStore.data.first()[Keys.UPDATE_WINDOW_FOR] ?: ""

    suspend fun updateWindowShownAt(): Long = context.dataStore.data.first()[Keys.UPDATE_WINDOW_AT] ?: 0L

    /**
     * The lot and its timestamp are written in one edit so they always describe the same display.
     */
    suspend fun setUpdateWindowShown(lot: String, at: Long) {
        context.dataStore.edit {
            it[Keys.UPDATE_WINDOW_FOR] = lot
            it[Keys.UPDATE_WINDOW_AT] = at
        }
    }

    suspend fun setDefaultReminderMinutes(value: Int) = set(Keys.DEFAULT_TIME, value)
    suspend fun setEveReminderMinutes(value: Int) = set(Keys.EVE_TIME, value)
    suspend fun setDayOffsetMinutes(value: Int) = set(Keys.DAY_OFFSET, value)

    suspend fun setDefaultMilestones(value: List<MilestoneSpec>) =
        set(Keys.DEFAULT_MILESTONES, json.encodeToString(value))

    suspend fun setSnoozeMinutes(value: Int) = set(Keys.SNOOZE, value)
    suspend fun setFollowUpEnabled(value: Boolean) = set(Keys.FOLLOW_UP_ENABLED, value)
    suspend fun setFollowUpMinutes(value: Int) = set(Keys.FOLLOW_UP, value)

    /**
     * Both bounds are written in one edit, because reading uses the window only when both are
     * present.
     */
    suspend fun setNotificationWindow(start: Int, end: Int) {
        context.dataStore.edit {
            it[Keys.WINDOW_START] = start
            it[Keys.WINDOW_END] = end
        }
    }
    suspend fun setLateReminderStart(value: Int) = set(Keys.LATE_START, value)
    suspend fun setNotificationStyle(value: NotificationStyle) = set(Keys.NOTIF_STYLE, value.name)
    suspend fun setViewMode(value: MilestoneViewMode) = set(Keys.VIEW_MODE, value.name)
    suspend fun setOnboardingDone(value: Boolean) = set(Keys.ONBOARDING, value)
    suspend fun setDeviceName(value: String) = set(Keys.DEVICE_NAME, value)

    /** Numéro stable de l'appareil, créé au premier usage. */
    suspend fun deviceId(): String {
        // A blank id counts as absent and is replaced by a new random UUID.
        val existing = current().deviceId
        if (existing.isNotBlank()) return existing
        val fresh = java.util.UUID.randomUUID().toString()
        set(Keys.DEVICE_ID, fresh)
        // Returns the value read back from the store after the write, not the local one.
        return current().deviceId
    }
    /**
     * The rotation count is clamped to 1..100 on write. For example, 0 is stored as 1 and 250 as
     * 100.
     */
    suspend fun setBackupRotation(value: Int) = set(Keys.ROTATION, value.coerceIn(1, 100))
    suspend fun setSafTreeUri(value: String) = set(Keys.SAF_URI, value)
    suspend fun setAutoBackup(value: Boolean) = set(Keys.AUTO_BACKUP, value)
    suspend fun setWeatherEnabled(value: Boolean) = set(Keys.WEATHER, value)

    /**
     * Both values change in one transaction so the current and previous entries stay consistent.
     * They are stored exactly as given.
     */
    suspend fun setPassphrases(encrypted: String, encryptedPrevious: String) {
        context.dataStore.edit {
            it[Keys.PASSPHRASE] = encrypted
            it[Keys.PREVIOUS_PASSPHRASE] = encryptedPrevious
        }
    }

    /**
     * Day, month and name are written together. When absent, reading gives 0, 0 and an empty name.
     */
    suspend fun setBirthday(day: Int, month: Int, name: String) {
        context.dataStore.edit {
            it[Keys.BIRTHDAY_DAY] = day
            it[Keys.BIRTHDAY_MONTH] = month
            it[Keys.BIRTHDAY_NAME] = name
        }
    }

    suspend fun setBirthdayShown(year: Int) = set(Keys.BIRTHDAY_SHOWN, year)

    /**
     * Level and timestamp are written in one edit. The timestamp defaults to wall-clock
     * milliseconds.
     */
    suspend fun setLogLevel(level: Int, now: Long = System.currentTimeMillis()) {
        context.dataStore.edit {
            it[Keys.LOG_LEVEL] = level
            it[Keys.LOG_EXPIRES] = now
        }
    }

    /**
     * Replaces all six WebDAV fields at once. setPinnedCertificate and setWebDavFolder each change
     * a single field.
     */
    suspend fun setWebDav(value: WebDavSettings) {
        context.dataStore.edit {
            it[Keys.DAV_ADDRESS] = value.address
            it[Keys.DAV_HTTPS] = value.https
            it[Keys.DAV_USER] = value.user
            it[Keys.DAV_PASSWORD] = value.password
            it[Keys.DAV_FOLDER] = value.folder
            it[Keys.DAV_CERT] = value.cert
        }
    }

    /** Mémorise l'empreinte SHA-256 du certificat épinglé. */
    suspend fun setPinnedCertificate(sha256: String) = set(Keys.DAV_CERT, sha256)

    /** Dossier/fichier distant de la synchronisation. */
    suspend fun setWebDavFolder(folder: String) = set(Keys.DAV_FOLDER, folder.trim())

    /**
     * All status fields are written in one edit. When absent, reading defaults state to
     * NOT_CONFIGURED and remoteEvents to -1.
     */
    suspend fun setSyncStatus(status: SyncStatus) {
        context.dataStore.edit {
            it[Keys.SYNC_STATE] = status.state.name
            it[Keys.SYNC_AT] = status.at
            it[Keys.SYNC_DEVICE] = status.device
            it[Keys.SYNC_MESSAGE] = status.message
            it[Keys.SYNC_REMOTE_EVENTS] = status.remoteEvents
            it[Keys.SYNC_WATCH] = status.watchSince
        }
    }

    /** Marque les données comme modifiées. */
    suspend fun markDataDirty(dirty: Boolean = true) = set(Keys.DATA_DIRTY, dirty)

    /**
     * A missing flag reads as false.
     */
    suspend fun isDataDirty(): Boolean = context.dataStore.data.first()[Keys.DATA_DIRTY] ?: false

    /** Empreinte de la dernière sauvegarde. */
    suspend fun lastBackupHash(): String =
        context.dataStore.data.first()[Keys.LAST_BACKUP_HASH] ?: ""

    suspend fun setLastBackupHash(hash: String) = set(Keys.LAST_BACKUP_HASH, hash)

    /** Alias d'icône actuellement activé. */
    suspend fun iconAlias(): String = context.dataStore.data.first()[Keys.ICON_ALIAS] ?: ""

    suspend fun setIconAlias(alias: String) = set(Keys.ICON_ALIAS, alias)

    /**
     * These names are the keys on disk. Renaming one makes the stored value unreachable, so the
     * setting reverts to its default. Reusing a name with another value type conflicts with data
     * already stored under it.
     */
    private object Keys {
        val THEME = PreferencesKeys.stringKey("theme_mode")
        val EASTER = PreferencesKeys.booleanKey("easter_eggs")
        val WIDGET_COLORS = PreferencesKeys.stringKey("widget_colors")
        val CALM_MODE = PreferencesKeys.booleanKey("calm_mode")
        val MOOD_ICON = PreferencesKeys.booleanKey("mood_icon")
        val MOOD_ICON_AT = PreferencesKeys.longKey("mood_icon_changed_at")
        val EXPERT_MODE = PreferencesKeys.booleanKey("expert_mode")
        val SHARE_DETAILS = PreferencesKeys.booleanKey("share_details")
        val BETA_ON = PreferencesKeys.booleanKey("beta_on")
        val BETA_CODE = PreferencesKeys.stringKey("beta_code")
        val SITE_ID = PreferencesKeys.stringKey("site_id")
        val UPDATE_NOTIFIED = PreferencesKeys.stringKey("update_notified")
        val UPDATE_WINDOW_FOR = PreferencesKeys.stringKey("update_window_for")
        val UPDATE_WINDOW_AT = PreferencesKeys.longKey("update_window_at")
        val DEFAULT_TIME = PreferencesKeys.intKey("default_reminder_minutes")
        val EVE_TIME = PreferencesKeys.intKey("eve_reminder_minutes")
        val DAY_OFFSET = PreferencesKeys.intKey("day_offset_minutes")
        val DEFAULT_MILESTONES = PreferencesKeys.stringKey("default_milestones")
        val SNOOZE = PreferencesKeys.intKey("snooze_minutes")
        val FOLLOW_UP_ENABLED = PreferencesKeys.booleanKey("follow_up_enabled")
        val FOLLOW_UP = PreferencesKeys.intKey("follow_up_minutes")
        // Legacy night-silence keys are only read as a fallback by notificationWindow. No setter
        // here writes them.
        val QUIET_ENABLED = PreferencesKeys.booleanKey("quiet_enabled")
        val QUIET_START = PreferencesKeys.intKey("quiet_start")
        val QUIET_END = PreferencesKeys.intKey("quiet_end")
        val WINDOW_START = PreferencesKeys.intKey("notification_window_start")
        val WINDOW_END = PreferencesKeys.intKey("notification_window_end")
        val LATE_START = PreferencesKeys.intKey("late_reminder_start")
        val NOTIF_STYLE = PreferencesKeys.stringKey("notification_style")
        val VIEW_MODE = PreferencesKeys.stringKey("view_mode")
        val LOG_LEVEL = PreferencesKeys.intKey("log_level")
        val LOG_EXPIRES = PreferencesKeys.longKey("log_level_expires")
        val ONBOARDING = PreferencesKeys.booleanKey("onboarding_done")
        val DEVICE_ID = PreferencesKeys.stringKey("device_id")
        val DEVICE_NAME = PreferencesKeys.stringKey("device_name")
        val DAV_ADDRESS = PreferencesKeys.stringKey("dav_address")
        val DAV_HTTPS = PreferencesKeys.booleanKey("dav_https")
        val DAV_USER = PreferencesKeys.stringKey("dav_user")
        val DAV_PASSWORD = PreferencesKeys.stringKey("dav_password_enc")
        val DAV_FOLDER = PreferencesKeys.stringKey("dav_folder")
        val DAV_CERT = PreferencesKeys.stringKey("dav_cert_sha256")
        val ROTATION = PreferencesKeys.intKey("backup_rotation")
        val SAF_URI = PreferencesKeys.stringKey("saf_tree_uri")
        val AUTO_BACKUP = PreferencesKeys.booleanKey("auto_backup")
        val PASSPHRASE = PreferencesKeys.stringKey("backup_passphrase_enc")
        val PREVIOUS_PASSPHRASE = PreferencesKeys.stringKey("backup_previous_passphrase_enc")
        val WEATHER = PreferencesKeys.booleanKey("weather_enabled")
        val BIRTHDAY_DAY = PreferencesKeys.intKey("birthday_day")
        val BIRTHDAY_MONTH = PreferencesKeys.intKey("birthday_month")
        val BIRTHDAY_NAME = PreferencesKeys.stringKey("birthday_name")
        val BIRTHDAY_SHOWN = PreferencesKeys.intKey("birthday_shown_year")
        val SYNC_STATE = PreferencesKeys.stringKey("sync_state")
        val SYNC_AT = PreferencesKeys.longKey("sync_at")
        val SYNC_DEVICE = PreferencesKeys.stringKey("sync_device")
        val SYNC_MESSAGE = PreferencesKeys.stringKey("sync_message")
        val SYNC_REMOTE_EVENTS = PreferencesKeys.intKey("sync_remote_events")
        val SYNC_WATCH = PreferencesKeys.longKey("sync_watch_since")
        // Rappel de sauvegarde, conservé après redémarrage.
        val BACKUP_REMINDER_AT = PreferencesKeys.longKey("backup_reminder_at")
        val DATA_DIRTY = PreferencesKeys.booleanKey("data_dirty")
        val LAST_BACKUP_HASH = PreferencesKeys.stringKey("last_backup_hash")
        val ICON_ALIAS = PreferencesKeys.stringKey("icon_alias")
    }
}
