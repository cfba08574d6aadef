package fr.quavivia.kairos.data.sync

import java.io.IOException
import java.io.UnsupportedEncodingException

/**
 * Source distante de synchro. Le fichier de synchro est écrit en entier sous ETag ;
 * les sauvegardes sont stockées sous un nom distinct.
 */
interface RemoteStore {
    val name: String

    /** Prépare le stockage (vérif de connexion / création du dossier). Jette en cas d'échec. */
    @Throws(IOException::class)
    suspend fun prepare()

    /** Le fichier de synchro courant. */
    @Throws(IOException::class)
    suspend fun readSync(): DavFile?

    /** Écrit le fichier de synchro sous [etag]. */
    @Throws(IOException::class)
    suspend fun writeSync(bytes: ByteArray, etag: String?)

    @Throws(DavHttpException::class, UnsupportedEncodingException::class)
    suspend fun listBackups(): List<String>

    @Throws(IOException::class)
    suspend fun readBackup(fileName: String): ByteArray?

    @Throws(IOException::class)
    suspend fun writeBackup(fileName: String, bytes: ByteArray)

    @Throws(IOException::class)
    suspend fun deleteBackup(fileName: String)

    companion object {
        const val SYNC_FILE = "kairos-sync.json"
        const val BACKUP_PREFIX = "kairos-backup-"
    }
}
