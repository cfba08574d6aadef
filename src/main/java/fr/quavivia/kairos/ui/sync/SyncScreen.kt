/*
 * Builds the synchronisation screen in Jetpack Compose from the flows of a SyncViewModel.
 * SyncScreen collects those flows and holds local flags for which confirmation or passphrase
 * dialog is open. It passes plain values and callbacks down to a long settings column, and a
 * module card list follows it. User actions go back to the view model either directly or through
 * small extension helpers. For imports and restores, a report that needs a passphrase stores a
 * retry lambda in shared MutableState. That makes a passphrase dialog appear, and submitting it
 * reruns the same import or restore with the typed passphrase.
 */
package fr.quavivia.kairos.ui.sync

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.ui.SetupCards
import ch.quavivia.nassync.ui.SyncCards
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ChangeLogEntity
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.data.sync.BackupCipher
import fr.quavivia.kairos.data.sync.BackupFile
import fr.quavivia.kairos.data.sync.Diagnosis
import fr.quavivia.kairos.data.sync.FolderCheck
import fr.quavivia.kairos.data.sync.ImportReport
import fr.quavivia.kairos.data.sync.NasAddress
import fr.quavivia.kairos.domain.BackupDot
import fr.quavivia.kairos.domain.NasHelp
import fr.quavivia.kairos.ui.components.HelpInfo
import fr.quavivia.kairos.ui.components.NumberField
import fr.quavivia.kairos.ui.components.plainKeyboard
import fr.quavivia.kairos.ui.settings.SwitchRow
import fr.quavivia.kairos.ui.theme.LocalKairosColors
import fr.quavivia.kairos.ui.util.Formats

/**
 * IP address field that reformats the typed text through [NasAddress.formatIpInput]
 * and shows a hint when a non-empty value is not a valid IP.
 */
@Composable
private fun IpAddressField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The field keeps its own TextFieldValue so that cursor and selection survive reformatting. It
    // starts with the cursor after the last character. remember has no key, so later changes to
    // value reach it only through the effect below.
    var fieldValue by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Keep the local text in step when the value changes from outside.
    LaunchedEffect(value) {
        // The comparison stops the effect from resetting the cursor when the new value is just the
        // text this field reported itself through onValueChange.
        if (fieldValue.text != value) {
            fieldValue = TextFieldValue(value, TextRange(value.length))
        }
    }
    // Validity is judged on the value held by the caller, not on the local text. An empty field
    // counts as valid, so no hint shows before anything is typed.
    val isValid = value.isEmpty() || NasAddress.isValidIp(value)
    // On each edit, the previous and typed text go through formatIpInput. When the result equals
    // what was typed, the typed value is kept whole, with its selection. Otherwise the text is
    // replaced and the cursor placed again. A cursor at the end of the typed text goes to the end
    // of the new text: typed length 5 with the cursor at 5 and a 6-character result puts the
    // cursor at 6. Any other cursor keeps its offset but is clamped: offset 4 on a 3-character
    // result becomes 3.
    OutlinedTextField(
        value = fieldValue,
        onValueChange = { typed ->
            val newText = NasAddress.formatIpInput(fieldValue.text, typed.text)
            // A cursor at the end stays at the end; otherwise it is clamped to the new text.
            val newCursor =
                if (typed.selection.collapsed && typed.selection.end == typed.text.length) newText.length
                else typed.selection.end.coerceAtMost(newText.length)
            fieldValue = if (newText == typed.text) typed else
                TextFieldValue(newText, TextRange(newCursor))
            onValueChange(newText)
        },
        modifier = modifier,
        label = { Text(stringResource(R.string.sync_nas_address)) },
        placeholder = { Text(stringResource(R.string.sync_nas_address_example)) },
        singleLine = true,
        supportingText = if (isValid) null else ({ Text(stringResource(R.string.sync_nas_address_incomplete)) }),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

// Main sync screen: collects the view model's state, hosts the scaffold, and shows the dialogs
// for diagnosis, browsing, folder questions, conflicts, imports, backups and passphrases.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyncScreen(viewModel: SyncViewModel = hiltViewModel()) {
    // Each flow is collected with collectAsStateWithLifecycle, so collection pauses while the
    // screen is below the started state, and any new emission recomposes this function.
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
    // message is a one-shot text. The effect below shows it as a long toast and then hands null
    // back through showMessage.
    val message by viewModel.message.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // The effect is keyed on message, so it runs again on every change. A null message does
    // nothing, which is why passing null back does not start another toast.
    LaunchedEffect(message) { message?.let { Toast.makeText(ctx, it, Toast.LENGTH_LONG).show(); viewModel.showMessage(null) } }
    // These flags live only in this composition. Each non-null or true value makes its matching
    // dialog appear further down.
    var openConflict by remember { mutableStateOf<ConflictEntity?>(null) }
    var pendingImport by remember { mutableStateOf<Uri?>(null) }
    var confirmRestore by remember { mutableStateOf<BackupFile?>(null) }
    var settingPassphrase by remember { mutableStateOf(false) }
    var disablingEncryption by remember { mutableStateOf(false) }
    // Action to run again once the user has entered the passphrase
    val retryWithPassphrase = remember { mutableStateOf<((String) -> Unit)?>(null) }
    // OpenDocumentTree returns null when the user cancels. The let then skips setFolder, so the
    // folder already chosen stays as it is.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { it?.let(viewModel::setFolder) }
    // CreateDocument receives the suggested file name from kairosBackupFileName() when launched.
    // The chosen Uri, or null on cancel, goes to onExportPicked.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        onExportPicked(ctx, viewModel, uri)
    }
    // The picked Uri is not imported at once. Storing it opens the replace-or-merge question
    // below, and a cancel stores null, which shows no dialog.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { pendingImport = it }

    // Everything sits in a single LazyColumn with two items: this screen's own settings column,
    // then the module's card list.
    Scaffold(topBar = { TopAppBar(title = { Text("Synchronisation") }) }) { pad ->
        LazyColumn(Modifier.padding(pad).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item {
                // onConfigChange ignores the address, path and folder strings it receives and
                // saves through the view model. The form values used come from the view model, not
                // from these arguments. canTest is false while a connection test runs.
                SyncSettingsCard(
                    settings, ctx, conflicts, viewModel, running, form,
                    formSaving = saving, browser = browser, onBrowserOpen = viewModel::openBrowser,
                    onTest = viewModel::testConnection, canTest = !testing,
                    onPickFolder = { folderPicker.launch(null) },
                    onExportEncrypted = { exportLauncher.launch(viewModel.kairosBackupFileName()) },
                    onImport = { importLauncher.launch(arrayOf("application/json", "application/octet-stream")) },
                    history = history,
                    onOpenConflict = { openConflict = it },
                    onConfigChange = { _: String, _: String, _: String -> saveNasAndToast(viewModel, ctx) },
                    onSetPassphrase = { settingPassphrase = true },
                    onRemovePassphrase = { disablingEncryption = true },
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // The NAS module's cards: its guided setup until a destination is set, then all of them.
            item {
                Column {
                    // The value is read without being used. As a Compose state read inside this
                    // Column, it makes the block run again when the revision changes, so
                    // settings() below is looked up afresh.
                    Nas.store.revision.intValue
                    // The full card set appears once a NAS is configured or online use is on.
                    // Otherwise only the setup cards show.
                    if (Nas.store.settings().let { it.nasConfigured || it.useOnline }) SyncCards() else SetupCards()
                }
            }
        }
    }
    // The diagnosis dialog stays on screen as long as the view model exposes a diagnosis. Both
    // buttons go back to the view model, which decides when it becomes null.
    diagnosis?.let { d ->
        DiagnosisDialog(d, onAccept = viewModel::acceptCertificate, onDismiss = viewModel::dismissDiagnosis)
    }
    // The browser dialog lives while the browser state is non-null. Opening, going up, choosing
    // and closing are all view-model calls.
    browser?.let { b ->
        NasBrowserDialog(
            b,
            onOpen = viewModel::browseInto,
            onUp = viewModel::browseUp,
            onChoose = viewModel::chooseBrowsed,
            onDismiss = viewModel::closeBrowser,
        )
    }
    // Answering with null means the user wants a new folder at the checked place. Passing a
    // neighbour means they want to use that existing folder instead.
    folderQuestion?.let { f ->
        FolderQuestionDialog(
            f,
            onNewHere = { viewModel.answerFolderQuestion(null) },
            onUseNeighbour = { viewModel.answerFolderQuestion(it) },
            onDismiss = viewModel::dismissFolderQuestion,
        )
    }
    // true keeps the local side of the conflict and false keeps the remote side. Only the dismiss
    // callback clears openConflict here.
    openConflict?.let { c ->
        ConflictDialog(c, onKeepLocal = { viewModel.resolve(c, true) },
            onKeepRemote = { viewModel.resolve(c, false) }, onDismiss = { openConflict = null })
    }
    // Both buttons clear pendingImport before starting, so the question closes at once. replace =
    // true replaces the current data and false merges it. These calls go to the private extension
    // further down, which carries the retry state.
    pendingImport?.let { uri ->
        AlertDialog(
            onDismissRequest = { pendingImport = null },
            title = { Text("Restaurer ce fichier ?") },
            text = { Text("Les données du fichier peuvent remplacer les données actuelles ou être fusionnées avec elles.") },
            confirmButton = { TextButton({ pendingImport = null; viewModel.import(ctx, retryWithPassphrase, uri, replace = true) }) { Text("Remplacer") } },
            dismissButton = { TextButton({ pendingImport = null; viewModel.import(ctx, retryWithPassphrase, uri, replace = false) }) { Text("Fusionner") } },
        )
    }
    // The list dialog shows while backups is non-null, so an empty list still opens it and shows
    // the "none found" line.
    backups?.let { list ->
        AlertDialog(
            onDismissRequest = viewModel::closeBackups,
            title = { Text("Sauvegardes du NAS") },
            text = {
                LazyColumn {
                    if (list.isEmpty()) item { Text("Aucune sauvegarde trouvée.") }
                    // Tapping an entry does not restore. It sets confirmRestore, which opens a
                    // second confirmation dialog above this list.
                    items(list) { backup -> TextButton({ confirmRestore = backup }) { Text(stringResource(R.string.sync_restore_item, destinationLabel(backup.destination), backup.name)) } }
                }
            },
            confirmButton = { TextButton(viewModel::closeBackups) { Text("Fermer") } },
        )
    }
    // Only the confirm button starts the restore. It clears confirmRestore first and passes the
    // shared retry state, so an encrypted backup can ask for its passphrase.
    confirmRestore?.let { b ->
        AlertDialog(
            onDismissRequest = { confirmRestore = null },
            title = { Text("Restaurer cette sauvegarde ?") },
            text = { Text("Les données actuelles seront remplacées par celles de la sauvegarde.") },
            confirmButton = { TextButton({ confirmRestore = null; viewModel.restore(ctx, retryWithPassphrase, b) }) { Text("Remplacer") } },
            dismissButton = { TextButton({ confirmRestore = null }) { Text("Annuler") } },
        )
    }
    // SetPassphraseDialog calls onSave and then onDismiss, so saving a passphrase also clears
    // settingPassphrase.
    if (settingPassphrase) {
        SetPassphraseDialog(
            onSave = { viewModel.setPassphrase(it) },
            onDismiss = { settingPassphrase = false },
        )
    }
    // Confirming passes a null passphrase to the view model, which turns encryption off, and
    // onDismiss then clears the flag.
    if (disablingEncryption) {
        DisableEncryptionDialog(
            onConfirm = { viewModel.setPassphrase(null) },
            onDismiss = { disablingEncryption = false },
        )
    }
    // The dialog appears whenever a retry lambda is stored. Its dismiss only clears the lambda,
    // which drops the pending import or restore without running it.
    readRetryWithPassphrase(retryWithPassphrase)?.let { action ->
        AskPassphraseDialog(onSubmit = action, onDismiss = { retryWithPassphrase.value = null })
    }
}

// Contenu de la carte de synchronisation : état de la synchro, résumé des
// conflits et bouton de synchronisation immédiate.
@Composable
private fun ColumnScope.SyncCardContent(
    context: Context,
    viewModel: SyncViewModel,
    settings: State<AppSettings>,
    conflicts: State<List<ConflictEntity>>,
    running: State<Boolean>,
) {
    // The status card's data all comes from settings.value, so the whole card recomposes when the
    // settings state changes.
    val status = settings.value.syncStatus

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val configured = settings.value.isSyncConfigured
        // If sync is not configured, the stored status state is ignored and NOT_CONFIGURED is
        // shown, whatever the last run recorded.
        val state = if (configured) status.state else SyncState.NOT_CONFIGURED
        // now is read once and passed to both BackupDot.of and daysUnseen, so the dot colour and
        // the day count use the same instant.
        val now = System.currentTimeMillis()

        // Pastille de synchronisation : le point qui change de couleur + le
        // titre sur une même ligne.
        val dot: BackupDot.Result = BackupDot.of(
            configured = configured,
            last = BackupDot.Last.valueOf(state.name),
            lastSuccessAt = status.lastSyncAt,
            watchSince = status.watchSince,
            now = now,
        )
        // Enum valueOf throws IllegalArgumentException for an unknown name, so BackupDot.Last must
        // declare a constant for every SyncState name used above.
        Row(verticalAlignment = Alignment.CenterVertically) {
            StatusDot(dot.color)
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(stateTitle(state)),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
        // Au-delà du seuil sans avoir rien vu : nombre de jours, en couleur
        // d'avertissement.
        if (dot.reason == BackupDot.Reason.NOT_SEEN_TOO_LONG) {
            // toInt truncates, so the shown count is a whole number of days and also picks the
            // plural form.
            val days = BackupDot.daysUnseen(
                status.lastSyncAt,
                status.watchSince,
                now,
            ).toInt()
            Text(
                pluralStringResource(R.plurals.backup_not_seen_days, days, days),
                color = LocalKairosColors.current.warning,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The stored message is hidden in the not-configured state and when it is blank.
        if (state != SyncState.NOT_CONFIGURED && status.message.isNotBlank())
            Text(status.message, style = MaterialTheme.typography.bodyMedium)
        // A lastSyncAt of zero or less counts as "never synced", and then neither the time line
        // nor the device line shows.
        if (status.lastSyncAt > 0) {
            // The relative part reads the clock again instead of using now, comparing the current
            // time with the last sync time.
            Text(
                stringResource(R.string.sync_last, Formats.dateTime(context, status.lastSyncAt),
                    Formats.countdown(context, System.currentTimeMillis(), status.lastSyncAt)),
                style = MaterialTheme.typography.bodySmall,
            )
            // Dernier poste ayant synchronisé.
            if (status.lastSyncDevice.isNotBlank())
                Text(
                    stringResource(R.string.sync_last_device, status.lastSyncDevice),
                    style = MaterialTheme.typography.bodySmall,
                )
        }
        // The NAS folder URL and the remote event count show only when WebDAV is configured.
        if (settings.value.webDav.isConfigured) {
            Text(
                stringResource(R.string.sync_nas_path, settings.value.webDav.folderUrl),
                style = MaterialTheme.typography.bodySmall,
            )
            // A negative remoteEvents hides the line, so zero still shows with its plural form.
            if (status.remoteEvents >= 0)
                Text(
                    pluralStringResource(R.plurals.sync_remote_events, status.remoteEvents, status.remoteEvents),
                    style = MaterialTheme.typography.bodySmall,
                )
        }
        // With no conflicts the line uses the muted surface colour. With one or more it switches
        // to the warning colour and a plural count.
        Text(
            if (conflicts.value.isEmpty()) stringResource(R.string.sync_no_conflict)
            else pluralStringResource(R.plurals.sync_warning_conflicts, conflicts.value.size, conflicts.value.size),
            color = if (conflicts.value.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else LocalKairosColors.current.warning,
            style = MaterialTheme.typography.bodySmall,
        )

        // NAS injoignable : message simple + point d'information sur la marche
        // à suivre.
        if (state == SyncState.OUT_OF_REACH) {
            // This help line shows only in the OUT_OF_REACH state, which needs a configured sync
            // because of the state choice above.
            HelpInfo(stringResource(R.string.help_nas_out_of_reach), NasHelp.Topic.OUT_OF_REACH)
        }

        // remember(viewModel) keeps one click action per view model, so the action is not rebuilt
        // on every recomposition. The button is disabled when sync is not configured or a run is
        // in progress.
        Button(
            onClick = remember(viewModel) { SyncNowAction(viewModel) },
            enabled = settings.value.isSyncConfigured && !running.value,
        ) {
            // While a run is in progress, a small spinner takes the place of the label.
            if (running.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.sync_now))
            }
        }
    }
}

/**
 * The form is read from the State at click time, so the toggle flips the current useHttps value
 * and not one captured at composition.
 */
private fun toggleHttps(viewModel: SyncViewModel, form: State<NasForm>) {
    val current = readForm(form)
    viewModel.setHttps(!current.useHttps)
}

/**
 * The toast is shown from saveNas's callback, so it appears only when the view model calls back
 * after the save.
 */
private fun saveNasAndToast(viewModel: SyncViewModel, context: Context) {
    viewModel.saveNas { toast(context, context.getString(R.string.sync_nas_saved)) }
}

@Composable
private fun LazyItemScope.FolderItem(
    onPickFolder: () -> Unit,
    settings: State<AppSettings>,
    viewModel: SyncViewModel,
) {
    // readSettings returns the current value when this item composes, and the item recomposes with
    // the settings State.
    val current = readSettings(settings)
    Column(
        modifier = Modifier.widthIn(max = 720.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            stringResource(R.string.sync_folder_hint),
            style = MaterialTheme.typography.bodySmall,
        )
        // A blank safTreeUri means no folder has been chosen, so the row with the folder name and
        // its remove button is left out.
        if (current.safTreeUri.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Folder, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                // weight(1f) lets the name take the spare width and pushes the remove button to
                // the row's end.
                Text(viewModel.folderName(current.safTreeUri), modifier = Modifier.weight(1f))
                TextButton(onClick = { viewModel.removeFolder() }) {
                    Text(stringResource(R.string.sync_remove))
                }
            }
        }
        // The same picker callback is used for both labels. Only the text changes, to "choose"
        // when no folder is set and to "change" otherwise.
        OutlinedButton(onClick = onPickFolder) {
            Text(
                stringResource(
                    if (current.safTreeUri.isBlank()) R.string.sync_folder_choose
                    else R.string.sync_folder_change
                )
            )
        }
    }
}

@Composable
private fun LazyItemScope.AutoBackupItem(
    viewModel: SyncViewModel,
    settings: State<AppSettings>,
) {
    // checked follows readSettings(settings).autoBackup, so the switch shows the stored value and
    // each flip goes to setAutoBackup.
    SwitchRow(
        title = stringResource(R.string.sync_auto),
        subtitle = stringResource(R.string.sync_auto_hint),
        checked = readSettings(settings).autoBackup,
        onChange = { viewModel.setAutoBackup(it) },
    )
}

@Composable
private fun destinationLabel(name: String): String {
    // Only the exact string "NAS" gets the NAS label. Any other destination name, an empty one
    // included, is labelled as a folder.
    return stringResource(if (name == "NAS") R.string.sync_destination_nas else R.string.sync_destination_folder)
}

/**
 * The when has no else, so adding a SyncState value stops compilation until it is given a title
 * here.
 */
private fun stateTitle(state: SyncState): Int = when (state) {
    SyncState.NOT_CONFIGURED -> R.string.sync_state_not_configured
    SyncState.OK -> R.string.sync_state_ok
    SyncState.WARNING -> R.string.sync_state_warning
    SyncState.ERROR -> R.string.sync_state_error
    SyncState.OUT_OF_REACH -> R.string.sync_state_out_of_reach
}

/**
 * Pastille de couleur d'état de sauvegarde.
 */
@Composable
fun StatusDot(dot: BackupDot.Color, size: Int = 16) {
    // The three BackupDot colours map onto the theme's success, warning and error colours. size is
    // taken in dp.
    val colors = LocalKairosColors.current
    val color = when (dot) {
        BackupDot.Color.GREEN -> colors.success
        BackupDot.Color.ORANGE -> colors.warning
        BackupDot.Color.RED -> colors.error
    }
    // Clipping to CircleShape before the background is what turns the square box into a round dot.
    Box(modifier = Modifier.size(size.dp).clip(CircleShape).background(color))
}

@Composable
private fun HistoryRow(entry: ChangeLogEntity) {
    val context = LocalContext.current
    // The action string picks a label. Any value outside the five listed, an unknown or empty one
    // included, is shown as an update.
    val action = stringResource(
        when (entry.action) {
            "create" -> R.string.history_create
            "delete" -> R.string.history_delete
            "purge" -> R.string.history_purge
            "resolve" -> R.string.history_resolve
            "restore" -> R.string.history_restore
            else -> R.string.history_update
        }
    )
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // A blank label falls back to the entity type, so the line is never left without a
        // subject.
        Text(
            stringResource(
                R.string.history_line,
                action,
                entry.label.ifBlank { entry.entityType },
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The second line shows the formatted timestamp and the device name, in smaller, muted
        // text.
        Text(
            stringResource(
                R.string.history_meta,
                Formats.dateTime(context, entry.timestamp),
                entry.deviceName,
            ),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Small readers and writers for the sync screen's state holders, plus the helpers that run
// imports, restores and exports and report their outcome with a toast.
internal fun readSettings(state: State<AppSettings>) = state.value

/**
 * Each reader returns the State's current value. Inside a composable, that read also subscribes
 * the caller to later changes.
 */
internal fun readConflicts(state: State<List<ConflictEntity>>) = state.value

internal fun readHistory(state: State<List<ChangeLogEntity>>) = state.value

internal fun readRunning(state: State<Boolean>) = state.value

internal fun readForm(state: State<NasForm>) = state.value

internal fun readDiagnosis(state: State<Diagnosis?>) = state.value

internal fun readTesting(state: State<Boolean>) = state.value

internal fun readBackups(state: State<List<BackupFile>>) = state.value

internal fun readBrowser(state: State<NasBrowser?>) = state.value

internal fun readFolderQuestion(state: State<FolderCheck?>) = state.value

internal fun readSaving(state: State<Boolean>) = state.value

internal fun readMessage(state: State<String?>) = state.value

internal fun readOpenConflict(state: MutableState<ConflictEntity?>) = state.value

/**
 * The writers set MutableState.value. Any composable that read the same holder recomposes, which
 * is how these writes open or close dialogs.
 */
internal fun writeOpenConflict(
  state: MutableState<ConflictEntity?>,
  entity: ConflictEntity?,
) {
  state.value = entity
}

internal fun readPendingImport(state: MutableState<Uri?>) = state.value

internal fun writePendingImport(
  state: MutableState<Uri?>,
  uri: Uri?,
) {
  state.value = uri
}

internal fun readConfirmRestore(state: MutableState<BackupFile?>) = state.value

internal fun writeConfirmRestore(
  state: MutableState<BackupFile?>,
  file: BackupFile?,
) {
  state.value = file
}

internal fun readSettingPassphrase(state: MutableState<Boolean>) = state.value

internal fun writeSettingPassphrase(
  state: MutableState<Boolean>,
  value: Boolean,
) {
  state.value = value
}

internal fun readDisablingEncryption(state: MutableState<Boolean>) = state.value

internal fun writeDisablingEncryption(
  state: MutableState<Boolean>,
  value: Boolean,
) {
  state.value = value
}

/** Replays the last import/restore once the user entered the passphrase that opens their file. */
internal fun readRetryWithPassphrase(state: MutableState<((String) -> Unit)?>) = state.value

/**
 * This writer accepts only a non-null action, and storing one makes the passphrase dialog appear.
 * Clearing is done by assigning null to the holder directly.
 */
internal fun writeRetryWithPassphrase(
  state: MutableState<((String) -> Unit)?>,
  value: (String) -> Unit,
) {
  state.value = value
}

private fun toast(context: Context, message: String) {
  // Toasts always use LENGTH_LONG and the Context handed in by the caller.
  Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

// A report either asks for a passphrase, which stores the retry to run once it is entered;
// or it is final, and ends in a toast.
private fun onImported(
  context: Context,
  retryWithPassphrase: MutableState<((String) -> Unit)?>,
  report: ImportReport,
  retry: (String) -> Unit,
) {
  // needsPassphrase is checked before ok, so such a report never produces a toast. It stores
  // retry, and the user's passphrase reruns the operation.
  if (report.needsPassphrase) {
    writeRetryWithPassphrase(retryWithPassphrase, retry)
  } else {
    // A report that is not ok must carry a message, because the !! throws NullPointerException
    // when message is null.
    toast(context, if (report.ok) context.getString(R.string.import_done, report.events) else report.message!!)
  }
}

/**
 * The extension wraps the view model's own import. It adds the toast and passphrase handling, and
 * its retry calls this same extension with the typed passphrase. Trace: the first call passes
 * null, and the report asks for a passphrase, so a retry is stored. The user enters "secret". The
 * retry then calls import(context, retryWithPassphrase, uri, replace, "secret"), which reaches the
 * view model with that passphrase.
 */
private fun SyncViewModel.import(
  context: Context,
  retryWithPassphrase: MutableState<((String) -> Unit)?>,
  uri: Uri,
  replace: Boolean,
  passphrase: String? = null,
) {
  import(uri, replace, passphrase) {
    // The retry captures uri and replace, so a second attempt repeats exactly the same import,
    // only with the passphrase added.
    onImported(context, retryWithPassphrase, it) { retried ->
      import(context, retryWithPassphrase, uri, replace, retried)
    }
  }
}

/**
 * Same pattern as the import extension: the retry captures the backup file and calls this
 * extension again with the passphrase.
 */
private fun SyncViewModel.restore(
  context: Context,
  retryWithPassphrase: MutableState<((String) -> Unit)?>,
  file: BackupFile,
  passphrase: String? = null,
) {
  restore(file, passphrase) {
    // A wrong passphrase that again needs one stores a new retry, so the dialog can show once more
    // for the same file.
    onImported(context, retryWithPassphrase, it) { retried ->
      restore(context, retryWithPassphrase, file, retried)
    }
  }
}

/**
 * A null Uri means the save picker was cancelled, and then nothing is exported and no toast
 * appears.
 */
private fun onExportPicked(
  context: Context,
  viewModel: SyncViewModel,
  uri: Uri?,
) {
  uri?.let {
    // The callback's boolean picks the success or failure toast.
    viewModel.export(it) { ok ->
      toast(context, context.getString(if (ok) R.string.export_done else R.string.export_failed))
    }
  }
}

// Corps de l'écran : état, conflits, NAS, dossier local, sauvegardes, chiffrement, export /
// import et historique.
@Composable
private fun LazyItemScope.SyncSettingsCard(
    settings: AppSettings,
    ctx: Context,
    conflicts: List<ConflictEntity>,
    viewModel: SyncViewModel,
    running: Boolean,
    form: NasForm,
    formSaving: Boolean,
    browser: NasBrowser?,
    onBrowserOpen: () -> Unit,
    onTest: () -> Unit,
    canTest: Boolean,
    onPickFolder: () -> Unit,
    onExportEncrypted: () -> Unit,
    onImport: () -> Unit,
    history: List<ChangeLogEntity>,
    onOpenConflict: (ConflictEntity) -> Unit,
    onConfigChange: (String, String, String) -> Unit,
    onSetPassphrase: () -> Unit,
    onRemovePassphrase: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberUpdatedState wraps the plain values in State objects that always hold the latest
    // value. Click lambdas and State-taking children read them when used, not when built.
    val settingsState = rememberUpdatedState(settings)
    val formState = rememberUpdatedState(form)
    // widthIn caps the column at 720 dp so the form stays readable on wide screens.
    Column(modifier.widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
        ) {
            // The card content takes States, so conflicts and running are wrapped the same way as
            // the settings.
            SyncCardContent(ctx, viewModel, settingsState, rememberUpdatedState(conflicts), rememberUpdatedState(running))
        }
        // Conflits en attente, juste après la carte de synchro.
        if (conflicts.isNotEmpty()) {
            Text(stringResource(R.string.sync_conflicts), style = MaterialTheme.typography.titleMedium)
            // Each conflict row is clickable as a whole, and a tap hands the conflict up to
            // SyncScreen, which opens its dialog.
            conflicts.forEach { conflict ->
                Column(Modifier.fillMaxWidth().clickable { onOpenConflict(conflict) }) { ConflictRow(conflict) }
            }
        }

        // Formulaire NAS : adresse, compte, dossier, rotation, puis Save / Test.
        Text(stringResource(R.string.sync_nas), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.sync_nas_hint), style = MaterialTheme.typography.bodySmall)
        HelpInfo(stringResource(R.string.help_nas_form), NasHelp.Topic.FORM)
        // HTTPS toggle; HTTP gets a warning label.
        Row(
            modifier = Modifier.clickable { toggleHttps(viewModel, formState) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox and the whole row both toggle HTTPS. The checkbox passes its new value,
            // and the row flips the current form value.
            Checkbox(form.useHttps, { viewModel.setHttps(it) })
            Text(stringResource(R.string.sync_nas_https))
        }
        // The HTTP warning shows whenever HTTPS is off.
        if (!form.useHttps) {
            Text(
                stringResource(R.string.sync_nas_http_warning),
                color = LocalKairosColors.current.warning, style = MaterialTheme.typography.bodySmall,
            )
        }
        // The address takes two thirds of the row and the port one third, and both align to the
        // top so their hint texts do not shift each other.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each change is written into the form through updateForm's copy, so the form state in
            // the view model is what feeds back into value.
            IpAddressField(
                value = form.address,
                onValueChange = { viewModel.updateForm { f -> f.copy(address = it) } },
                modifier = Modifier.weight(2f),
            )
            // Port input passes through formatPortInput before it is stored, and validity is
            // checked on the stored form value. The placeholder shows the default port for the
            // chosen scheme.
            OutlinedTextField(
                value = form.port,
                onValueChange = { viewModel.updateForm { f -> f.copy(port = NasAddress.formatPortInput(it)) } },
                modifier = Modifier.weight(1f),
                singleLine = true,
                isError = !NasAddress.isValidPort(form.port),
                supportingText = if (NasAddress.isValidPort(form.port)) null else {
                    { Text(stringResource(R.string.sync_nas_port_invalid)) }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                label = { Text(stringResource(R.string.sync_nas_port)) },
                placeholder = { Text(NasAddress.defaultPort(form.useHttps)) },
            )
        }
        // plainKeyboard is shared with the folder field below.
        OutlinedTextField(
            value = form.username,
            onValueChange = { viewModel.updateForm { f -> f.copy(username = it) } },
            modifier = Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.sync_nas_user)) },
            keyboardOptions = plainKeyboard,
        )
        // The field holds only a newly typed password.
        OutlinedTextField(
            value = form.newPassword,
            onValueChange = { viewModel.updateForm { f -> f.copy(newPassword = it) } },
            modifier = Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.sync_nas_password)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None, keyboardType = KeyboardType.Password),
            placeholder = { if (form.hasPassword) Text(stringResource(R.string.sync_nas_password_kept)) },
        )
        // The folder is a free text field, and nothing here formats it. Browsing offers another
        // way to fill it.
        OutlinedTextField(
            value = form.folder,
            onValueChange = { viewModel.updateForm { f -> f.copy(folder = it) } },
            modifier = Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.sync_nas_folder)) },
            keyboardOptions = plainKeyboard,
        )
        HelpInfo(stringResource(R.string.help_nas_account), NasHelp.Topic.ACCOUNT)
        // Browsing needs a form that can connect, and it is disabled while a browser is already
        // open.
        OutlinedButton(onClick = onBrowserOpen, enabled = form.canConnect && browser == null) {
            Text(stringResource(R.string.sync_nas_browse))
        }
        // Rotation : nombre de sauvegardes à conserver sur le NAS.
        NumberField(
            value = form.rotation,
            onValueChange = { viewModel.updateForm { f -> f.copy(rotation = it) } },
            label = stringResource(R.string.sync_rotation),
            modifier = Modifier.fillMaxWidth(),
            min = 1, max = 100,
        )
        // A non-blank pinned certificate hash shows a short note that a certificate is pinned.
        if (settings.webDav.pinnedCertSha256.isNotBlank()) {
            Text(stringResource(R.string.sync_nas_cert_pinned), style = MaterialTheme.typography.bodySmall)
        }
        // Save / Test / Disconnect sur la même ligne.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Saving needs a form that can connect and is blocked while a save runs, with a
            // spinner in place of the label during the save.
            Button(onClick = { onConfigChange(form.fullAddress, form.path, form.folder) }, enabled = form.canConnect && !formSaving) {
                if (formSaving) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text(stringResource(R.string.action_save))
            }
            // canTest is false while a test runs, so the same flag both disables the button and
            // swaps its label for a spinner.
            OutlinedButton(onClick = onTest, enabled = form.canConnect && canTest) {
                if (!canTest) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text(stringResource(R.string.sync_test))
            }
            // The remove button shows only once a WebDAV destination is stored.
            if (settings.webDav.isConfigured) TextButton(onClick = { viewModel.removeNas() }) { Text(stringResource(R.string.sync_remove)) }
        }
        HelpInfo(stringResource(R.string.help_nas_test), NasHelp.Topic.TROUBLE)
        // The certificate help shows only for HTTPS, the case where a certificate matters.
        if (form.useHttps) HelpInfo(stringResource(R.string.help_nas_certificate), NasHelp.Topic.CERTIFICATE)

        // Dossier local.
        Text(stringResource(R.string.sync_folder), style = MaterialTheme.typography.titleMedium)
        // The local folder item takes the settings State, so it reads the latest settings even
        // without new parameters.
        FolderItem(onPickFolder, settingsState, viewModel)

        // Sauvegardes : automatique, récupération.
        Text(stringResource(R.string.sync_backup), style = MaterialTheme.typography.titleMedium)
        AutoBackupItem(viewModel, settingsState)
        // Restoring from backups is offered only when sync is configured. loadBackups fills the
        // list that opens the backups dialog.
        if (settings.isSyncConfigured) {
            OutlinedButton(onClick = { viewModel.loadBackups() }) { Text(stringResource(R.string.sync_restore)) }
            HelpInfo(stringResource(R.string.help_nas_restore), NasHelp.Topic.RESTORE)
        }

        // Chiffrement : visible dès que la synchro est configurée ou qu'une phrase secrète existe.
        if (settings.isSyncConfigured || settings.encryptedPassphrase.isNotEmpty()) {
            // The switch reflects the stored passphrase; flipping it only opens a dialog.
            val encrypted = settings.encryptedPassphrase.isNotEmpty()
            // Arguments are title, subtitle, checked and onChange. Turning on opens the
            // set-passphrase dialog and turning off opens the confirmation, while checked keeps
            // following the stored passphrase.
            SwitchRow(
                stringResource(R.string.encryption_title),
                stringResource(if (encrypted) R.string.encryption_on_hint else R.string.encryption_off_hint),
                encrypted,
                { on -> if (on) onSetPassphrase() else onRemovePassphrase() },
            )
            // Changing the passphrase reuses the same dialog as setting one.
            if (encrypted) TextButton(onClick = onSetPassphrase) { Text(stringResource(R.string.encryption_change)) }
        }

        // Export to file, import from file.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The export button launches the create-document picker with the suggested backup
            // name, and the export itself starts only after a file is picked.
            OutlinedButton(onClick = onExportEncrypted) { Text(stringResource(R.string.sync_export)) }
            // The import accepts JSON and generic binary files.
            OutlinedButton(onClick = onImport) { Text(stringResource(R.string.sync_import)) }
        }

        Text(stringResource(R.string.sync_history), style = MaterialTheme.typography.titleMedium)
        // An empty history shows one placeholder line and no rows.
        if (history.isEmpty()) Text(stringResource(R.string.sync_history_empty), style = MaterialTheme.typography.bodySmall)
        history.forEach { HistoryRow(it) }
    }
}

/** Saisie (deux fois) d'une phrase de chiffrement d'au moins [BackupCipher.MIN_PASSPHRASE_LENGTH] caractères. */
@Composable
private fun SetPassphraseDialog(onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // Both fields start empty each time the dialog enters composition.
    var first by remember { mutableStateOf("") }
    var second by remember { mutableStateOf("") }
    // Length is checked before the match, so two equal but too-short entries report "too short"
    // first. Only an acceptable first entry that matches the second gives null and enables saving.
    val problem = when {
        !BackupCipher.isAcceptable(first) -> R.string.encryption_too_short
        first != second -> R.string.encryption_different
        else -> null
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.encryption_set_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.encryption_warning), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.encryption_all_devices), style = MaterialTheme.typography.bodySmall)
                PassphraseField(first, { first = it }, stringResource(R.string.encryption_passphrase))
                PassphraseField(second, { second = it }, stringResource(R.string.encryption_confirm))
                // No error shows while the first field is empty, so the dialog opens without a red
                // message even though saving is disabled.
                if (first.isNotEmpty() && problem != null) {
                    Text(stringResource(problem), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(first); onDismiss() }, enabled = problem == null) {
                Text(stringResource(R.string.action_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** Confirme l'arrêt du chiffrement : les fichiers suivants partent en clair. */
@Composable
private fun DisableEncryptionDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirming runs the action and then closes the dialog. The actual change is left to the
    // caller's callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.encryption_off_title)) },
        text = { Text(stringResource(R.string.encryption_off_message)) },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }) { Text(stringResource(R.string.encryption_off_action)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** Demande la phrase qui ouvre un fichier chiffré. */
@Composable
private fun AskPassphraseDialog(onSubmit: (String) -> Unit, onDismiss: () -> Unit) {
    // The typed passphrase lives only in this dialog, and a new dialog starts empty.
    var value by remember { mutableStateOf("") }
    // Submitting calls onDismiss, which clears the stored retry, before onSubmit runs it. A retry
    // that the run stores again is then not wiped out afterwards. OK stays disabled until
    // something is typed.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.encryption_ask_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.encryption_ask_message))
                PassphraseField(value, { value = it }, stringResource(R.string.encryption_passphrase))
            }
        },
        confirmButton = { TextButton(onClick = { onDismiss(); onSubmit(value) }, enabled = value.isNotEmpty()) { Text(stringResource(R.string.action_ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

@Composable
private fun PassphraseField(value: String, onChange: (String) -> Unit, label: String) {
    // The password keyboard with autocorrect and capitalization off keeps the keyboard from
    // changing what is typed. The visual transformation masks the text on screen only.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(label) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false, keyboardType = KeyboardType.Password),
    )
}
