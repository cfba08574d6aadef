package fr.quavivia.kairos.data.update

import android.app.Application
import android.content.Intent
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.UpdateStub

/** AppUpdater against the update-site stand-in, reached at Site.FAKE (https://kairos.invalid/). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdaterTest {
    private val stub = UpdateStub()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val db = Room.inMemoryDatabaseBuilder(app, KairosDatabase::class.java).allowMainThreadQueries().build()
    private val settings = SettingsRepository(app)
    private val updater = AppUpdater(app, settings, AppLogger(db.logDao(), settings, scope), scope)

    @Before fun up() = stub.start()
    @After fun down() {
        stub.stop()
        db.close()
    }

    private fun settled(vararg busy: UpdateState) = runBlocking {
        withTimeout(20_000) { updater.ui.first { it.state !in busy } }
    }

    @Test
    fun newerStableLotIsFoundVerifiedAndInstalled() {
        updater.checkOnResume()
        val found = settled(UpdateState.IDLE, UpdateState.CHECKING)
        assertEquals(UpdateState.FOUND, found.state)
        assertEquals("23", found.found!!.lot)
        assertEquals("Les jalons se déplacent d'un glisser.", found.news)
        // First sight of the lot: the news window opens once.
        assertTrue(found.showNews)
        updater.download()
        assertEquals(UpdateState.READY, settled(UpdateState.FOUND, UpdateState.DOWNLOADING).state)
        updater.install()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test
    fun betaCodeUnlocksBetaWhoseDamagedFileIsRefused() = runBlocking {
        assertEquals(CodeResult.UNKNOWN, updater.tryCode("ZZ-999"))
        assertEquals(CodeResult.OK, updater.tryCode("tj-uh8"))
        assertEquals("TJUH8", settings.current().betaCode)
        settings.setBetaOn(true)
        updater.check(auto = false)
        val found = settled(UpdateState.IDLE, UpdateState.CHECKING).found!!
        assertEquals("24a" to true, found.lot to found.beta)
        updater.download()
        assertEquals(UpdateState.ERROR, settled(UpdateState.FOUND, UpdateState.DOWNLOADING).state)
        updater.betaTurnedOff()
        assertNull(updater.ui.value.found)
    }

    @Test
    fun unreachableSiteIsReported() = runBlocking {
        stub.stop()
        updater.check(auto = true)
        assertEquals(UpdateState.UNREACHABLE, settled(UpdateState.IDLE, UpdateState.CHECKING).state)
        assertNull(updater.lookup())
        assertEquals(CodeResult.UNREACHABLE, updater.tryCode("TJ-UH8"))
    }
}
