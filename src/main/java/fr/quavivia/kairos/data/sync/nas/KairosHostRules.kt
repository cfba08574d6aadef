package fr.quavivia.kairos.data.sync.nas

import fr.quavivia.kairos.data.sync.BundleCodec
import fr.quavivia.kairos.data.sync.KairosBundle
import fr.quavivia.kairos.data.sync.SealedFiles

/**
 * Single rule table for the host's names and export rules.
 */
object KairosHostRules {
    const val APP_NAME = "Kairos"
    const val BACKUP_EXT = "json"
    const val SECRET_ALIAS = "kairos_secrets"
    const val ENVELOPE_ID = "kairos-encrypted"
    const val RENAME_KEY = "kairos"

    /** Names of other apps that write these files. */
    val OTHER_APP_WRITERS = setOf("PitBox")

    data class PreviewCounts(val events: Int, val tasks: Int, val templates: Int)

    /** One action line for pending conflicts, or none. */
    fun pendingActions(conflicts: Int, label: (Int) -> String): List<String> =
        if (conflicts > 0) listOf(label(conflicts)) else emptyList()

    /** True when a SAF folder is set and it hasn't been reported today. */
    fun shouldReportSaf(safTreeUri: String, lastReportDay: Long, today: Long): Boolean =
        safTreeUri.isNotBlank() && lastReportDay != today

    /**
     * Encodes the bundle for export.
     */
    fun export(bundle: KairosBundle): ByteArray =
        BundleCodec.encode(bundle, pretty = true)

    /** Counts a file's live events, tasks and templates; null for sealed or unreadable files. */
    fun preview(bytes: ByteArray): PreviewCounts? {
        // Sealed files are checked first, so they yield null without any decode attempt.
        if (SealedFiles.isSealed(bytes)) return null
        // Any exception thrown while decoding becomes null instead of propagating.
        val bundle = runCatching { BundleCodec.decode(bytes) }.getOrNull() ?: return null
        // Only events with deletedAt set are left out; tasks and templates are counted in full.
        return PreviewCounts(
            events = bundle.events.count { it.deletedAt == null },
            tasks = bundle.tasks.size,
            templates = bundle.templates.size,
        )
    }
}
