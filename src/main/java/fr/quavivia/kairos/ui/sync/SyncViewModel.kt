package fr.quavivia.kairos.ui.sync

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ChangeLogDao
import fr.quavivia.kairos.data.db.ChangeLogEntity
import fr.quavivia.kairos.data.db.ConflictDao
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SecretStore
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.settings.WebDavSettings
import fr.quavivia.kairos.data.sync.BackupFile
import fr.quavivia.kairos.data.sync.CertificateInfo
import fr.quavivia.kairos.data.sync.Diagnosis
import fr.quavivia.kairos.data.sync.FolderCheck
import fr.quavivia.kairos.data.sync.ImportReport
import fr.quavivia.kairos.data.sync.NasAddress
import fr.quavivia.kairos.data.sync.SyncManager
import fr.quavivia.kairos.data.sync.WebDavClient
import fr.quavivia.kairos.work.WorkScheduler
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel de l'écran de synchronisation : connexion au NAS, dossier local, export,
 * import, sauvegardes et conflits. Les actions tournent dans `viewModelScope`.
 */
@HiltViewModel
class SyncViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val secrets: SecretStore,
    internal val sync: SyncManager,
    private val work: WorkScheduler,
    conflictDao: ConflictDao,
    changeLogDao: ChangeLogDao,
) : ViewModel() {

    /** Réglages persistés. */
    val settings: StateFlow<AppSettings> = settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppSettings())

    /** Conflits en attente. */
    val conflicts: StateFlow<List<ConflictEntity>> = conflictDao.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Historique récent des modifications. */
    val history: StateFlow<List<ChangeLogEntity>> = changeLogDao.observeRecent(60)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** True pendant une synchronisation ou une sauvegarde (spinner). */
    val running: StateFlow<Boolean> = sync.running

    /** Formulaire NAS, éditable localement (validation par champ). */
    private val _form = MutableStateFlow(NasForm())
    val form: StateFlow<NasForm> = _form.asStateFlow()

    /** Panneau de diagnostic du dernier « Tester la connexion ». */
    private val _diagnosis = MutableStateFlow<Diagnosis?>(null)
    val diagnosis: StateFlow<Diagnosis?> = _diagnosis.asStateFlow()

    /** True pendant le test de connexion. */
    private val _testing = MutableStateFlow(false)
    val testing: StateFlow<Boolean> = _testing.asStateFlow()

    /** La feuille « sauvegardes du dossier » (null = fermée). */
    private val _backups = MutableStateFlow<List<BackupFile>?>(null)
    val backups: StateFlow<List<BackupFile>?> = _backups.asStateFlow()

    /** Message à afficher. */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        // On pré-remplit le formulaire depuis les réglages persistés.
        viewModelScope.launch {
            val current = settingsRepository.current()
            val parts = NasAddress.split(current.webDav.address, current.webDav.useHttps)
            _form.value = NasForm(
                address = parts.host,
                port = parts.port,
                path = parts.path,
                useHttps = current.webDav.useHttps,
                username = current.webDav.username,
                hasPassword = current.webDav.encryptedPassword.isNotBlank(),
                folder = current.webDav.folder,
                rotation = current.backupRotation,
                loaded = true,
            )
        }
    }

    private val _browser = MutableStateFlow<NasBrowser?>(null)
    val browser: StateFlow<NasBrowser?> = _browser.asStateFlow()

    private val _folderQuestion = MutableStateFlow<FolderCheck?>(null)
    val folderQuestion: StateFlow<FolderCheck?> = _folderQuestion.asStateFlow()

    private var pendingOnSaved: () -> Unit = {}

    private val _saving = MutableStateFlow(false)

    /** Sauvegarde du formulaire en cours (bouton grisé). */
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    // --- Formulaire NAS --------------------------------------------------------

    /** Met à jour le formulaire. */
    fun updateForm(transform: (NasForm) -> NasForm) {
        _form.value = transform(_form.value)
    }

    /** Bascule HTTPS et ajuste le port si l'utilisateur n'avait pas touché au port. */
    fun setHttps(useHttps: Boolean) {
        updateForm { form ->
            val portWasDefault = form.port.isBlank() ||
                form.port == NasAddress.defaultPort(form.useHttps)
            form.copy(port = if (portWasDefault) NasAddress.defaultPort(useHttps) else form.port,
                useHttps = useHttps)
        }
    }

    /** Config construite à partir du formulaire (mot de passe inchangé si vide). */
    private suspend fun formToSettings(): WebDavSettings {
        val form = _form.value
        val current = settingsRepository.current().webDav
        // L'empreinte de certificat épinglée ne vaut que pour le même serveur.
        val sameServer = current.address.trim() == form.fullAddress && current.useHttps == form.useHttps
        return WebDavSettings(
            address = form.fullAddress,
            username = form.username.trim(),
            encryptedPassword = if (form.newPassword.isNotEmpty()) secrets.encrypt(form.newPassword)
                                else current.encryptedPassword,
            folder = form.folder.trim().ifBlank { "/kairos" },
            useHttps = form.useHttps,
            pinnedCertSha256 = if (sameServer) current.pinnedCertSha256 else "",
        )
    }

    /** Le mot de passe à utiliser : celui saisi s'il y en a un, sinon les réglages. */
    private suspend fun password(config: WebDavSettings): String =
        if (_form.value.newPassword.isNotEmpty()) _form.value.newPassword
        else secrets.decrypt(config.encryptedPassword)

    /**
     * On recopie la casse que le NAS a vraiment renvoyée : si l'utilisateur a tapé « kairos »
     * et que le dossier existe sous « Kairos », le champ montre « Kairos » d'emblée — pas
     * seulement après coup dans un message de diagnostic.
     */
    private fun applyCase(check: FolderCheck?) {
        // Nothing happens without a resolution, or when the NAS casing already matched what was
        // typed.
        val outcome = check?.resolution ?: return
        if (!outcome.changed) return
        updateForm { it.copy(folder = check.folder) }
        showMessage(context.getString(R.string.sync_folder_case_fixed, outcome.requested, check.folder))
    }

    /**
     * « Enregistrer » le formulaire : on vérifie d'abord le dossier sur le NAS. Si `kairos-sync.json`
     * y est déjà, on enregistre sans poser de question ; sinon on demande.
     *
     * @param onSaved exécuté une fois tout réglé.
     */
    fun saveNas(onSaved: () -> Unit = {}) = viewModelScope.launch {
        _saving.value = true
        val config = formToSettings()
        // If the folder check throws, `check` is null and the form is saved without asking any
        // question.
        val check = runCatching { sync.inspectNasFolder(config, password(config)) }.getOrNull()
        // This is reset before the question is shown, so the save button is active again while the
        // question is open.
        _saving.value = false
        applyCase(check)
        if (check != null && !check.hasSyncFile) {
            // This callback is held until the user answers, then passed on by
            // `answerFolderQuestion`.
            pendingOnSaved = onSaved
            _folderQuestion.value = check       // → on demande confirmation
            return@launch
        }
        doSave(onSaved)
    }

    /**
     * Réponse à la question : [folder] = dossier retenu (tout est enregistré dedans) ;
     * null = garder le dossier du formulaire.
     */
    fun answerFolderQuestion(folder: String?) = viewModelScope.launch {
        _folderQuestion.value = null
        // A null answer keeps the folder already in the form.
        if (folder != null) updateForm { it.copy(folder = folder) }
        doSave(pendingOnSaved)
    }

    fun dismissFolderQuestion() { _folderQuestion.value = null }

    private suspend fun doSave(onSaved: () -> Unit) {
        // The settings are rebuilt here instead of reusing the earlier config. That way a folder
        // chosen in `answerFolderQuestion` is the one stored.
        settingsRepository.setWebDav(formToSettings())
        settingsRepository.setBackupRotation(_form.value.rotation)
        // Clearing `newPassword` makes later calls to `password()` decrypt the stored value.
        // `hasPassword` is read back from what was actually saved.
        _form.value = _form.value.copy(
            newPassword = "",
            hasPassword = settingsRepository.current().webDav.encryptedPassword.isNotBlank(),
        )
        onSaved()
        // Un dossier nouveau (ou différent) fait tout basculer dessus : on y synchronise tout de suite.
        work.enqueueSync(reason = "configuration", immediate = true)
    }

    // --- Choix du dossier sur le NAS -------------------------------------------

    /** Ouvre l'explorateur sur le dossier parent de celui du formulaire. */
    fun openBrowser() = browseTo(WebDavClient.pathOf(
        WebDavClient.segmentsOf(_form.value.folder).dropLast(1),
    ))

    /** Entre dans un sous-dossier affiché. */
    fun browseInto(name: String) = _browser.value?.let {
        browseTo(WebDavClient.pathOf(WebDavClient.segmentsOf(it.path) + name))
    }

    /** Remonte d'un cran. */
    fun browseUp() = _browser.value?.let {
        browseTo(WebDavClient.pathOf(WebDavClient.segmentsOf(it.path).dropLast(1)))
    }

    private fun browseTo(path: String) = viewModelScope.launch {
        // The previous listing stays in place while loading. Only the path, the loading flag and
        // the error change, so the list does not blink empty.
        _browser.value = (_browser.value ?: NasBrowser())
            .copy(path = path, loading = true, error = null)
        val config = formToSettings()
        // A new `NasBrowser` replaces the state in both branches, which ends loading. On error the
        // folder list is left at the default of a fresh `NasBrowser`.
        _browser.value = try {
            val entries = sync.browseNas(config, password(config), path)
            NasBrowser(
                path = path,
                // Seuls les sous-dossiers sont proposés, triés sans tenir compte de la casse.
                folders = entries.filter { it.isFolder }.map { it.name }
                    .sortedWith(String.CASE_INSENSITIVE_ORDER),
                hasSyncFile = entries.any { !it.isFolder && it.name == "kairos-sync.json" },
            )
        } catch (e: Exception) {
            NasBrowser(path = path, error = sync.errorMessage(e))
        }
    }

    /** Retient le dossier affiché dans le formulaire et ferme l'explorateur. */
    fun chooseBrowsed() {
        _browser.value?.let { updateForm { form -> form.copy(folder = it.path) } }
        _browser.value = null
    }

    fun closeBrowser() { _browser.value = null }

    // --- Connexion / diagnostic ------------------------------------------------

    /** Supprime la connexion au NAS et vide le formulaire. */
    fun removeNas() = viewModelScope.launch {
        settingsRepository.setWebDav(WebDavSettings())
        // `loaded = true` makes the screen show an empty form instead of a loading state.
        _form.value = NasForm(loaded = true)
    }

    /** « Tester la connexion » : panneau de diagnostic avec le résultat. */
    fun testConnection() = viewModelScope.launch {
        _testing.value = true
        val config = formToSettings()
        // If the test throws, `diagnosis` is null, so no panel opens. `_testing` is still reset.
        val diagnosis = runCatching { sync.testWebDav(config, password(config)) }.getOrNull()
        applyCase(diagnosis?.folderCheck)
        _diagnosis.value = diagnosis
        _testing.value = false
    }

    fun dismissDiagnosis() { _diagnosis.value = null }

    /** L'utilisateur approuve le certificat inconnu : on l'épingle, puis on ré-teste. */
    fun acceptCertificate(certificate: CertificateInfo) = viewModelScope.launch {
        // The whole form is stored together with the pin before re-testing. The test then builds
        // its config from the same address and scheme, so the new pin is kept rather than cleared.
        settingsRepository.setWebDav(formToSettings().copy(pinnedCertSha256 = certificate.sha256))
        _diagnosis.value = null
        // This starts its own coroutine, and nothing waits for it.
        testConnection()
    }

    /** Synchronise maintenant. */
    fun syncNow() = viewModelScope.launch { sync.sync("manual") }

    /** Active/désactive la sauvegarde automatique. */
    fun setAutoBackup(enabled: Boolean) = viewModelScope.launch { settingsRepository.setAutoBackup(enabled) }

    // --- Dossier local ---------------------------------------------------------

    /** Un dossier choisi : on mémorise l'URI **et** la permission système. */
    fun setFolder(uri: Uri) = viewModelScope.launch {
        // The persistable grant is taken before the URI is stored. If the grant cannot be made
        // persistable, this throws and the setting stays unchanged.
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        settingsRepository.setSafTreeUri(uri.toString())
        // Le fichier partagé change là où l'on regarde : on y synchronise tout de suite.
        work.enqueueSync(reason = "configuration", immediate = true)
    }

    /** Retire le dossier et relâche aussi la permission système. */
    fun removeFolder() = viewModelScope.launch {
        val uri = settingsRepository.current().safTreeUri
        if (uri.isNotBlank()) {
            // A failed release, for example when the permission is already gone, does not stop the
            // setting from being cleared.
            runCatching {
                context.contentResolver.releasePersistableUriPermission(
                    Uri.parse(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
        settingsRepository.setSafTreeUri("")
    }

    /** Nom affichable d'un dossier SAF, pour le réglage. */
    fun folderName(uri: String): String =
        runCatching { DocumentFile.fromTreeUri(context, Uri.parse(uri))?.name }.getOrNull() ?: uri

    // --- Export / restauration / échange ---------------------------------------

    /** Nom proposé pour un export : celui d'une sauvegarde datée de maintenant. */
    fun kairosBackupFileName(): String = SyncManager.backupFileName(System.currentTimeMillis())

    /** Exporte vers le fichier choisi. */
    fun export(uri: Uri, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        onDone(sync.exportTo(uri))
    }

    /**
     * Importe le fichier choisi ; [passphrase] est fourni quand l'archive est chiffrée
     * (première tentative = null).
     */
    fun import(uri: Uri, replace: Boolean, passphrase: String? = null, onDone: (ImportReport) -> Unit) = viewModelScope.launch {
        onDone(sync.importFrom(uri, replace, passphrase))
    }

    /** Enregistre le mot de passe de chiffrement. */
    fun setPassphrase(passphrase: String?) = viewModelScope.launch {
        sync.setPassphrase(passphrase)
        // On relance une synchronisation avec le nouveau mot de passe.
        work.enqueueSync(reason = "encryption", immediate = true)
    }

    /**
     * Ouvre « Récupérer une sauvegarde » : on vide la liste d'abord, puis on la remplit
     * (l'interface doit dire qu'elle cherche).
     */
    fun loadBackups() = viewModelScope.launch {
        // An empty list means the sheet is open and still searching, while null means the sheet is
        // closed.
        _backups.value = emptyList()
        _backups.value = sync.listBackups()
    }

    fun closeBackups() { _backups.value = null }

    /** Restaure une sauvegarde : on replie la feuille et on remonte le bilan. */
    fun restore(file: BackupFile, passphrase: String? = null, onDone: (ImportReport) -> Unit) =
        viewModelScope.launch {
            // The sheet is closed before the restore starts, so the report arrives with it already
            // closed.
            _backups.value = null
            onDone(sync.restoreBackup(file, passphrase))
        }

    /** Résout un conflit en gardant la version locale ou celle du NAS. */
    fun resolve(conflict: ConflictEntity, keepLocal: Boolean) = viewModelScope.launch {
        sync.resolveConflict(conflict.id, keepLocal)
    }

    fun showMessage(text: String?) { _message.value = text }
}
