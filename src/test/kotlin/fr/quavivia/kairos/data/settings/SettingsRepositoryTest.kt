/*
 * Checks the settings repository against the test app's real preferences DataStore under
 * Robolectric. Each test writes through the repository's setters, then reads back through
 * current(), the settings flow or single-value getters. The DataStore snapshot taken when the test
 * instance is built is restored after every test, so these writes don't reach other tests sharing
 * the store.
 */
package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.domain.WidgetColors
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val context = kairos()
    private val repo = context.settings
    /**
     * Milliseconds in one day; a raised log level expires this long after it is set.
     */
    private val day = 86_400_000L
    /**
     * Read once per test instance before any test body runs; JUnit 4 builds a fresh instance for
     * each test, so each test restores the state it started from.
     */
    private val kept: Preferences = runBlocking { context.dataStore.data.first() }

    /**
     * Clearing first drops keys a test added that the snapshot lacks; adding the snapshot back
     * then restores every original entry.
     */
    @After fun putBack() = runBlocking<Unit> { context.dataStore.edit { it.clear(); it += kept } }

    @Test
    fun everySettingIsWrittenAndReadBack() = runBlocking {
        val now = 1_700_000_000_000L
        // Some expected values differ from the arguments below where the repository normalises
        // them: backupRotation 250 is written but 100 is expected, the padded WebDAV address and
        // user name come back trimmed, and betaOn is true although only a code was set.
        val want = AppSettings(
            themeMode = ThemeMode.DARK, easterEggs = false, widgetColors = WidgetColors.values().last(),
            moodIcon = true, moodIconChangedAt = 5L, calmMode = true, expertMode = true, shareDetails = false,
            backupReminderAt = 6L, betaOn = true, betaCode = "B7", defaultReminderMinutes = 480,
            eveReminderMinutes = 1140, dayOffsetMinutes = 60, defaultMilestones = listOf(MilestoneSpec(14, label = "J-14")),
            snoozeMinutes = 15, followUpEnabled = false, followUpMinutes = 90,
            notificationWindow = NotificationWindow(420, 1320), lateReminderStartMinutes = 600,
            notificationStyle = NotificationStyle.values().last(), viewMode = MilestoneViewMode.values().last(),
            logLevel = 3, logLevelExpiresAt = now + day, onboardingDone = true, deviceName = "Pixel test",
            webDav = WebDavSettings("nas.local:8080", false, "ana", "enc", "/kairos2", "AB:CD"),
            backupRotation = 100, safTreeUri = "content://tree", autoBackup = false,
            encryptedPassphrase = "p1", encryptedPreviousPassphrase = "p0", weatherEnabled = false,
            birthdayDay = 3, birthdayMonth = 4, birthdayName = "Léa", birthdayShownYear = 2026,
            syncStatus = SyncStatus(SyncState.OK, 7L, "tablette", "ok", 12),
        )
        with(repo) {
            setThemeMode(want.themeMode); setEasterEggs(false); setWidgetColors(want.widgetColors)
            setMoodIcon(true); setMoodIconChangedAt(5L); setCalmMode(true); setExpertMode(true)
            setShareDetails(false); setBackupReminderAt(6L); setBetaCode("B7")
            setDefaultReminderMinutes(480); setEveReminderMinutes(1140); setDayOffsetMinutes(60)
            setDefaultMilestones(want.defaultMilestones); setSnoozeMinutes(15); setFollowUpEnabled(false)
            setFollowUpMinutes(90); setNotificationWindow(420, 1320); setLateReminderStart(600)
            setNotificationStyle(want.notificationStyle); setViewMode(want.viewMode); setLogLevel(3, now)
            setOnboardingDone(true); setDeviceName("Pixel test")
            setWebDav(want.webDav.copy(address = " nas.local:8080 ", username = "ana "))
            setBackupRotation(250); setSafTreeUri("content://tree"); setAutoBackup(false)
            setPassphrases("p1", "p0"); setWeatherEnabled(false); setBirthday(3, 4, "Léa"); setBirthdayShown(2026)
            // The update markers and the dirty flag sit outside AppSettings, so they are checked
            // through their own getters below.
            setSyncStatus(want.syncStatus); setUpdateNotifiedFor("2.1"); setUpdateWindowShown("2.2", 9L)
            markDataDirty()
        }
        val got = repo.current()
        val id = repo.deviceId()
        // the WebDAV save armed the sync watch; the status written afterwards leaves it there
        assertTrue(got.syncStatus.watchSince > 0)
        // deviceId is filled in by the repository and watchSince depends on when the WebDAV save
        // ran, so both are copied from what was read before the whole object is compared.
        assertEquals(want.copy(deviceId = id, syncStatus = want.syncStatus.copy(watchSince = got.syncStatus.watchSince)), repo.settings.first())
        assertEquals(listOf("2.1", "2.2"), listOf(repo.updateNotifiedFor(), repo.updateWindowShownFor()))
        assertEquals(9L, repo.updateWindowShownAt())
        assertTrue(repo.isDataDirty())
        // a blank beta code turns beta off; a new birthday may be greeted again this year
        repo.setBetaCode(""); repo.setBirthday(5, 6, "Léa")
        assertEquals(listOf(false, 0), repo.current().let { listOf(it.betaOn, it.birthdayShownYear) })
    }

    @Test
    fun raisedLogLevelLasts24HoursThenFallsBackTo2() = runBlocking {
        val now = 1_700_000_000_000L
        // Level 9 is stored as 4 and expires one day after now: at now + day - 1 it still applies,
        // at now + day it falls to 2.
        repo.setLogLevel(9, now)
        val s = repo.current()
        assertEquals(listOf(4, 4, 2), listOf(s.logLevel, s.effectiveLogLevel(now + day - 1), s.effectiveLogLevel(now + day)))
        // Level 1 still applies two days later, so a low level is not put back to 2.
        repo.setLogLevel(1, now)
        assertEquals(1, repo.current().effectiveLogLevel(now + 2 * day))
    }

    @Test
    fun deviceAndSiteIdsAreCreatedOnceThenKept() = runBlocking {
        // Eight concurrent calls on the runBlocking event loop interleave at their suspension
        // points; a single distinct value across all of them shows the id is generated once and
        // reused.
        val devices = (1..8).map { async { repo.deviceId() } }.awaitAll().toSet()
        val sites = (1..8).map { async { repo.siteId() } }.awaitAll().toSet()
        assertEquals(1, devices.size)
        assertEquals(1, sites.size)
        // The site id is 16 lowercase hexadecimal characters.
        assertTrue(sites.single().matches(Regex("[0-9a-f]{16}")))
        assertEquals(devices.single() to sites.single(), repo.deviceId() to repo.siteId())
        assertEquals(devices.single(), repo.current().deviceId)
    }

    @Test
    fun secretIsEncryptedAndNotStoredInPlainText() = runBlocking {
        val secrets = SecretStore()
        val sealed = secrets.encrypt("mot-de-passe-NAS")
        // Two encryptions of the same text differ, yet the stored one still decrypts to it.
        assertNotEquals(sealed, secrets.encrypt("mot-de-passe-NAS"))
        repo.setWebDav(WebDavSettings(address = "nas.local", encryptedPassword = sealed))
        assertEquals("mot-de-passe-NAS", secrets.decrypt(repo.current().webDav.encryptedPassword))
        // Every stored preference value is turned to text and searched, so the plaintext must not
        // appear under any key.
        val stored = context.dataStore.data.first().asMap().values.map { it.toString() }
        assertFalse(stored.any { "mot-de-passe" in it })
        // a tampered or never-set secret reads as empty
        assertEquals(listOf("", ""), listOf(secrets.decrypt(sealed.dropLast(4) + "AAAA"), secrets.decrypt("")))
    }
}
