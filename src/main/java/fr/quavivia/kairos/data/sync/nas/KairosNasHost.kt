package fr.quavivia.kairos.data.sync.nas

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

import ch.quavivia.nassync.SyncHost

import dagger.hilt.android.qualifiers.ApplicationContext

import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.sync.LocalStore
import fr.quavivia.kairos.data.sync.SyncManager
import fr.quavivia.kairos.work.WorkScheduler

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking

/**
 * Branchements pour Kairos du dossier de sauvegarde NAS : le sync entre appareils ne sait pas
 * utiliser les données de l'agenda ; Kairos fournit donc sa lecture/écriture locale.
 */
@Singleton
class KairosNasHost @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
    private val local: LocalStore,
    private val sync: SyncManager,
) : SyncHost {

    override val appName = "Kairos"
    override val renameKey = "kairos"
    override val secretAlias = "kairos_secrets"
    override val envelopeId = "kairos-encrypted"
    override val backupExt = "json"
    override val notificationIcon = R.drawable.ic_stat_kairos
    override val otherAppWriters = KairosHostRules.OTHER_APP_WRITERS
    override fun appVersion(): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /**
     * runBlocking holds the calling thread until the settings are read, which is why an interrupt
     * can surface here.
     */
    @Throws(InterruptedException::class)
    override fun suggestDeviceName(): String = runBlocking { settings.current().deviceName }

    /** Kairos' sync runs in its worker (WorkScheduler is stateless: one made here is the same). */
    override fun syncNow() = WorkScheduler(context, settings).enqueueSync("manual", immediate = true)

    /** New address, account or destination: a sync with them. */
    override fun settingsChanged() = WorkScheduler(context, settings).enqueueSync("settings")

    // Nombre de conflits en attente, relu depuis la base par refreshPending().
    @Volatile
    private var pendingConflicts = 0
    suspend fun refreshPending() {
        pendingConflicts = local.pendingConflicts()
    }
    /**
     * Uses the last count stored by refreshPending(); it stays 0 or stale until that runs.
     */
    override fun pendingActions(): List<String> = KairosHostRules.pendingActions(pendingConflicts) {
        context.resources.getQuantityString(R.plurals.sync_warning_conflicts, it, it)
    }

    override val canKeepBoth = false

    override suspend fun exportData(): ByteArray =
        KairosHostRules.export(local.snapshot())

    /**
     * Any exception from the import, except cancellation, is reported as false, so the caller sees
     * a failed import instead of an exception.
     */
    override suspend fun importData(bytes: ByteArray, replace: Boolean): Boolean = try {
        sync.importBytes(bytes, replace).ok
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        false
    }

    override fun previewLines(bytes: ByteArray): List<String> {
        // Bytes that preview() cannot read give no lines at all.
        val c = KairosHostRules.preview(bytes) ?: return emptyList()
        val r = context.resources
        // Each count is passed twice: once to pick the plural form, once to fill the placeholder.
        return listOf(
            r.getQuantityString(R.plurals.nashost_preview_events, c.events, c.events),
            r.getQuantityString(R.plurals.nashost_preview_tasks, c.tasks, c.tasks),
            r.getQuantityString(R.plurals.nashost_preview_templates, c.templates, c.templates),
        )
    }
}
