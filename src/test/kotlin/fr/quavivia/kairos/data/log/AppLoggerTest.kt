package fr.quavivia.kairos.data.log

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLoggerTest {
    @Test
    fun entriesAtOrUnderTheThresholdGoToTheJournalAndAllToLogcat() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val db = Room.inMemoryDatabaseBuilder(context, KairosDatabase::class.java).build()
        val settings = SettingsRepository(context).apply { setLogLevel(2) }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val logger = AppLogger(db.logDao(), settings, scope)
        logger.error("sync", "échec", IllegalStateException("timeout"))
        logger.warn("sync", "lent")
        logger.info("sync", "fait")
        logger.verbose("sync", "détail")
        val rows = withTimeout(5_000) {
            var all = db.logDao().getAll()
            while (all.size < 2) { delay(20); all = db.logDao().getAll() }
            all
        }
        assertEquals(
            listOf(1 to "échec (IllegalStateException: timeout)", 2 to "lent"),
            rows.sortedBy { it.level }.map { it.level to it.message },
        )
        assertEquals(4, ShadowLog.getLogsForTag("Kairos").count { it.msg.startsWith("sync: ") })
        scope.cancel(); db.close()
    }
}
