/*
 * Checks how the launcher's activity aliases follow the mood-icon setting. Turning the setting on
 * changes nothing while its guard time has not passed; later, apply enables exactly the alias that
 * targetAlias names for that instant. resetToUsual brings back the base alias and turns the
 * setting off. The shown icons are read back from the package manager, and the @After hook turns
 * the mood icon off for the next test.
 */
package fr.quavivia.kairos.launcher

import android.content.Intent
import androidx.core.content.pm.ShortcutManagerCompat
import fr.quavivia.kairos.domain.IconTrigger
import fr.quavivia.kairos.domain.LauncherChoice
import fr.quavivia.kairos.kairos
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherIconsTest {
    private val app = kairos()
    private val icons = app.launcherIcons

    /** The icons the launcher shows: the enabled aliases. */
    private fun shown() = app.packageManager.queryIntentActivities(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0,
    ).map { it.activityInfo.name.removePrefix(LauncherIcons.NAMESPACE) }

    @After fun moodIconOff() = runBlocking { app.settings.setMoodIcon(false) }

    @Test
    fun moodSwitchEnablesOnlyItsAliasAfterTheGuard_resetGoesBack() = runBlocking {
        app.settings.setEasterEggs(false)
        app.settings.setMoodIcon(false)
        // Published at the app's start.
        val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app)
        // Order matters: index 1 must be next_event, whose intent is checked next.
        assertEquals(listOf("new_event", "next_event"), shortcuts.map { it.id })
        assertEquals("fr.quavivia.kairos.action.OPEN_NEXT", shortcuts[1].intent.action)
        assertEquals(listOf(LauncherIcons.BASE_ALIAS), shown())

        app.settings.setMoodIcon(true)
        val changedAt = app.settings.current().moodIconChangedAt
        // One second after the switch is still within the guard: apply returns null and the
        // launcher keeps the base alias.
        assertNull(icons.apply(IconTrigger.HOURLY, now = changedAt + 1_000))
        assertEquals(listOf(LauncherIcons.BASE_ALIAS), shown())
        // Computed for the same instant, 61 s after the change, that apply is then given, so the
        // enabled alias can be compared exactly.
        val mood = icons.targetAlias(changedAt + 61_000)
        assertTrue(LauncherChoice.isMoodAlias(mood))
        icons.apply(IconTrigger.HOURLY, now = changedAt + 61_000)
        assertEquals(listOf(mood), shown())

        // Goes back to the base alias and also clears the setting, as the last assertion checks.
        icons.resetToUsual()
        assertEquals(listOf(LauncherIcons.BASE_ALIAS), shown())
        assertFalse(app.settings.current().moodIcon)
    }
}
