/*
 * Exercises WebDavClient against the WebDAV server that the class rule starts once for the whole
 * class. The single test walks through conditional writes, where ifNoneMatch creates a file only
 * if it is absent and ifMatch replaces it only while its ETag is unchanged. It then checks a
 * listing whose name holds a space and a plus sign, and a second client whose folder differs only
 * in letter case.
 */
package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.kairos
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The WebDAV client, with the app's logger, against a real apache2/mod_dav on localhost. */
@RunWith(RobolectricTestRunner::class)
class WebDavClientTest {
    companion object {
        @get:ClassRule @JvmStatic
        val server = WebDavServer("client")
    }

    private val log = kairos().logger

    @Test
    fun conditionalWritesListingAndFolderCase() = runBlocking {
        val client = WebDavClient(server.settings("/Team/Kairos"), server.password, log)
        client.ensureFolder("backups")
        assertNull(client.get("kairos-sync.json"))
        client.put("a".toByteArray(), "kairos-sync.json", ifNoneMatch = true)
        // The assertThrows lambda is not a suspend context, so the call runs in its own
        // runBlocking.
        assertThrows(ConcurrentModificationException::class.java) {
            runBlocking { client.put("b".toByteArray(), "kairos-sync.json", ifNoneMatch = true) }
        }
        val first = client.get("kairos-sync.json")!!
        client.put("c".toByteArray(), "kairos-sync.json", ifMatch = first.etag)
        assertThrows(ConcurrentModificationException::class.java) {
            // first.etag is stale after the write of "c", so this conditional put is refused.
            runBlocking { client.put("d".toByteArray(), "kairos-sync.json", ifMatch = first.etag) }
        }
        assertEquals("c", String(client.get("kairos-sync.json")!!.bytes))
        client.put("x".toByteArray(), "backups", "kairos-backup-1 a+b.json")
        assertEquals(listOf("kairos-backup-1 a+b.json"), client.list("backups"))

        // Another case of the same path finds the folder that holds the sync file.
        val other = WebDavClient(server.settings("/team/KAIROS"), server.password, log)
        val check = other.inspectFolder()
        assertTrue(check.resolution.changed)
        assertEquals("/Team/Kairos", check.folder)
        assertTrue(check.hasSyncFile)
        assertEquals(listOf("Kairos"), other.browse("/Team").filter { it.isFolder }.map { it.name })
    }
}
