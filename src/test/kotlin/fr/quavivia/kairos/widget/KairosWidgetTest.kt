/*
 * Renders the app's Glance widget at a large size into real Android views and checks that the next
 * event's name, its days left and its task appear among the texts shown.
 */
package fr.quavivia.kairos.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.compose
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.kairos
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the mascot bitmap
class KairosWidgetTest {
    /**
     * Collects the text of every TextView by walking the view tree depth first; other leaves add
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theLargeWidgetShowsTheNextEventItsDaysAndTasks() = runBlocking {
        val app = kairos()
        // The event is five days ahead at local noon, with one milestone one day before it, so the
        // days-left text is formatted with 5.
        val id = app.events.createEvent(EventDraft("Trip", LocalDate.now().plusDays(5).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()), listOf(MilestoneSpec(1)))
        app.events.addTask(id, app.events.getMilestones(id).single().id, "Passport", "", 0)
        // 250 by 180 dp is the size under which the large layout is checked.
        val views = KairosWidget().compose(app, size = DpSize(250.dp, 180.dp))
        val shown = texts(views.apply(app, FrameLayout(app)))
        // A task is shown with a bullet before its title.
        listOf("Trip", app.getString(R.string.widget_days_left, 5), "• Passport").forEach {
            assertTrue("$it in $shown", it in shown)
        }
    }
}
