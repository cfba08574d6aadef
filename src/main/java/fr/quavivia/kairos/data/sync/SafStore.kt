/*
 * Stores a sync JSON file and backup files in a user-picked document tree, implementing
 * RemoteStore with DocumentFile and ContentResolver. Each public operation runs on Dispatchers.IO
 * and resolves the tree root again, so lost write access shows up as an IOException on that call.
 * The sync file sits at the root and uses its last-modified time as an ETag. Backups live in a
 * subfolder that prepare or any backup call creates if it is missing.
 */
package fr.quavivia.kairos.data.sync

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Storage Access Framework backend — a folder the user picked through a DocumentsProvider. */
class SafStore(private val context: Context, private val treeUri: Uri) : RemoteStore {

    override val name = "SAF"
    private val resolver: ContentResolver get() = context.contentResolver

    private fun root(): DocumentFile =
        DocumentFile.fromTreeUri(context, treeUri)?.takeIf { it.canWrite() }
            ?: throw IOException("Folder not accessible")

    /**
     * Finds the backup subfolder or creates it. A non-directory entry with the same name is not
     * reused, and creation is attempted instead.
     */
    private fun backups(): DocumentFile {
        val root = root()
        return root.findFile(BACKUP_FOLDER)?.takeIf { it.isDirectory }
            ?: root.createDirectory(BACKUP_FOLDER)
            ?: throw IOException("Cannot create the backup folder")
    }

    private fun read(file: DocumentFile): ByteArray =
        resolver.openInputStream(file.uri)?.use { it.readBytes() }
            ?: throw IOException("Cannot read ${file.name}")

    private fun write(folder: DocumentFile, fileName: String, bytes: ByteArray) {
        val file = folder.findFile(fileName)
            ?: folder.createFile(MIME, fileName)
            ?: throw IOException("Cannot create $fileName")
        // Mode "wt" truncates, so a shorter payload leaves none of the old bytes behind.
        resolver.openOutputStream(file.uri, "wt")?.use { it.write(bytes) }
            ?: throw IOException("Cannot write $fileName")
    }

    override suspend fun prepare(): Unit = withContext(Dispatchers.IO) { backups() }

    override suspend fun readSync(): DavFile? = withContext(Dispatchers.IO) {
        val file = root().findFile("kairos-sync.json") ?: return@withContext null
        // lastModified serves as an ETag for optimistic concurrency checks
        DavFile(read(file), file.lastModified().toString())
    }

    override suspend fun writeSync(bytes: ByteArray, etag: String?): Unit = withContext(Dispatchers.IO) {
        val existing = root().findFile("kairos-sync.json")
        // The check is skipped when no etag is given or no file exists yet. For example, etag
        // "1700" against a lastModified of 1800 throws.
        if (etag != null && existing != null && existing.lastModified().toString() != etag) {
            throw ConcurrentModificationException()
        }
        write(root(), "kairos-sync.json", bytes)
    }

    override suspend fun writeBackup(fileName: String, bytes: ByteArray) =
        withContext(Dispatchers.IO) { write(backups(), fileName, bytes) }

    /**
     * Only names with the backup prefix are returned, sorted lexicographically. Entries without a
     * name are dropped.
     */
    override suspend fun listBackups(): List<String> = withContext(Dispatchers.IO) {
        backups().listFiles()
            .mapNotNull { it.name }
            .filter { it.startsWith("kairos-backup-") }
            .sorted()
    }

    override suspend fun readBackup(fileName: String): ByteArray? = withContext(Dispatchers.IO) {
        backups().findFile(fileName)?.let { read(it) }
    }

    override suspend fun deleteBackup(fileName: String) = withContext(Dispatchers.IO) {
        // A missing file is ignored, and the result of delete is discarded.
        backups().findFile(fileName)?.delete()
        // Makes the block's value Unit instead of the nullable Boolean from delete.
        Unit
    }

    private companion object {
        const val BACKUP_FOLDER = "backups"
        const val MIME = "application/json"
    }
}
