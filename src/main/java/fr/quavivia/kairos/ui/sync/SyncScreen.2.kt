package fr.quavivia.kairos.ui.sync

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.data.sync.BackupFile

// Main sync screen: collects the view model's state, hosts the scaffold, and shows the dialogs
// for diagnosis, browsing, folder questions, conflicts, imports, backups and passphrases.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyncScreen(viewModel: SyncViewModel = hiltViewModel()) {
    // Each flow is collected only while the screen is at least started.
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val conflicts by viewModel.conflicts.collectAsStateWithLifecycle()
    val history by viewModel.history.collectAsStateWithLifecycle()
    val running by viewModel.running.collectAsStateWithLifecycle()
    val form by viewModel.form.collectAsStateWithLifecycle()
    val diagnosis by viewModel.diagnosis.collectAsStateWithLifecycle()
    val testing by viewModel.testing.collectAsStateWithLifecycle()
    val backups by viewModel.backups.collectAsStateWithLifecycle()
    val browser by viewModel.browser.collectAsStateWithLifecycle()
    val folderQuestion by viewModel.folderQuestion.collectAsStateWithLifecycle()
    val saving by viewModel.saving.collectAsStateWithLifecycle()
    val message by viewModel.message.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Keyed on the message, so each new text shows one toast. Clearing it to null afterwards lets
    // the same text show again later, and the rerun on null shows nothing.
    LaunchedEffect(message) { message?.let { Toast.makeText(ctx, it, Toast.LENGTH_LONG).show(); viewModel.showMessage(null) } }
    var openConflict by remember { mutableStateOf<ConflictEntity?>(null) }
    var pendingImport by remember { mutableStateOf<Uri?>(null) }
    var confirmRestore by remember { mutableStateOf<BackupFile?>(null) }
    var settingPassphrase by remember { mutableStateOf(false) }
    var disablingEncryption by remember { mutableStateOf(false) }
    // Action to run again once the user has entered the passphrase
    var retryWithPassphrase by remember { mutableStateOf<((String) -> Unit)?>(null) }
    // A cancelled folder picker returns null, and the folder is left unchanged.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { it?.let(viewModel::setFolder) }
    // The result message from the view model is shown as a toast. A cancelled save dialog gives
    // null, and nothing is exported.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { u -> viewModel.exportTo(u) { m -> Toast.makeText(ctx, m, Toast.LENGTH_LONG).show() } }
    }
    // Only stores the picked file so the dialog can ask whether to replace or merge. A cancelled
    // picker gives null, so no dialog appears.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { pendingImport = it }

    Scaffold(topBar = { TopAppBar(title = { Text("Synchronisation") }) }) { pad ->
        LazyColumn(Modifier.padding(pad).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item {
                // Testing is allowed only when the test state is Idle, so a second test cannot
                // start while one is running.
                SyncSettingsCard(
                    settings, ctx, conflicts, viewModel, running, form,
                    formSaving = saving, browser = browser, onBrowserOpen = viewModel::openBrowser,
                    onTest = viewModel::testConnection, canTest = testing == SyncTestState.Idle,
                    onPickFolder = { folderPicker.launch(null) },
                    onExportEncrypted = { exportLauncher.launch(viewModel.kairosBackupFileName()) },
                    onImport = { importLauncher.launch(arrayOf("application/json", "application/octet-stream")) },
                    history = history,
                    onOpenConflict = { openConflict = it },
                    onConfigChange = { link: String, mount: String, dir: String -> viewModel.saveConfig(link, mount, dir) },
                    onSetPassphrase = { settingPassphrase = true },
                    onRemovePassphrase = { disablingEncryption = true },
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
    diagnosis?.let { d ->
        DiagnosisDialog(d, onTrust = viewModel::acceptCertificate, onDismiss = viewModel::dismissDiagnosis)
    }
    browser?.let { b ->
        NasBrowserDialog(
            b,
            onOpen = viewModel::browseInto,
            onUp = viewModel::browseUp,
            onChoose = viewModel::chooseBrowsed,
            onDismiss = viewModel::closeBrowser,
        )
    }
    // A null answer means create the folder; a non-null answer is the existing folder to use.
    folderQuestion?.let { f ->
        FolderQuestionDialog(
            f,
            onCreate = { viewModel.answerFolderQuestion(null) },
            onUse = { viewModel.answerFolderQuestion(it) },
            onDismiss = viewModel::dismissFolderQuestion,
        )
    }
    // true keeps the local version, false keeps the server's.
    openConflict?.let { c ->
        ConflictDialog(c, onKeepLocal = { viewModel.resolve(c, true) },
            onKeepServer = { viewModel.resolve(c, false) }, onDismiss = { openConflict = null })
    }
    // Both buttons clear pendingImport before starting, so the dialog closes at once. The first
    // attempt passes a null passphrase. If one is needed, the view model hands back a retry
    // action, which opens AskPassphraseDialog. Dismissing the dialog imports nothing.
    pendingImport?.let { uri ->
        AlertDialog(
            onDismissRequest = { pendingImport = null },
            title = { Text("Restaurer ce fichier ?") },
            text = { Text("Les données du fichier peuvent remplacer les données actuelles ou être fusionnées avec elles.") },
            confirmButton = { TextButton({ pendingImport = null; viewModel.restoreFromUri(uri, null, { Toast.makeText(ctx, it, Toast.LENGTH_LONG).show() }, { retryWithPassphrase = it }) }) { Text("Remplacer") } },
            dismissButton = { TextButton({ pendingImport = null; viewModel.mergeFromUri(uri, null, { Toast.makeText(ctx, it, Toast.LENGTH_LONG).show() }, { retryWithPassphrase = it }) }) { Text("Fusionner") } },
        )
    }
    backups?.let { list ->
        AlertDialog(
            onDismissRequest = viewModel::closeBackups,
            title = { Text("Sauvegardes du NAS") },
            text = {
                LazyColumn {
                    if (list.isEmpty()) item { Text("Aucune sauvegarde trouvée.") }
                    items(list) { backup -> TextButton({ confirmRestore = backup }) { Text(backup.name) } }
                }
            },
            confirmButton = { TextButton(viewModel::closeBackups) { Text("Fermer") } },
        )
    }
    // Backups picked from the NAS list can only replace the current data; merging is offered only
    // for files imported from the device.
    confirmRestore?.let { b ->
        AlertDialog(
            onDismissRequest = { confirmRestore = null },
            title = { Text("Restaurer cette sauvegarde ?") },
            text = { Text("Les données actuelles seront remplacées par celles de la sauvegarde.") },
            confirmButton = { TextButton({ confirmRestore = null; viewModel.restoreFromUri(b.uri, null, { Toast.makeText(ctx, it, Toast.LENGTH_LONG).show() }, { retryWithPassphrase = it }) }) { Text("Remplacer") } },
            dismissButton = { TextButton({ confirmRestore = null }) { Text("Annuler") } },
        )
    }
    if (settingPassphrase) {
        SetPassphraseDialog(
            onSave = { viewModel.setPassphrase(it) },
            onDismiss = { settingPassphrase = false },
        )
    }
    // Passing null as the passphrase turns encryption off.
    if (disablingEncryption) {
        DisableEncryptionDialog(
            onConfirm = { viewModel.setPassphrase(null) },
            onDismiss = { disablingEncryption = false },
        )
    }
    // Submitting passes the typed passphrase to the stored action. Dismissing drops the action, so
    // that import or restore is not retried.
    retryWithPassphrase?.let { action ->
        AskPassphraseDialog(onSubmit = action, onDismiss = { retryWithPassphrase = null })
    }
}
