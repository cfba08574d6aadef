/*
 * Immutable snapshot of the app's preferences, where each constructor default is the value used
 * when nothing else is supplied; changes are made by copying with new values. Two members derive
 * values from the stored fields: isSyncConfigured combines the WebDAV and storage-tree settings,
 * and effectiveLogLevel checks a raised log level against its expiry time. For example, with
 * logLevel 4 and logLevelExpiresAt 0, the level stays 4, because 0 is outside the range 1..now.
 */
package fr.quavivia.kairos.data.settings

import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.domain.WidgetColors

data class AppSettings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val easterEggs: Boolean = true,
    val widgetColors: WidgetColors = WidgetColors.COLORFUL,
    val moodIcon: Boolean = false,
    val moodIconChangedAt: Long = 0L,
    val calmMode: Boolean = false,
    val expertMode: Boolean = false,
    val shareDetails: Boolean = true,
    val backupReminderAt: Long = 0L,
    val betaOn: Boolean = false,
    val betaCode: String = "",
    /** Heure de rappel par défaut, en minutes depuis minuit (09:00 = 540). */
    val defaultReminderMinutes: Int = 9 * 60,
    /** Heure du rappel de la veille, en minutes depuis minuit (20:00 = 1200). */
    val eveReminderMinutes: Int = 20 * 60,
    val dayOffsetMinutes: Int = 120,
    val defaultMilestones: List<MilestoneSpec> = DEFAULT_MILESTONES,
    val snoozeMinutes: Int = 30,
    val followUpEnabled: Boolean = true,
    val followUpMinutes: Int = 3 * 60,
    val notificationWindow: NotificationWindow = NotificationWindow(),
    val lateReminderStartMinutes: Int = 12 * 60,
    val notificationStyle: NotificationStyle = NotificationStyle.SOUND_VIBRATE,
    val viewMode: MilestoneViewMode = MilestoneViewMode.LIST,
    val logLevel: Int = 2,
    val logLevelExpiresAt: Long = 0L,
    val onboardingDone: Boolean = false,
    val deviceId: String = "",
    val deviceName: String = "",
    val webDav: WebDavSettings = WebDavSettings(),
    val backupRotation: Int = 10,
    val safTreeUri: String = "",
    val autoBackup: Boolean = true,
    val encryptedPassphrase: String = "",
    val encryptedPreviousPassphrase: String = "",
    val weatherEnabled: Boolean = true,
    val birthdayDay: Int = 0,
    val birthdayMonth: Int = 0,
    val birthdayName: String = "",
    val birthdayShownYear: Int = 0,
    val syncStatus: SyncStatus = SyncStatus(),
) {
    // True when either sync target is set up: the WebDAV settings report they are configured, or
    // the tree URI is not blank. Either one is enough.
    val isSyncConfigured: Boolean
        get() = webDav.isConfigured || safTreeUri.isNotBlank()

    /** Falls back to level 2 once a raised log level has an expiry that has passed. */
    fun effectiveLogLevel(now: Long): Int =
        if (logLevel > 2 && logLevelExpiresAt in 1..now) 2 else logLevel

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
         */
        const val LOG_BOOST_DURATION_MS: Long = 24 * 60 * 60 * 1000L
        /**
         * Five specs in descending order: 30, 7, 3, 1, 0. Every instance built without an explicit
         * list shares this single list.
         */
        val DEFAULT_MILESTONES: List<MilestoneSpec> = listOf(
            MilestoneSpec(30), MilestoneSpec(7), MilestoneSpec(3), MilestoneSpec(1), MilestoneSpec(0),
        )
    }
}
