/*
 * Exercises the event and template repositories from the app's Hilt graph on the app's own Room
 * database. Each test waits for the seeded categories and templates, then runs its calls inside
 * recorded. recorded gathers the tracker's DataChange emissions and diffs the change-log table
 * from before to after. The distinct entity:action pairs, in time order, are compared with an
 * expected list. A second Room connection on the same file reads raw rows and is closed after each
 * test.
 */
package fr.quavivia.kairos.data.repo

import androidx.room.Room
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import fr.quavivia.kairos.data.db.Recurrence
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.kairos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repositories that KairosApp's Hilt graph provides, on the app's own Room database. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val app = kairos()
    private val settings = app.settings
    private val tracker = app.tracker
    private val events = app.events
    private val templates = app.templates
    /** A second connection to the app's database file, to read what the repositories left. */
    private val db = Room.databaseBuilder(app, KairosDatabase::class.java, KairosDatabase.NAME).build()
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L
    /**
     * Read once per test instance, so every date in a test is an offset from the same instant.
     */
    private val now = System.currentTimeMillis()

    /** KairosApp seeds the six categories and five templates at its first start. */
    @Before fun seeded() = runBlocking {
        // first suspends until each flow reports the seeded count. The 10 s timeout fails the test
        // if seeding never completes.
        withTimeout(10_000) {
            events.observeCategories().first { it.size == 6 }
            templates.observeTemplates().first { it.size == 5 }
        }
        // The trailing Unit makes the function return Unit, as a JUnit @Before method must,
        // instead of the flow value.
        Unit
    }

    /**
     * This closes only the second connection; the app's own stays open.
     */
    @After fun close() = db.close()

    /** Runs [block] and returns the changes announced meanwhile and the change log it left. */
    private fun recorded(block: suspend () -> Unit): Pair<List<DataChange>, List<String>> = runBlocking {
        val seen = mutableListOf<DataChange>()
        // Unconfined runs the collector at once on this thread, so it subscribes before block
        // starts and misses no emission.
        val job = launch(Dispatchers.Unconfined) { tracker.changes.toList(seen) }
        val before = db.changeLogDao().getAll()
        block()
        job.cancel()
        // Removing the earlier rows keeps only this block's entries. distinct keeps the first of
        // any repeated pair, so each expected list names a pair once, in order of first
        // appearance.
        seen to (db.changeLogDao().getAll() - before.toSet()).sortedBy { it.timestamp }
            .map { "${it.entityType}:${it.action}" }.distinct()
    }

    @Test
    fun eventsLifeCycle() {
        val (seen, log) = recorded {
            // These defaults apply when createEvent gets no explicit milestone list, giving 30 and
            // 7 days.
            settings.setDefaultMilestones(listOf(MilestoneSpec(30), MilestoneSpec(7)))
            val id = events.createEvent(EventDraft(" Trip ", now + 30 * day))
            assertEquals(listOf(30, 7), events.getMilestones(id).map { it.offsetAmount }.sortedDescending())
            val ms = events.getMilestones(id).first()
            events.setOutOfWindowChoice(ms.id, OutOfWindowChoice.AUTO)
            events.updateEvent(id, EventDraft("Trip", now + 40 * day))
            assertEquals("", events.getMilestone(ms.id)!!.outOfWindowChoice) // the date moved
            events.saveReview(id, 4, " ok ")
            val t = events.addTask(id, ms.id, "Pack", "", 1)
            events.addTask(id, ms.id, "Socks", "", 1, parentTaskId = t)
            events.setEquipmentPacked(events.addEquipment(id, "Tent", 0, ""), true)
            events.addAttachment(id, "plan.pdf", "content://plan", "application/pdf")
            // The copy keeps the date but not the review rating. Its sub-task's parent is the
            // copy's own Pack task, and its equipment comes back with quantity 1 and unpacked.
            val copy = events.duplicateEvent(id, "Trip 2")!!
            val c = events.getEvent(copy)!!
            assertEquals(listOf("Trip 2", now + 40 * day, null), listOf(c.name, c.dateTime, c.reviewRating))
            val tasks = events.getTasks(copy)
            assertEquals(tasks.single { it.title == "Pack" }.id, tasks.single { it.title == "Socks" }.parentTaskId)
            assertEquals(listOf(1 to false), events.getEquipment(copy).map { it.quantity to it.packed })
            events.deleteEvent(id)
            // The deleted event moves from the active list into the trash.
            assertEquals(listOf(id), events.observeDeletedEvents().first().map { it.id })
            events.restoreEvent(id)
            events.deleteEvent(copy)
            events.purgeTrash(now + 89 * day) // within the retention: kept
            // The original was restored, so it is purged directly. The copy left in the trash goes
            // at 91 days, after surviving 89, so trash retention ends between those two.
            events.purgeEvents(listOf(id))
            events.purgeTrash(now + 91 * day)
            // Purging takes the events' tasks, milestones, equipment and attachments with them.
            assertEquals(emptyList<Any>(), db.eventDao().getAll() + db.taskDao().getAll() + db.milestoneDao().getAll() +
                db.equipmentDao().getAll() + events.observeAttachments(id).first())
            // A past weekly event is archived and its next occurrence comes after now.
            val w = events.createEvent(EventDraft("Run", now - 10 * day, recurrence = Recurrence.WEEKLY), emptyList())
            assertEquals(1, events.archivePastEvents(now))
            val next = events.getActiveEvents().single()
            // Ten days ago plus 14 days is 4 days ahead, the first weekly step after now. The row
            // left in the archive no longer recurs.
            assertEquals(listOf(now - 10 * day + 14 * day, "WEEKLY"), listOf(next.dateTime, next.recurrence))
            assertEquals(listOf(w to "NONE"), events.observeArchivedEvents().first().map { it.id to it.recurrence })
        }
        // Every call in this block announces only EVENTS.
        assertEquals(setOf(DataChange.EVENTS), seen.toSet())
        // Attachment calls add no pair of their own. Repeats, such as a second event:create,
        // collapse through distinct.
        assertEquals(listOf("event:create", "milestone:update", "event:update", "task:create", "equipment:create",
            "event:delete", "event:restore", "event:purge"), log)
        // A log entry that is there already stays as it was.
        val entry = runBlocking { db.changeLogDao().getAll().first() }
        runBlocking { db.changeLogDao().upsert(listOf(entry.copy(label = "other"))) }
        assertEquals(entry, runBlocking { db.changeLogDao().getAll() }.single { it.id == entry.id })
    }

    @Test
    fun milestonesTasksAndExtras() {
        val (_, log) = recorded {
            val id = events.createEvent(EventDraft("Race", now + 10 * day), listOf(MilestoneSpec(7), MilestoneSpec(1)))
            // Sorting by offset, largest first, gives the 7-day milestone then the 1-day one.
            val (m7, m1) = events.getMilestones(id).sortedByDescending { it.offsetAmount }.map { it.id }
            events.setOutOfWindowChoice(m7, OutOfWindowChoice.KEEP)
            events.updateMilestone(m7, MilestoneSpec(7, label = "Week"))
            assertEquals("KEEP", events.getMilestone(m7)!!.outOfWindowChoice) // label only: choice kept
            events.updateMilestone(m7, MilestoneSpec(6, label = "Week"))
            // Changing the offset from 7 to 6 clears the stored choice to empty.
            assertEquals("", events.getMilestone(m7)!!.outOfWindowChoice)
            val m3 = events.addMilestone(id, MilestoneSpec(3))
            val t = events.addTask(id, m7, "Shoes", "", 2)
            val sub = events.addTask(id, m7, "Laces", "", 1, parentTaskId = t)
            events.updateTask(t, "Shoes", "size 42", 2, milestoneId = m1)
            assertEquals(m1, events.getTask(sub)!!.milestoneId) // the sub-task moves along
            events.setTaskDone(sub, true)
            assertEquals(true, events.getTask(sub)!!.doneAt != null)
            // Both tasks on the 1-day milestone move to m3.
            events.deleteMilestone(m1, moveTasksTo = m3)
            assertEquals(listOf(m3, m3), events.getTasks(id).map { it.milestoneId })
            events.deleteTask(t)
            // Deleting the parent also hides its sub-task, so no task remains.
            assertEquals(0, events.getTasks(id).size)
            events.deleteMilestone(m3, moveTasksTo = null)
            events.restoreTask(t) // its milestone is gone: it goes back to the first one left
            // Every restored task points at m7, the only milestone left.
            assertEquals(setOf(m7), events.getTasks(id).map { it.milestoneId }.toSet())
            val eq = events.addEquipment(id, "Bib", 1, "")
            events.updateEquipment(eq, " Bib ", 2, "n°12")
            events.deleteEquipment(eq)
            assertEquals(0, events.getEquipment(id).size)
            events.seedCategoriesIfEmpty(listOf("Sport" to 1L)) // the app seeded its six: not again
            val cat = events.saveCategory(null, " Famille ", 3L)
            events.deleteCategory(events.observeCategories().first().first().id)
            val categories = events.observeCategories().first()
            // Six seeded, plus Famille, minus the deleted one leaves six, numbered 1 to 6, with
            // Famille last and its name trimmed.
            assertEquals((1..6).toList() to "Famille", categories.map { it.sortOrder } to categories.last().name)
            events.saveCategory(cat, "Famille", 4L)
            // Amounts are in cents: 3500 first, then 3000 with the paid flag set.
            events.saveBudgetItem(null, id, "Entry", 3500, false)
            val b = events.observeBudget(id).first().single()
            events.saveBudgetItem(b.id, id, "Entry", 3000, true)
            assertEquals(listOf(3000L to true), events.observeBudget(id).first().map { it.amountCents to it.paid })
            events.deleteBudgetItem(b.id)
            events.addAttachment(id, "map.png", "content://map", "image/png")
            events.deleteAttachment(events.observeAttachments(id).first().single().id)
            assertEquals(0, events.observeBudget(id).first().size + events.observeAttachments(id).first().size)
        }
        // Category and budget calls each log create, update and delete. addMilestone appears as
        // milestone:create after the earlier update, and attachments add nothing.
        assertEquals(listOf("event:create", "milestone:update", "milestone:create", "task:create", "task:update",
            "milestone:delete", "task:delete", "task:restore", "equipment:create", "equipment:update", "equipment:delete",
            "category:create", "category:delete", "category:update", "budget:create", "budget:update", "budget:delete"), log)
    }

    @Test
    fun templates() {
        val (seen, log) = recorded {
            assertEquals(5, templates.observeTemplates().first().size) // seeded by the app
            val hike = templates.observeTemplates().first().single { it.builtInKey == "hike" }
            // The built-in hike template's first equipment name is the tpl_hike_e1 string.
            assertEquals(app.getString(fr.quavivia.kairos.R.string.tpl_hike_e1), templates.observeEquipment(hike.id).first()[0].name)
            templates.seedDefaultsIfEmpty() // not twice
            assertEquals(5, templates.observeTemplates().first().size)
            val tpl = templates.createTemplate(" Camp ", "", listOf(MilestoneSpec(7)))
            templates.updateTemplate(tpl, "Camp", "summer")
            val ms = templates.observeMilestones(tpl).first().single().id
            templates.saveMilestone(null, tpl, MilestoneSpec(1, label = "Eve"))
            templates.saveTask(null, tpl, ms, "Book", "", 2)
            templates.saveTask(null, tpl, ms, " ", "", 1) // blank: ignored
            templates.saveEquipment(null, tpl, "Tent", 0, "")
            // The event gets both template milestones, the one kept task and the equipment, and
            // records templateId.
            val ev = templates.createEventFromTemplate(tpl, EventDraft("Camp 2026", now + 20 * day))!!
            assertEquals(listOf(tpl, "Book", "Tent"), listOf(events.getEvent(ev)!!.templateId,
                events.getTasks(ev).single().title, events.getEquipment(ev).single().name))
            assertEquals(2, events.getMilestones(ev).size)
            events.addEquipment(ev, "Stove", 1, "")
            // addEquipmentFromEvent returns false for Tent, which the template already has, and
            // true for Stove, which it adds.
            assertEquals(listOf(false, true), events.getEquipment(ev).map { templates.addEquipmentFromEvent(tpl, it) })
            val back = templates.createFromEvent(ev, "From camp")!!
            // createFromEvent turns the event's task back into a template task.
            assertEquals(listOf("Book"), templates.observeTasks(back).first().map { it.title })
            templates.deleteMilestone(ms) // its tasks go with it
            // Only rows without deletedAt are counted.
            assertEquals(0, templates.observeTasks(tpl).first().count { it.deletedAt == null })
            templates.deleteEquipment(templates.observeEquipment(tpl).first().first().id)
            templates.deleteTemplate(tpl)
            templates.restoreTemplate(tpl)
            templates.deleteTemplate(back)
            // A cutoff just past now purges back, deleted earlier, with its milestones and
            // equipment. tpl was restored, so it stays with its description.
            templates.purgeTrash(System.currentTimeMillis() + 1)
            assertNull(db.templateDao().get(back))
            assertEquals(emptyList<Any>(), templates.observeMilestones(back).first() + templates.observeEquipment(back).first())
            assertEquals("summer", db.templateDao().get(tpl)!!.description)
        }
        // Creating an event from a template also announces EVENTS.
        assertEquals(setOf(DataChange.TEMPLATES, DataChange.EVENTS), seen.toSet())
        // No template_task:delete appears, although deleting the milestone removed its tasks.
        // Purging adds no pair.
        assertEquals(listOf("template:create", "template:update", "template_milestone:create", "template_task:create",
            "template_equipment:create", "event:create", "equipment:create", "template_milestone:delete",
            "template_equipment:delete", "template:delete", "template:restore"), log)
    }
}
