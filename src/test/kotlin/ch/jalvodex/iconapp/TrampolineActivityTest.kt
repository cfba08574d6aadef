/*
 * Checks, under Robolectric, that a launcher intent sent to an icon alias of the app is forwarded
 * by TrampolineActivity to MainActivity. The forward keeps the launcher action, category and
 * extras, adds the alias name as an extra, records it in TrampolineActivity.launchedFrom, and the
 * trampoline then finishes.
 */
package ch.jalvodex.iconapp

import android.content.ComponentName
import android.content.Intent
import fr.quavivia.kairos.kairos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrampolineActivityTest {
    @Test
    fun launcherIntentOnAnAliasForwardsToTheMainActivity() {
        val app = kairos()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(app.packageName, "fr.quavivia.kairos.LauncherMoodParty"))
            .putExtra("note", "x")
        val activity = Robolectric.buildActivity(TrampolineActivity::class.java, launch).create().get()

        // Pops the intent that create() started. The expected alias value is the component class
        // name with the leading "fr.quavivia.kairos" removed, so
        // "fr.quavivia.kairos.LauncherMoodParty" gives ".LauncherMoodParty".
        val main = shadowOf(app).nextStartedActivity
        assertEquals("fr.quavivia.kairos.MainActivity", main.component?.className)
        assertEquals(Intent.ACTION_MAIN, main.action)
        assertTrue(main.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(".LauncherMoodParty", main.getStringExtra("ch.jalvodex.iconapp.ALIAS"))
        assertEquals("x", main.getStringExtra("note"))
        assertEquals(".LauncherMoodParty", TrampolineActivity.launchedFrom)
        assertTrue(activity.isFinishing)
    }
}
