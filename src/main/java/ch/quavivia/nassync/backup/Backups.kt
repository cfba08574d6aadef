package ch.quavivia.nassync.backup

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.NasLog
import ch.quavivia.nassync.guard.DeleteGuard
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.settings.NasStore
import ch.quavivia.nassync.tech.DeviceRegistry
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Dated backups: automatic at most once a day (skipped if identical by
 * hash) and manual on demand, a copy saved to `{appFolder}/_Backups`,
 * including safety copies before a manual restore.
 *
 * When encryption is on, the content is sealed with the passphrase
 * (the envelope id is passed to the cipher). Encryption on but no
 * usable passphrase → no copy created. The `_Backups` folder entry
 * stays in clear (directory names only).
 */
class Backups(
    private val store: NasStore,
    private val envelopeId: String,
    private val ext: String = "json",   // extension d'origine du contenu, vue à la sauvegarde
) {
    /**
     * Supplies `user/minVersion`. When set, the first creation of the
     * `_Backups` folder is refused while devices of that user are not up
     * to date according to [DeviceRegistry].
     */
    @Volatile
    var waitForUser: (() -> Pair<String, Long>)? = null

    /**
     * May we create the `_Backups` folder? Only asked when it doesn't exist
     * yet.
     */
    fun mayCreate(nas: NasClient, appFolder: List<String>): Boolean {
        val w = waitForUser ?: return true
        // A failed existence check counts as "folder absent", so the device check still applies.
        if (runCatching { nas.exists(dir(appFolder)) }.getOrDefault(false)) return true
        val (user, minVersion) = w()
        val all = Nas.registry(nas, appFolder).filter { it.user == user }
        val late = DeviceRegistry.blocking(all, System.currentTimeMillis(), minVersion = minVersion)
        if (late.isNotEmpty())
            NasLog.i(
                "backup",
                "_Backups pas encore créé : appareils pas à jour (${late.joinToString { it.name }})"
            )
        return late.isEmpty()
    }

    fun dir(appFolder: List<String>) = appFolder + "_Backups"

    // Cipher built from the current passphrase, used to seal new copies;
    // null when encryption is off or the passphrase isn't acceptable.
    private fun cipher(): BackupCipher? = if (store.settings().backupEncrypt)
        /**
         * An unacceptable passphrase yields null, which makes encode refuse the copy.
         */
        store.passphrase().takeIf { BackupCipher.isAcceptable(it) }?.let { BackupCipher(it, envelopeId) }
    else null

    // Readers tried on a copy's content: current pass, then old ones.
    private fun readers(): List<BackupCipher> =
        (listOf(store.passphrase()) + store.oldPassphrases())
            .filter { it.isNotEmpty() }.distinct()
            .map { BackupCipher(it, envelopeId) }

    /**
     * The file's transform at save time. Honours the variant: plain → raw
     * content, encrypted → sealed with the passphrase, otherwise null
     * (nothing saved).
     */
    fun encode(plain: ByteArray): ByteArray? {
        if (!store.settings().backupEncrypt) return plain   // variante "sans mot de passe"
        val c = cipher()
        if (c == null) {
            NasLog.w(
                "backup",
                "Chiffrement demandé mais pas de phrase secrète : copie datée pas faite"
            )
            return null
        }
        return c.seal(plain)
    }

    /** Any of the account's passphrases, current or old, opens it. */
    fun decode(bytes: ByteArray): ByteArray =
        SealedFiles.open(bytes, readers())

    /**
     * Lowercase hex, two digits per byte: 32 digest bytes give a 64-character string.
     */
    private fun hash(b: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

    /**
     * Dated auto copy, as per the settings; returns the file name or null.
     * At most one copy per local calendar day and per [dest], and none
     * when the content's hash equals the one of the last copy for [dest].
     * Retention is applied after each new copy.
     */
    fun auto(
        nas: NasClient, appFolder: List<String>,
        plain: ByteArray, device: String, dest: String,
    ): String? {
        if (!store.settings().backupAuto) return null
        // ISO year-month-day text, compared as a plain string with the stored day.
        val today = LocalDate.now().toString() // dated by the device's calendar date
        val h = hash(plain)
        // Either condition skips the copy. The day and hash are stored per dest, so other
        // destinations keep their own once-a-day slot.
        if (store.str("bk_day_$dest") == today || store.str("bk_hash_$dest") == h) return null
        // The stamps are written only when a name comes back, so a refused or impossible save is
        // retried on the next call.
        return save(nas, appFolder, plain, device)?.also {
            store.putStr("bk_day_$dest", today)
            store.putStr("bk_hash_$dest", h)
            rotate(nas, appFolder)
        }
    }

    /**
     * Writes a copy and returns its name. Null if the encode is impossible
     * (sealed variant without passphrase) or the `_Backups` folder may not
     * be created yet.
     */
    fun save(
        nas: NasClient, appFolder: List<String>, plain: ByteArray,
        device: String, beforeRestore: Boolean = false,
    ): String? {
        // Encoding runs first, so a sealed variant without a passphrase returns before the device
        // registry is consulted.
        val bytes = encode(plain) ?: return null
        // Creating the folder for the first time is guarded.
        if (!mayCreate(nas, appFolder)) return null
        val name = BackupNames.name(
            LocalDateTime.now(), device,
            ext = if (SealedFiles.isSealed(bytes)) "enc" else ext,
            beforeRestore,
        )
        nas.ensureDirs(dir(appFolder))
        val tmp = File.createTempFile("nassync", ".bk")
        // The temp file is removed even when the upload throws; the exception still reaches the
        // caller.
        try {
            tmp.writeBytes(bytes); nas.put(dir(appFolder) + name, tmp)
        } finally {
            tmp.delete()
        }
        NasLog.i("backup", "Copie datée enregistrée : $name")
        return name
    }

    /**
     * Applies retention, conservatively: large purge → actually deleted
     * only after confirmation (otherwise left unchanged and its size
     * returned); unreadable folder → nothing deleted. Returns 0 or the
     * count pending confirmation.
     */
    fun rotate(nas: NasClient, appFolder: List<String>, confirmed: Boolean = false): Int {
        // An unreadable listing deletes nothing and reports 0 pending.
        val names = runCatching { nas.list(dir(appFolder)) }.getOrNull() ?: return 0
        val today = LocalDate.now(); val del = BackupNames.toDelete(names, today)
        if (del.isEmpty()) return 0
        // Without confirmation, a purge that DeleteGuard judges large deletes nothing and returns
        // its size so the caller can ask.
        if (!confirmed && DeleteGuard.needsConfirm(del.size, names.size)) {
            NasLog.w(
                "backup",
                "Conservation : ${del.size} copies sur ${names.size} à effacer, " +
                    "en attente de ta confirmation"
            )
            return del.size
        }
        // Each delete is isolated: one failure does not stop the remaining deletions.
        del.forEach { runCatching { nas.delete(dir(appFolder) + it) } }
        NasLog.i("backup", "Conservation : ${del.size} ancienne(s) copie(s) effacée(s)")
        return 0
    }

    /** Newest-first backups for the restore screen (all variants). */
    fun list(nas: NasClient, appFolder: List<String>): List<BackupInfo> =
        BackupNames.newestFirst(runCatching { nas.list(dir(appFolder)) }.getOrNull() ?: emptyList())

    /** Copy content in plain text, whatever its variant. */
    fun read(nas: NasClient, appFolder: List<String>, name: String): ByteArray =
        decode(
            nas.getBytes(dir(appFolder) + name)
                ?: throw FileNotFoundException(name)
        )

    /**
     * Restore prep: reads the chosen copy, then saves a safety copy of the
     * current state. Returns the decrypted content.
     */
    fun prepareRestore(
        nas: NasClient, appFolder: List<String>, name: String, current: ByteArray, device: String,
    ): ByteArray {
        // If the chosen copy is missing or no passphrase opens it, this throws before any safety
        // copy is written.
        val content = read(nas, appFolder, name) // first: broken/unknown copy → nothing created
        // A null result (no passphrase, or folder creation refused) does not stop the restore; the
        // content is still returned.
        save(nas, appFolder, current, device, beforeRestore = true)
        return content
    }
}
