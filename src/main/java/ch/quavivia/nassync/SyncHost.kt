package ch.quavivia.nassync

import android.content.Context
import androidx.compose.runtime.Composable
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.settings.OnlineService
import ch.quavivia.nassync.tech.DeviceEntry
import ch.quavivia.nassync.tech.FormatInfo
import ch.quavivia.nassync.tech.FormatStore

/**
 * Ce qui CHANGE d’une app à l’autre au-dessus du transport partagé.
 * Les membres avec une valeur par défaut ne sont surchargés que par les apps
 * qui en ont besoin ; les autres sont fournis par chaque app concrète.
 */
interface SyncHost {
    /** Nom de l’app (sert aussi au dossier proposé par défaut). */
    val appName: String
    val renameKey: String
    /** Version de l’app. */
    fun appVersion(): Long
    /** Zone propre à l’app ; vide par défaut. */
    @Composable fun OwnZone() {}
    /** Bloc affiché au-dessus ; vide par défaut. */
    @Composable fun Above() {}
    /** Dossier proposé à une nouvelle installation (`Apps/<nom>`). */
    val newInstallFolder: String get() = "Apps/$appName"
    /** La save se trouve à la racine du home du compte. */
    val userFolderLevel: Boolean get() = false
    /** Titres du bandeau des modifications en attente ; vide = pas de bandeau. */
    fun pendingActions(): List<String> = emptyList()
    /** Marqueurs pour reconnaître les dossiers propres aux autres appareils. */
    val deviceFolderMarkers: List<String> get() = emptyList()
    /** Les backups attendent les appareils de l’utilisateur. */
    val backupsWaitForUserDevices: Boolean get() = false
    /** Fusion « garder les deux » possible. */
    val canKeepBoth: Boolean get() = false
    /** Lignes lisibles d’un backup, pour l’aperçu avant application. */
    fun previewLines(bytes: ByteArray): List<String>
    /** Le Context localisé ; inchangé par défaut. */
    fun localized(ctx: Context): Context = ctx
    /** Le nom proposé à la création d’un appareil (dialogue de renommage). */
    @Throws(InterruptedException::class)
    fun suggestDeviceName(): String
    /** Lance une synchronisation immédiate. */
    fun syncNow()
    /** Réglages modifiés. */
    fun settingsChanged()
    /** Alias du secret. */
    val secretAlias: String
    /** Identifiant de l’enveloppe des backups. */
    val envelopeId: String
    /** Extension des backups. */
    val backupExt: String
    /** Exporte l’état métier. */
    suspend fun exportData(): ByteArray
    /** Importe l’état métier. */
    suspend fun importData(bytes: ByteArray, replace: Boolean): Boolean
    /** Icône de la notification. */
    val notificationIcon: Int
    /** Sélecteur du service en ligne ; par défaut celui du transport partagé. */
    @Composable fun MediaChoice(service: OnlineService, onChange: (OnlineService) -> Unit) {
        DefaultMediaChoice(service, onChange)
    }
    /** Format de base ; null = aucun. */
    fun baseFormat(): FormatInfo? = null
    /** Répare un fichier de format illisible en y réécrivant [baseFormat] ; lignes du compte-rendu. */
    fun repairFormat(client: NasClient, root: List<String>): List<String> {
        val base = baseFormat() ?: return emptyList()
        return if (FormatStore.update(client, root) { base }) listOf(FormatStore.FILE) else emptyList()
    }
    /** Appareils connus sous la racine de l’app sur le NAS ; vide par défaut. */
    fun knownDevices(nas: NasClient, appRoot: List<String>): List<DeviceEntry> = emptyList()
    /** Autres apps qui écrivent ; vide par défaut. */
    val otherAppWriters: Set<String> get() = emptySet()
}
