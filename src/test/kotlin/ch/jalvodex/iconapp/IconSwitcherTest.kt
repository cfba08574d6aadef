/*
 * Checks IconSwitcher under Robolectric against a fake IconHost whose season picks between two
 * aliases of one table. Each apply is given a time, and the test reads the package manager's
 * enabled state for each alias. It then checks which aliases the switcher reports as active and
 * counts the info lines it logged.
 */
package ch.jalvodex.iconapp

import android.content.ComponentName
import android.content.pm.PackageManager
import fr.quavivia.kairos.kairos
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconSwitcherTest {
    private val ctx = kairos()
    private val lines = mutableListOf<String>()

    private inner class Host(var season: String?) : IconHost {
        override val aliasPackage = "ch.jalvodex.demo"
        override val table = listOf(
            IconEntry(".Usual", IconGroup.USUAL, "", "habituelle"),
            IconEntry(".Winter", IconGroup.SEASON, "winter", "hiver"),
        )
        override fun forbiddenNow() = false
        override fun enabled() = true
        override fun season() = season
        override fun mood(): String? = null
        override fun log(level: Char, line: String) { lines += "$level $line" }
    }

    /**
     * Builds the component name from the app's package and the host's aliasPackage plus the alias
     * suffix.
     */
    private fun state(alias: String) =
        ctx.packageManager.getComponentEnabledSetting(ComponentName(ctx.packageName, "ch.jalvodex.demo$alias"))

    @Test
    fun applySwitchesTheAliasThenGuardsUnlessForced() {
        val host = Host("winter")
        val switcher = IconSwitcher(ctx, host) { 0 }
        val t = 1_000_000L

        assertEquals(SwitchResult.Changed(".Usual", ".Winter"), switcher.apply(IconReason("saison"), t))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(".Winter"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(".Usual"))
        assertEquals(setOf(".Winter"), switcher.activeAliases())
        // One millisecond later with the same season, Winter is already active, so nothing
        // changes.
        assertEquals(SwitchResult.Nothing, switcher.apply(IconReason("saison"), t + 1))

        host.season = null
        // Thirty seconds after the switch, the season is gone, and an unforced apply is refused.
        assertEquals(SwitchResult.Guarded, switcher.apply(IconReason("fin"), t + 30_000))
        assertEquals(SwitchResult.Changed(".Winter", ".Usual"), switcher.apply(IconReason("bouton", forced = true), t + 30_001))
        assertEquals(setOf(".Usual"), switcher.activeAliases())
        // Only the two changes logged at this prefix; Nothing and Guarded added no such line.
        assertEquals(2, lines.count { it.startsWith("I Icône de l'appli") })
    }
}
