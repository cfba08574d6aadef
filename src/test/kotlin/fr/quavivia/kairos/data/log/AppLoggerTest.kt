/*
 * Drives the app's logger and its launch journaling, then reads the journal rows through a second
 * Room connection on the app's database file. The reads poll, because the rows arrive
 * asynchronously. Every entry goes to logcat under the "Kairos" tag. Only entries whose level
 * number is at or under the configured threshold also reach the journal.
 */
package fr.quavivia.kairos.data.log

import androidx.room.Room
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.kairos
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppLoggerTest {
    private val app = kairos()
    /** A second connection to the app's database file, to read the journal. */
    private val db = Room.databaseBuilder(app, KairosDatabase::class.java, KairosDatabase.NAME).build()

    /**
     * Polls every 20 ms until at least atLeast rows carry the tag. withTimeout throws after 5 s if
     * they never arrive.
     */
    private fun journal(tag: String, atLeast: Int) = runBlocking {
        withTimeout(5_000) {
            var rows = db.logDao().getAll().filter { it.tag == tag }
            while (rows.size < atLeast) { delay(20); rows = db.logDao().getAll().filter { it.tag == tag } }
            rows
        }
    }

    @Test
    fun entriesAtOrUnderTheThresholdGoToTheJournalAndAllToLogcat() {
        // With threshold 2, error (level 1) and warn (level 2) reach the journal, while info and
        // verbose do not.
        runBlocking { app.settings.setLogLevel(2) }
        val logger = app.logger
        logger.error("sync", "échec", IllegalStateException("timeout"))
        logger.warn("sync", "lent")
        logger.info("sync", "fait")
        logger.verbose("sync", "détail")
        // The throwable is appended to the message in parentheses as "Class: message".
        assertEquals(
            listOf(1 to "échec (IllegalStateException: timeout)", 2 to "lent"),
            journal("sync", 2).sortedBy { it.level }.map { it.level to it.message },
        )
        // All four calls reach logcat, each message prefixed with its tag.
        assertEquals(4, ShadowLog.getLogsForTag("Kairos").count { it.msg.startsWith("sync: ") })
        db.close()
    }

    @Test
    fun anOpeningFromALauncherIconIsJournaledWithThatIcon() {
        // The threshold is 3 for this launch and goes back to 2 at the end.
        runBlocking { app.settings.setLogLevel(3) }
        val opened = android.content.Intent(android.content.Intent.ACTION_MAIN)
            .putExtra("ch.jalvodex.iconapp.ALIAS", ".LauncherMoodParty")
        // MainActivity is created directly with the alias extra that the trampoline adds.
        Robolectric.buildActivity(fr.quavivia.kairos.MainActivity::class.java, opened).create()
        val line = journal("appli", 1).map { it.message } // LaunchJournal's tag
        assertTrue(line.toString(), line.any { it.startsWith("Opened from the") && it.endsWith("(.LauncherMoodParty)") })
        runBlocking { app.settings.setLogLevel(2) }
        db.close()
    }
}
