/*
 * Checks the app's resources on their own, on a plain Application so the app's start does not run.
 * It covers French and English strings, plurals and nested formatted strings, that every string
 * array has lines in both languages, that notification lines keep the event name, and that the
 * splash starting theme hands over to the main theme.
 */
package fr.quavivia.kairos

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// Resources only: a plain Application, without the app's start.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {

    /** The app's resources once its language is switched, as Android applies a per-app language to the app. */
    private fun inLanguage(tag: String): Context {
        // Setting the qualifiers reconfigures the application's resources, so the context fetched
        // afterwards reads that language.
        RuntimeEnvironment.setQualifiers(tag)
        return ApplicationProvider.getApplicationContext<Application>()
    }

    @Test fun stringsArraysAndPluralsFollowTheAppLanguage() {
        val fr = inLanguage("fr")
        assertEquals("Réglages", fr.getString(R.string.nav_settings))
        // The first 3 picks the plural form, and the second 3 is the format argument, which gives
        // "dans 3 jours".
        assertEquals("dans 3 jours", fr.resources.getQuantityString(R.plurals.countdown_days, 3, 3))
        // milestone_days formats 7 as "J-7", and notif_title then joins the name and that label as
        // "Gala · J-7".
        assertEquals("Gala · J-7", fr.getString(R.string.notif_title, "Gala", fr.getString(R.string.milestone_days, 7)))
        val en = inLanguage("en")
        assertEquals("Settings", en.getString(R.string.nav_settings))
        assertEquals("in 1 day", en.resources.getQuantityString(R.plurals.countdown_days, 1, 1))
    }

    @Test fun everyArrayHasLinesAndNotificationLinesNameTheEvent() {
        for (tag in listOf("fr", "en")) {
            val res = inLanguage(tag).resources
            // Reflection over R.array reaches every array id, so an array added later is covered
            // without a change here.
            for (field in R.array::class.java.fields) {
                val lines = res.getStringArray(field.getInt(null))
                assertTrue("$tag ${field.name} is empty", lines.isNotEmpty())
                // ReminderNotifier formats each notif_* line with the event name.
                if (field.name.startsWith("notif_")) lines.forEach {
                    // String.format ignores extra arguments, so a line without a matching
                    // placeholder would lose "Gala" and fail this check.
                    assertTrue("$tag ${field.name}: $it", String.format(it, "Gala").contains("Gala"))
                }
            }
        }
    }

    @Test fun startingThemeLeadsToTheAppTheme() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        val theme = ctx.resources.newTheme().apply { applyStyle(R.style.Theme_Kairos_Starting, true) }
        // Reads postSplashScreenTheme from the splash-screen library's attribute in the starting
        // theme. It must name Theme_Kairos, and recycle releases the typed array.
        val a = theme.obtainStyledAttributes(intArrayOf(androidx.core.splashscreen.R.attr.postSplashScreenTheme))
        assertEquals(R.style.Theme_Kairos, a.getResourceId(0, 0))
        a.recycle()
    }
}
