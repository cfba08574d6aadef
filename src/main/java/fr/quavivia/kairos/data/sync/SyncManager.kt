/*
 * Runs one sync at a time. runSync picks the stores from settings, calls syncWith on each and
 * folds the rounds into one SyncStatus that it saves; then it can write dated backups. Each round
 * reads the remote file, merges it with a local snapshot against the saved base, and writes it
 * back under the ETag it read. Only then does it apply the merge locally. keys() decrypts the
 * stored phrases into cached ciphers: the writer seals outgoing files and the readers open
 * incoming ones, and import, restore and export use the same path. readReport turns their failures
 * into ImportReport values.
 */
package fr.quavivia.kairos.data.sync

import android.content.Context
import android.net.Uri
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.net.NasClient
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ConflictDao
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.DataChange
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SecretStore
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.data.settings.SyncStatus
import fr.quavivia.kairos.data.settings.WebDavSettings
import fr.quavivia.kairos.data.sync.nas.KairosNasHost
import fr.quavivia.kairos.data.sync.nas.NasRemoteStore
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Orchestre la synchronisation : choisit les destinations (NAS en WebDAV, dossier local),
 * lit le fichier distant (scellé ou non), fusionne avec [SyncEngine] contre la dernière base,
 * applique le résultat via [LocalStore], réécrit le fichier sous ETag, garde des sauvegardes
 * datées et tient l'état de synchro à jour. Porte aussi l'export, l'import, la phrase de
 * chiffrement, les sauvegardes et la résolution des conflits.
 */
@Singleton
class SyncManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
    private val secrets: SecretStore,
    private val local: LocalStore,
    private val conflictDao: ConflictDao,
    private val tracker: ChangeTracker,
    private val logger: AppLogger,
) {
    /**
     * Set only inside sync's lock and cleared in its finally block, so it cannot stay true after a
     * failed or cancelled run.
     */
    private val _running = MutableStateFlow(false)

    /** Vrai pendant une synchronisation. */
    val running: StateFlow<Boolean> = _running.asStateFlow()

    /** Une seule synchronisation à la fois. */
    private val mutex = Mutex()

    /** Une dérivation PBKDF2 coûte cher : un chiffreur par phrase. */
    private val ciphers = ConcurrentHashMap<String, BackupCipher>()

    // ── Synchronisation ─────────────────────────────────────────────────────

    suspend fun sync(reason: String): SyncReport = mutex.withLock {
        // A second caller suspends on the mutex until the current run ends and then runs its own
        // sync; calls are not merged.
        _running.value = true
        try {
            runSync(reason)
        } finally {
            _running.value = false
        }
    }

    /**
     * Settings are read once per run. Failure is reported only when every store failed; with at
     * least one success the status becomes OK or WARNING and the data is marked clean.
     */
    private suspend fun runSync(reason: String): SyncReport {
        val s = settings.current()
        // Kept so that a run where every store fails copies the last status, and its last sync
        // time and counts survive.
        val previous = s.syncStatus
        val stores = stores(s)
        if (stores.isEmpty()) {
            // With no store at all the status is replaced whole, not copied from previous.
            val status = SyncStatus(state = SyncState.NOT_CONFIGURED)
            settings.setSyncStatus(status)
            return SyncReport(status)
        }
        logger.info(TAG, "Sync ($reason) with ${stores.joinToString { it.name }}")
        // One timestamp for the whole run, shared by every round, the backup and the status.
        val now = System.currentTimeMillis()
        val keys = keys(s)
        val warnings = mutableListOf<String>()
        var received = 0
        var conflicts = 0
        // -1 means no round has reported a count yet.
        var remoteEvents = -1
        var remoteDevice = ""
        // Holds only the first failure, paired with whether it came from the local folder store,
        // which decides the message.
        var failure: Pair<Throwable, Boolean>? = null
        var done = 0
        for (store in stores) {
            try {
                val round = syncWith(store, keys, now, warnings)
                received += round.received
                conflicts += round.conflicts
                // A WebDAV store's count always wins, and any other store fills the count only
                // while it is still -1; for example, if WebDAV fails and the folder round
                // succeeds, the folder's count is used.
                if (store is WebDavStore || remoteEvents < 0) remoteEvents = round.remoteEvents
                // The first non-blank device name reported by a round is kept.
                if (remoteDevice.isBlank()) remoteDevice = round.remoteDevice
                done++
            } catch (e: Exception) {
                logger.error(TAG, "Sync with ${store.name} failed", e)
                if (failure == null) failure = e to (store is SafStore)
            }
        }
        failure?.let { (e, saf) ->
            if (done == 0) {
                val outOfReach = SyncErrors.isOutOfReach(e)
                val status = if (outOfReach) {
                    previous.copy(
                        state = SyncState.OUT_OF_REACH,
                        message = message(e, saf),
                        watchSince = previous.watchSince.takeIf { it > 0 } ?: now,
                    )
                } else {
                    previous.copy(state = SyncState.ERROR, message = message(e, saf))
                }
                settings.setSyncStatus(status)
                // Only an out-of-reach failure is reported as retryable.
                return SyncReport(status, retryable = outOfReach)
            }
            // At least one store succeeded, so the run still counts as a sync, with a warning
            // added.
            warnings += context.getString(R.string.sync_warning_partial)
        }

        if (s.autoBackup) {
            // Backup errors are logged and never fail the sync.
            runCatching { backup(stores, keys, s.backupRotation, now) }
                .onFailure { logger.warn(TAG, "Backup failed: ${it.message}") }
        }
        if (conflicts > 0) {
            warnings += context.resources.getQuantityString(R.plurals.sync_warning_conflicts, conflicts, conflicts)
        }
        // Any warning turns the state into WARNING and becomes the message, one warning per line;
        // watchSince goes back to 0 because at least one store was reached.
        val status = SyncStatus(
            state = if (warnings.isEmpty()) SyncState.OK else SyncState.WARNING,
            lastSyncAt = now,
            lastSyncDevice = remoteDevice.ifBlank { s.deviceName },
            message = if (warnings.isEmpty()) context.getString(R.string.sync_ok_message) else warnings.joinToString("\n"),
            remoteEvents = remoteEvents,
            watchSince = 0L,
        )
        // These steps run only after at least one successful round.
        refreshPending()
        settings.setSyncStatus(status)
        settings.markDataDirty(false)
        tracker.notifyOnly(DataChange.SYNC)
        return SyncReport(status, received = received, conflicts = conflicts)
    }

    /**
     * Result of one store's round, added into the run totals by runSync.
     */
    private class Round(val received: Int, val conflicts: Int, val remoteEvents: Int, val remoteDevice: String)

    /**
     * Un tour avec une destination : lecture, fusion, écriture sous ETag (recommencée quand
     * un autre appareil a écrit entre-temps), puis application locale et nouvelle base.
     */
    private suspend fun syncWith(store: RemoteStore, keys: BackupKeys, now: Long, warnings: MutableList<String>): Round {
        /**
         * The folder case is resolved before anything is read from or written to the store.
         */
        if (store is WebDavStore) checkFolder(store.client, warnings)
        store.prepare()
        // Le module NAS prend la suite : le fichier de sync d'avant lui est gardé (la copie n'est jamais écrasée).
        if (store is NasRemoteStore) store.copyBeforeModule()
        /**
         * Up to MAX_WRITE_TRIES (3) tries. A ConcurrentModificationException from writeSync starts
         * the next try with a fresh read and a fresh local snapshot, so the merge is redone
         * against what the other device wrote.
         */
        repeat(MAX_WRITE_TRIES) {
            val file = store.readSync()
            // file is null when the store has no sync file yet; otherwise its bytes are opened
            // with the reader keys before decoding.
            val remote = file?.let { BundleCodec.decode(SealedFiles.open(it.bytes, keys.readers)) }
            val mine = local.snapshot(now)
            val result = if (remote == null) {
                // Premier envoi : rien à recevoir, la base est ce qu'on dépose.
                val nothing = KairosBundle(exportedAt = now, deviceId = mine.deviceId, deviceName = mine.deviceName)
                EngineResult(mine, nothing, emptyList(), SyncEngine.restoreBase(mine))
            } else {
                // When no base is saved locally, one is rebuilt from the remote bundle.
                val base = local.base().ifEmpty { SyncEngine.restoreBase(remote) }
                SyncEngine.merge(mine, remote, base, now, mine.deviceName)
            }
            try {
                // Guarded by the ETag read in this try, which is null when no file existed.
                store.writeSync(seal(BundleCodec.encode(result.merged), keys.writer), file?.etag)
            } catch (e: ConcurrentModificationException) {
                logger.info(TAG, "${store.name}: sync file changed meanwhile, again")
                return@repeat
            }
            // Local data and the base change only after the write went through, so a retried try
            // leaves them untouched.
            local.apply(result.toApply)
            local.saveBase(result.newBase)
            local.saveConflicts(result.conflicts, now)
            if (store is WebDavStore) {
                // A certificate that the client reports as renewed becomes the new pin, and a
                // warning is added.
                store.client.renewedCertificate?.let {
                    settings.setPinnedCertificate(it.sha256)
                    warnings += context.getString(R.string.sync_warning_renewed)
                }
            }
            return Round(
                received = result.appliedCount,
                conflicts = result.conflicts.size,
                remoteEvents = result.merged.events.count { it.deletedAt == null },
                remoteDevice = remote?.deviceName.orEmpty(),
            )
        }
        /**
         * Reached only when all three tries lost the race; runSync then treats this like any other
         * store failure.
         */
        throw ConcurrentModificationException()
    }

    /** Le dossier du NAS tel que le serveur l'écrit (casse), retenu dans les réglages. */
    private suspend fun checkFolder(client: WebDavClient, warnings: MutableList<String>) {
        // A changed case is saved to settings and reported; the other spellings of the folder
        // found on the server are only reported.
        val resolution = client.resolveFolderCase()
        if (resolution.changed) {
            settings.setWebDavFolder(resolution.folder)
            warnings += context.getString(R.string.sync_warning_folder_case, resolution.folder)
        }
        if (resolution.otherVariants.isNotEmpty()) {
            warnings += context.getString(
                R.string.sync_warning_folder_variants,
                resolution.otherVariants.joinToString(", "),
                resolution.folder,
            )
        }
    }

    /**
     * Returns at most two stores, the remote one first and then the local folder.
     */
    private suspend fun stores(s: AppSettings): List<RemoteStore> = buildList {
        // Once the NAS module is set up, its store (addresses, pins) replaces Kairos' own WebDAV one.
        val nas = Nas.store.takeIf { Nas.ready && it.settings().nasConfigured }
        // The module's config and folder are used, and Kairos' own WebDAV settings and password
        // are ignored.
        if (nas != null) add(NasRemoteStore(NasClient(nas.nasConfig()), nas.settings().folder))
        else if (s.webDav.isConfigured) add(WebDavStore(client(s.webDav, password(s.webDav))))
        // The local folder store is added whether or not a remote store was.
        if (s.safTreeUri.isNotBlank()) add(SafStore(context, Uri.parse(s.safTreeUri)))
    }

    /**
     * A blank stored password skips decryption and gives an empty password.
     */
    private suspend fun password(config: WebDavSettings): String =
        if (config.encryptedPassword.isBlank()) "" else secrets.decrypt(config.encryptedPassword)

    private fun client(config: WebDavSettings, password: String) = WebDavClient(config, password, logger)

    // ── Sauvegardes ─────────────────────────────────────────────────────────

    /** Une sauvegarde datée par destination, sautée quand rien n'a changé depuis la dernière. */
    private suspend fun backup(stores: List<RemoteStore>, keys: BackupKeys, rotation: Int, now: Long) {
        // The snapshot is sealed once, and the same bytes go to every store under the same name.
        val snapshot = local.snapshot(now)
        val plain = BundleCodec.encode(snapshot)
        // Hashed with exportedAt set to 0 and before sealing, so two snapshots that differ only in
        // export time give the same hash and no new backup is written.
        val hash = sha256(BundleCodec.encode(snapshot.copy(exportedAt = 0L)))
        if (hash == settings.lastBackupHash()) return
        val bytes = seal(plain, keys.writer)
        val name = backupFileName(now)
        var written = false
        for (store in stores) {
            runCatching {
                store.writeBackup(name, bytes)
                // Set as soon as one store has the file, even if listing or pruning fails
                // afterwards.
                written = true
                val all = store.listBackups()
                // Keeps the last rotation names of the list, at least one, and deletes the others;
                // for example, rotation 5 with 7 backups listed deletes the first 2.
                all.dropLast(rotation.coerceAtLeast(1)).forEach { store.deleteBackup(it) }
            }.onFailure { logger.warn(TAG, "${store.name}: backup failed: ${it.message}") }
        }
        // Saved only when at least one store took the file, so a run where every store failed
        // writes the backup again next time.
        if (written) settings.setLastBackupHash(hash)
    }

    /**
     * A store that cannot list its backups adds nothing; the rest are merged and sorted by name,
     * highest first.
     */
    suspend fun listBackups(): List<BackupFile> {
        val s = settings.current()
        return stores(s).flatMap { store ->
            runCatching { store.listBackups() }
                .onFailure { logger.warn(TAG, "${store.name}: no backup list: ${it.message}") }
                .getOrDefault(emptyList())
                .map { BackupFile(store.name, it) }
        }.sortedByDescending { it.name }
    }

    suspend fun restoreBackup(file: BackupFile, passphrase: String?): ImportReport = readReport {
        // Matched by store name against the current settings; a destination that is no longer
        // configured gives an IOException, which readReport turns into a message.
        val store = stores(settings.current()).firstOrNull { it.name == file.destination }
            ?: throw IOException("No destination ${file.destination}")
        val bytes = store.readBackup(file.name) ?: throw IOException("No backup ${file.name}")
        // A restore always replaces local data.
        importOpened(bytes, replace = true, passphrase)
    }

    // ── Export / import ─────────────────────────────────────────────────────

    /** Exporte tout vers [uri], scellé quand une phrase de chiffrement est posée. */
    suspend fun exportTo(uri: Uri): Boolean = try {
        // Any failure, including a missing output stream, is logged and gives false.
        val keys = keys(settings.current())
        val bytes = seal(BundleCodec.encode(local.snapshot(), pretty = true), keys.writer)
        withContext(Dispatchers.IO) {
            // Mode wt truncates an existing file before writing.
            context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(bytes) }
                ?: throw IOException("Cannot write $uri")
        }
        true
    } catch (e: Exception) {
        logger.error(TAG, "Export failed", e)
        false
    }

    suspend fun importFrom(uri: Uri, replace: Boolean, passphrase: String? = null): ImportReport = readReport {
        val bytes = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IOException("Cannot read $uri")
        }
        importOpened(bytes, replace, passphrase)
    }

    suspend fun importBytes(bytes: ByteArray, replace: Boolean): ImportReport =
        readReport { importOpened(bytes, replace, null) }

    /** Remplace ([replace]) ou complète le contenu local ; [passphrase] s'ajoute aux phrases connues. */
    private suspend fun importOpened(bytes: ByteArray, replace: Boolean, passphrase: String?): ImportReport {
        // Phrases known from settings; a passphrase given here is put first.
        val known = keys(settings.current()).readers
        val readers = passphrase?.let { listOf(cipher(it)) + known } ?: known
        val bundle = BundleCodec.decode(SealedFiles.open(bytes, readers))
        // Replace mode counts every event in the file; merge mode applies only the records
        // newerRecords picks from the file over the local snapshot, and counts their events.
        val events = if (replace) {
            local.replaceAll(bundle)
            bundle.events.size
        } else {
            val newer = SyncEngine.newerRecords(local.snapshot(), bundle)
            local.apply(newer)
            newer.events.size
        }
        // Listeners are told even when the merge applied nothing.
        tracker.changed(DataChange.SYNC)
        return ImportReport(ok = true, events = events)
    }

    /** Un fichier scellé sans la bonne phrase redemande la phrase ; le reste devient un message. */
    private suspend fun readReport(block: suspend () -> ImportReport): ImportReport = try {
        // Both passphrase errors ask for a phrase again, and any other error gives only a message.
        block()
    } catch (e: PassphraseRequiredException) {
        ImportReport(ok = false, message = errorMessage(e), needsPassphrase = true)
    } catch (e: WrongPassphraseException) {
        ImportReport(ok = false, message = errorMessage(e), needsPassphrase = true)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops instead of ending up in
        // the catch-all below.
        throw e
    } catch (e: Exception) {
        logger.error(TAG, "Import failed", e)
        ImportReport(ok = false, message = errorMessage(e))
    }

    // ── Phrase de chiffrement ───────────────────────────────────────────────

    /**
     * Pose, change ([passphrase]) ou retire (null) la phrase. L'ancienne reste connue pour lire
     * les fichiers d'avant ; les sauvegardes existantes passent au nouveau régime.
     */
    suspend fun setPassphrase(passphrase: String?) {
        // The old keys are read before settings change, so existing backups are opened with the
        // phrases that sealed them.
        val s = settings.current()
        val old = keys(s)
        // null and empty both mean no phrase, and an empty value is then stored.
        val encrypted = passphrase?.takeIf { it.isNotEmpty() }?.let { secrets.encrypt(it) } ?: ""
        // The previous slot takes the current phrase, or keeps the older previous one when no
        // current phrase is set; setting A, then B, then C leaves C current and B previous, and A
        // is no longer known.
        settings.setPassphrases(encrypted, s.encryptedPassphrase.ifBlank { s.encryptedPreviousPassphrase })
        // null means there is no phrase to seal with.
        val target = passphrase?.takeIf { it.isNotEmpty() }?.let { cipher(it) }
        // Uses the store list from the settings read before the change; an error stops the
        // conversion for that store only.
        for (store in stores(s)) {
            runCatching {
                for (name in store.listBackups()) {
                    // A backup that cannot be read is skipped, and only a non-null result from
                    // reseal is written back under the same name.
                    val bytes = store.readBackup(name) ?: continue
                    SealedFiles.reseal(bytes, old.readers, target)?.let { store.writeBackup(name, it) }
                }
            }.onFailure { logger.warn(TAG, "${store.name}: backups not converted: ${it.message}") }
        }
    }

    /**
     * The writer is the current phrase's cipher, or null when there is none; readers list the
     * current then the previous phrase and skip blanks. With only a previous phrase set, files are
     * written unsealed but older sealed files still open.
     */
    private suspend fun keys(s: AppSettings): BackupKeys {
        val current = s.encryptedPassphrase.takeIf { it.isNotBlank() }?.let { cipher(secrets.decrypt(it)) }
        val previous = s.encryptedPreviousPassphrase.takeIf { it.isNotBlank() }?.let { cipher(secrets.decrypt(it)) }
        return BackupKeys(current, listOfNotNull(current, previous))
    }

    /**
     * Keyed by the plain phrase, so each phrase is turned into a cipher once for the life of this
     * singleton.
     */
    private fun cipher(passphrase: String) = ciphers.getOrPut(passphrase) { BackupCipher(passphrase) }

    /**
     * Without a writer the bytes go out unsealed and unchanged.
     */
    private fun seal(plain: ByteArray, writer: BackupCipher?): ByteArray = writer?.seal(plain) ?: plain

    // ── Conflits ────────────────────────────────────────────────────────────

    suspend fun resolveConflict(id: Long, keepLocal: Boolean) {
        // An id with no stored conflict is ignored.
        val conflict = conflictDao.get(id) ?: return
        // Resolved with this device's id and the current time.
        local.resolveConflict(conflict, keepLocal, settings.deviceId(), System.currentTimeMillis())
        tracker.changed(DataChange.SYNC)
        refreshPending()
    }

    /** The module's state card counts the pending conflicts (KairosNasHost.pendingActions). */
    private suspend fun refreshPending() {
        // Does nothing unless the module is ready and its host is a KairosNasHost.
        if (Nas.ready) (Nas.host as? KairosNasHost)?.refreshPending()
    }

    // ── NAS : dossier, explorateur, diagnostic ──────────────────────────────

    suspend fun inspectNasFolder(config: WebDavSettings, password: String): FolderCheck =
        client(config, password).inspectFolder()

    /**
     * Like inspectNasFolder, builds a new client from the given config and password rather than
     * the saved settings.
     */
    suspend fun browseNas(config: WebDavSettings, password: String, path: String): List<DavEntry> =
        client(config, password).browse(path)

    /**
     * Same as above: the test uses the config and password passed in.
     */
    suspend fun testWebDav(config: WebDavSettings, password: String): Diagnosis =
        client(config, password).diagnose()

    // ── Messages ────────────────────────────────────────────────────────────

    fun errorMessage(e: Throwable): String = message(e, saf = false)

    /**
     * HTTP codes other than 401, 403, 404, 409 and 507, such as 500, get a generic message that
     * carries the code; those five get specific messages from messageId.
     */
    private fun message(e: Throwable, saf: Boolean): String {
        if (e is DavHttpException && e.code !in setOf(401, 403, 404, 409, 507)) {
            return context.getString(R.string.sync_error_http, e.code)
        }
        return context.getString(messageId(e, saf))
    }

    /**
     * The first match wins: a 401 DavHttpException maps to the auth message, and the local folder
     * message is used only when no specific case applies.
     */
    private fun messageId(e: Throwable, saf: Boolean): Int =
        when {
            e is PassphraseRequiredException -> R.string.sync_error_passphrase_required
            e is WrongPassphraseException -> R.string.sync_error_passphrase_wrong
            e is UntrustedCertificateException || e is CertificateChangedException -> R.string.sync_error_certificate
            e is NotAKairosFileException -> R.string.sync_error_not_kairos
            e is UnsupportedBundleException -> R.string.sync_error_format
            e is DavHttpException && (e.code == 401 || e.code == 403) -> R.string.sync_error_auth
            e is DavHttpException && (e.code == 404 || e.code == 409) -> R.string.sync_error_folder
            e is DavHttpException && e.code == 507 -> R.string.sync_error_full
            SyncErrors.isOutOfReach(e) -> R.string.sync_error_unreachable
            saf -> R.string.sync_error_saf
            else -> R.string.sync_error_unknown
        }

    companion object {
        private const val TAG = "Sync"
        private const val MAX_WRITE_TRIES = 3

        /** Nom d'une sauvegarde datée ; l'ordre des noms est celui des dates. */
        fun backupFileName(now: Long): String =
            RemoteStore.BACKUP_PREFIX + SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.ROOT).format(Date(now)) + ".json"

        /**
         * Lowercase hex with two digits per byte, 64 characters in all.
         */
        private fun sha256(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
