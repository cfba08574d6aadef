/*
 * Builds a version-1 database file by hand and opens it with the app's KairosDatabase, so the
 * migrations must bring it to version 4 with its rows intact. Room first creates the file at
 * version 4. Raw SQLite then drops the later columns, inserts an event and a milestone, and sets
 * the version to 1 before Room reopens the file. The migrated file then serves the hand-written
 * DAO queries.
 */
package fr.quavivia.kairos.data.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import fr.quavivia.kairos.kairos
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An old database file (beside the app's own) opened by the app's KairosDatabase. */
@RunWith(RobolectricTestRunner::class)
class KairosDatabaseTest {
    private val app = kairos()
    /**
     * A separate file name leaves the app's own database alone.
     */
    private val name = "old-" + KairosDatabase.NAME

    private fun open() = Room.databaseBuilder(app, KairosDatabase::class.java, name).build()

    @Test
    fun oldDatabaseMigratesFromVersion1To4() = runBlocking {
        // count() makes Room open and create the file before it is closed.
        open().apply { categoryDao().count(); close() } // the committed schema SQL creates version 4
        // Back to version 1: without the columns that versions 2, 3 and 4 added.
        SQLiteDatabase.openDatabase(app.getDatabasePath(name).path, null, 0).apply {
            listOf("milestones" to "outOfWindowChoice", "reminder_state" to "lateCount", "events" to "latitude",
                "events" to "longitude", "events" to "address").forEach { (t, c) -> execSQL("ALTER TABLE $t DROP COLUMN $c") }
            execSQL("INSERT INTO events (id, name, dateTime, location, description, recurrence, archived, reviewNote, createdAt, updatedAt, updatedBy) VALUES ('e1', 'Trip', 5, '', '', 'NONE', 0, '', 1, 1, 'd')")
            execSQL("INSERT INTO milestones (id, eventId, label, offsetAmount, offsetUnit, updatedAt, updatedBy) VALUES ('m1', 'e1', 'J-7', 7, 'DAYS', 1, 'd')")
            // This writes SQLite's user_version, which Room compares with its schema version to
            // choose the migrations on the next open.
            version = 1
            close()
        }
        val db = open()
        val e = db.eventDao().observeActive().first().single()
        // The migrated row takes the new columns' defaults: an empty address and a null latitude.
        assertEquals(Triple("Trip", "", null), Triple(e.name, e.address, e.latitude))
        // The re-added milestone column starts empty, not null.
        assertEquals("", db.milestoneDao().get("m1")!!.outOfWindowChoice)
        // The hand-written DAOs on the migrated file: upsert updates in place, deletes and searches.
        db.eventDao().upsert(listOf(e.copy(archived = true, address = "Gare")))
        assertEquals("Gare", db.eventDao().observeArchived().first().single().address)
        db.attachmentDao().insert(AttachmentEntity("a1", "e1", "plan.pdf", "content://x", "application/pdf", 3))
        db.attachmentDao().deleteForEvents(listOf("e1"))
        assertEquals(0, db.attachmentDao().observeForEvent("e1").first().size)
        db.logDao().insert(LogEntryEntity(timestamp = 1, level = 4, tag = "sync", message = "50% done"))
        db.logDao().insert(LogEntryEntity(timestamp = 2, level = 4, tag = "ui", message = "50 items"))
        // The backslash escapes "%", so the search matches a literal percent sign: "50% done" is
        // found, while "50 items" is not.
        assertEquals(listOf("sync"), db.logDao().observe("50\\%").first().map { it.tag })
        db.close()
    }
}
