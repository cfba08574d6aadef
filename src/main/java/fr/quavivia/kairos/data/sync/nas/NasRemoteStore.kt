package fr.quavivia.kairos.data.sync.nas

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasException
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.status.HealthRules
import ch.quavivia.nassync.status.NasStatus

import fr.quavivia.kairos.data.sync.ConcurrentModificationException
import fr.quavivia.kairos.data.sync.DavFile
import fr.quavivia.kairos.data.sync.RemoteStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [RemoteStore] vers un dossier du NAS.
 * Concurrence : écriture conditionnelle (putIfMatch sur l'etag).
 * Sauvegardes : sous-dossier "backups".
 */
class NasRemoteStore(
    private val client: NasClient,
    folder: String,
) : RemoteStore {

    override val name = "NAS"

    /** Segments non vides du chemin [folder]. */
    private val root: List<String> = folder.split('/').filter { it.isNotBlank() }
    /**
     * A blank or slash-only folder leaves root empty, so these paths sit at the top level.
     */
    private val syncPath: List<String> = root + "kairos-sync.json"
    private val backupDir: List<String> = root + BACKUP_FOLDER

    /** Crée le dossier des sauvegardes sur le NAS. */
    override suspend fun prepare() = io { client.ensureDirs(backupDir) }

    override suspend fun readSync(): DavFile? = io {
        client.getTagged(syncPath)?.let {
            DavFile(
                bytes = it.first.toByteArray(Charsets.UTF_8),
                etag = it.second,
            )
        }
    }

    override suspend fun writeSync(bytes: ByteArray, etag: String?) = io {
        // A null etag stands for a file that did not exist when it was read.
        val existed = etag != null
        val ok = client.putIfMatch(
            syncPath,
            bytes.toString(Charsets.UTF_8),
            etag,
            existed,
        )
        // A refused conditional write becomes an exception instead of a silent return.
        if (!ok) throw ConcurrentModificationException()
        // The module's state card follows Kairos' sync through this store.
        NasStatus.report(NasResult.Ok, dest = listOf(name))
        Nas.clearProblem()
    }

    override suspend fun writeBackup(fileName: String, bytes: ByteArray) = io {
        client.put(backupDir + fileName, bytes.toString(Charsets.UTF_8))
    }

    /**
     * Only names with the kairos-backup- prefix are kept, so the before-module copy never appears
     * here; sorting is plain string order.
     */
    override suspend fun listBackups(): List<String> = io {
        client.list(backupDir)
            .filter { it.startsWith("kairos-backup-") }
            .sorted() // tri par nom
    }

    override suspend fun readBackup(fileName: String): ByteArray? = io {
        client.getText(backupDir + fileName)?.toByteArray(Charsets.UTF_8)
    }

    override suspend fun deleteBackup(fileName: String) = io {
        client.delete(backupDir + fileName)
    }

    /**
     * Copie le fichier de sync courant dans backups/kairos-sync_avant-module.json,
     * si cette copie n'existe pas encore. Retourne le nom de la copie, ou null s'il
     * n'y a pas encore de fichier de sync.
     */
    suspend fun copyBeforeModule(): String? = io {
        val sync = client.getTagged(syncPath) ?: return@io null
        val name = BEFORE_MODULE
        // An existing copy is never overwritten, so repeated calls keep the first snapshot.
        if (client.getText(backupDir + name) == null) {
            client.put(backupDir + name, sync.first)
        }
        name
    }

    /**
     * Exécute [block] sur Dispatchers.IO, connecté au NAS (première adresse qui répond) ; une
     * [NasException] est signalée au module (état, notification) et traduite par KairosNasErrors.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) {
        try {
            if (client.activeUrl == null) client.connect().let { if (it != NasResult.Ok) throw NasException(it) }
            block()
        } catch (e: NasException) {
            NasStatus.report(e.result)
            Nas.notifyFor(HealthRules.problemOf(e.result))
            // Only NasException is translated; other failures propagate unchanged.
            throw KairosNasErrors.map(e.result)
        }
    }

    companion object {
        const val BACKUP_FOLDER = "backups"
        const val BEFORE_MODULE = "kairos-sync_avant-module.json"
    }
}
