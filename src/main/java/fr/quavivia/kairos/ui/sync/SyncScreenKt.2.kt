/*
 * Renders the sync settings screen as one lazy list whose content comes from the state flows of
 * SyncViewModel. Each flow is collected with lifecycle awareness, so a change in settings,
 * conflicts, form, busy flags, browser or history recomposes the affected rows. User actions go
 * back to the view model: form edits go through updateForm, settings changes through
 * updateSettings, and file and folder picks through activity-result launchers whose results are
 * passed to the matching view-model method. Three local flags and one nullable conflict decide
 * which dialog, if any, is drawn above the scaffold.
 */
package fr.quavivia.kairos.ui.sync

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.data.sync.NasAddress
import fr.quavivia.kairos.domain.NasHelp
import fr.quavivia.kairos.ui.components.HelpInfo
import fr.quavivia.kairos.ui.components.NumberField
import fr.quavivia.kairos.ui.components.plainKeyboard
import fr.quavivia.kairos.ui.settings.SwitchRow
import fr.quavivia.kairos.ui.theme.LocalKairosColors
import org.koin.androidx.compose.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyncScreen(
    onBack: () -> Unit,
    viewModel: SyncViewModel = koinViewModel()
) {
    val context = LocalContext.current
    // Each collected value is a snapshot for this composition. The form, busy and history sections
    // below read these snapshots rather than calling the view model again.
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val conflicts by viewModel.conflicts.collectAsStateWithLifecycle()
    val running by viewModel.running.collectAsStateWithLifecycle()
    val form by viewModel.form.collectAsStateWithLifecycle()
    val saving by viewModel.saving.collectAsStateWithLifecycle()
    val testing by viewModel.testing.collectAsStateWithLifecycle()
    val browser by viewModel.browser.collectAsStateWithLifecycle()
    val history by viewModel.history.collectAsStateWithLifecycle()
    // The conflict dialog is shown while this is non-null. Only onDismiss sets it back to null, so
    // the resolve callbacks by themselves leave the dialog open.
    var openConflict by remember { mutableStateOf<ConflictEntity?>(null) }
    // Both dialog flags are held with remember, so they live only as long as this composition and
    // start false when it is recreated.
    var settingPassphrase by remember { mutableStateOf(false) }
    var disablingEncryption by remember { mutableStateOf(false) }

    // OpenDocumentTree gives a null Uri when the user cancels. Unlike the exporter and importer
    // below, the result is passed to pickLocalFolder without a null check, so that method also
    // receives the cancel case.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        viewModel.pickLocalFolder(uri)
    }
    // Export en un fichier JSON unique.
    val exporter = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri -> uri?.let { viewModel.exportTo(it) } }
    // L'import accepte JSON, binaire et texte.
    val importer = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let { viewModel.importFrom(it) }
    }
    // The passphrase dialog is drawn before the scaffold while the flag is set. Confirming clears
    // the flag first, so the dialog closes even if the settings update runs later.
    if (settingPassphrase) {
        PassphraseDialog(
            title = stringResource(R.string.encryption_set_title),
            onDismiss = { settingPassphrase = false },
            onConfirm = { pass ->
                settingPassphrase = false
                // Save the typed passphrase AND auto-check encrypted outgoing.
                viewModel.updateSettings {
                    // The passphrase and the outgoing-encryption flag change in one copy. A single
                    // updateSettings call never leaves a passphrase saved with encryption still
                    // off.
                    it.copy(
                        syncPassphrase = pass,
                        syncEncryptOutgoing = true
                    )
                }
            }
        )
    }
    // Turning encryption off both clears the flag and blanks the passphrase, mirroring the confirm
    // path above. Dismissing only hides the dialog and leaves settings untouched.
    if (disablingEncryption) {
        ConfirmDialog(
            text = stringResource(R.string.encryption_off_message),
            confirm = stringResource(R.string.encryption_off_action),
            onDismiss = { disablingEncryption = false },
            onConfirm = {
                disablingEncryption = false
                viewModel.updateSettings { current ->
                    current.copy(
                        syncEncryptOutgoing = false,
                        syncPassphrase = ""
                    )
                }
            }
        )
    }
    // Keep-local passes true and keep-remote passes false as the second argument of resolve.
    openConflict?.let { c ->
        ConflictDialog(c, onKeepLocal = { viewModel.resolve(c, true) },
            onKeepRemote = { viewModel.resolve(c, false) }, onDismiss = { openConflict = null })
    }

    // The scaffold padding is applied to the list so the top bar never covers the first card.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.sync_title)) }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Card(
                    modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh)
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(stringResource(R.string.sync_last_sync, settings.lastSyncLabel()))
                        // The bar appears only while a sync is running. It is indeterminate
                        // because no progress value is given.
                        if (running) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        // The settings snapshot is captured once so that every timestamp read in
                        // this row comes from the same state.
                        val current = settings
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(stringResource(R.string.sync_now), style = MaterialTheme.typography.titleMedium)
                                val now = System.currentTimeMillis()
                                val lastSuccess = current.lastSyncSuccessMs
                                val last = current.lastSyncMs
                                // A successful sync time is preferred, then any sync time, and -1
                                // means neither was ever set. Whole-hour integer division
                                // truncates, so 90 minutes ago gives 5_400_000 / 3_600_000 = 1.
                                val ageHours = if (lastSuccess > 0) (now - lastSuccess) / 3_600_000 else if (last > 0) (now - last) / 3_600_000 else -1
                                // Under one hour, the minute count is computed from the same
                                // chosen timestamp, so 40 minutes gives 2_400_000 / 60_000 = 40.
                                // From 1 to 47 hours the hour count is shown. At 48 hours or more,
                                // days are whole-day truncated, so 50 hours shows 2.
                                val ago = when {
                                    ageHours < 0 -> stringResource(R.string.sync_never_done)
                                    ageHours < 1 -> stringResource(R.string.sync_ago_minutes, ((now - (lastSuccess.takeIf { it > 0 } ?: last)) / 60_000).toInt())
                                    ageHours < 48 -> stringResource(R.string.sync_ago_hours, ageHours.toInt())
                                    else -> stringResource(R.string.sync_ago_days, (ageHours / 24).toInt())
                                }
                                Text(ago, style = MaterialTheme.typography.bodyLarge)
                            }
                            // The button is disabled while running, which stops a second sync from
                            // being started from this screen during one in progress.
                            FilledTonalButton(onClick = { viewModel.syncNow() }, enabled = !running) { Text("") }
                        }
                    }
                }
            }

            // Conflits en attente, affichés juste après la carte de synchro.
            if (conflicts.isNotEmpty()) {
                // Conflicts get their own section only when the list is non-empty.
                item { ConflictsHeader() }
                // Keys carry a "c" prefix here and an "h" prefix for history. A conflict and a
                // history entry with the same id would otherwise clash, and LazyColumn requires
                // unique keys.
                items(conflicts, key = { "c${it.id}" }) { conflict ->
                    ConflictRow(conflict) { openConflict = conflict }
                }
            }

            item { Text("") }
            // Formulaire NAS : adresse, compte, dossier, rotation, puis Save / Test.
            item {
                // The NAS form reads the editable form flow, not the saved settings. Edits stay
                // local to the view model until save.
                Column(Modifier.widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.sync_nas_hint), style = MaterialTheme.typography.bodySmall)
                    HelpInfo(stringResource(R.string.help_nas_form), NasHelp.Topic.FORM)
                    val current = form
                    // HTTPS toggle; HTTP gets a warning label.
                    Row(
                        modifier = Modifier.clickable { viewModel.setHttps(!form.useHttps) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checkbox and the clickable row both call setHttps, so tapping either
                        // the box or the label toggles the scheme.
                        Checkbox(current.useHttps, { viewModel.setHttps(it) })
                        Text(stringResource(R.string.sync_nas_https))
                    }
                    // The warning is tied to the form's scheme, so it appears as soon as HTTPS is
                    // unticked, before anything is saved.
                    if (!current.useHttps) {
                        Text(
                            stringResource(R.string.sync_nas_http_warning),
                            color = LocalKairosColors.current.warning, style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The address takes two thirds of the row width and the port one third,
                        // through weights 2 and 1.
                        IpAddressField(
                            value = current.address,
                            onValueChange = { viewModel.updateForm { f -> f.copy(address = it) } },
                            modifier = Modifier.weight(2f)
                        )
                        // Raw input is normalised by formatPortInput before it is stored. The
                        // error state and supporting text then check the stored value with
                        // isValidPort, and the placeholder shows the default port for the current
                        // scheme.
                        OutlinedTextField(
                            value = current.port,
                            onValueChange = {
                                viewModel.updateForm { f -> f.copy(port = NasAddress.formatPortInput(it)) }
                            },
                            modifier = Modifier.weight(1f),
                            singleLine = true,
                            isError = !NasAddress.isValidPort(current.port),
                            supportingText = if (NasAddress.isValidPort(current.port)) null else {
                                { Text(stringResource(R.string.sync_nas_port_invalid)) }
                            },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("") },
                            placeholder = { Text(NasAddress.defaultPort(current.useHttps)) }
                        )
                    }
                    // Free-text: username, password, folder.
                    OutlinedTextField(
                        value = current.username,
                        onValueChange = { viewModel.updateForm { f -> f.copy(username = it) } },
                        modifier = Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text("") },
                        keyboardOptions = plainKeyboard
                    )
                    // The field edits newPassword only. When it is empty and a password is already
                    // stored (hasPassword), the placeholder says the existing one is kept.
                    // Material3 shows a placeholder only while the value is empty.
                    OutlinedTextField(
                        value = current.newPassword,
                        onValueChange = { viewModel.updateForm { f -> f.copy(newPassword = it) } },
                        modifier = Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text("") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None, keyboardType = KeyboardType.Password),
                        placeholder = {
                            if (form.hasPassword) Text(stringResource(R.string.sync_nas_password_kept))
                        }
                    )
                    // The folder is free text, edited through the same updateForm copy pattern as
                    // the other fields.
                    OutlinedTextField(
                        value = current.folder,
                        onValueChange = { viewModel.updateForm { f -> f.copy(folder = it) } },
                        modifier = Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text("") },
                        supportingText = { Text("") },
                        keyboardOptions = plainKeyboard
                    )
                    HelpInfo(stringResource(R.string.help_nas_account), NasHelp.Topic.ACCOUNT)
                    // The connection test is offered only when the form can connect and no browser
                    // is open. A non-null browser disables it.
                    OutlinedButton(
                        onClick = { viewModel.testConnection() },
                        enabled = current.canConnect && browser == null
                    ) { Text("") }
                    // Rotation : nombre de sauvegardes à conserver sur le NAS.
                    NumberField(
                        value = current.rotation,
                        onValueChange = { viewModel.updateForm { f -> f.copy(rotation = it) } },
                        label = stringResource(R.string.sync_rotation),
                        modifier = Modifier.fillMaxWidth(),
                        min = 1, max = 100
                    )
                    // The note reads the saved settings, so it appears once a certificate
                    // fingerprint is stored, whatever the form currently holds.
                    if (settings.webDav.pinnedCertSha256.isNotBlank()) {
                        Text(stringResource(R.string.sync_nas_cert_pinned), style = MaterialTheme.typography.bodySmall)
                    }
                    // Save / Test / Disconnect sur la même ligne.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Save receives the context and swaps its label for a small spinner while
                        // saving. The saving flag also disables it, blocking repeated taps.
                        Button(onClick = { viewModel.save(context) }, enabled = current.canConnect && !saving) {
                            if (saving) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                            else Text(stringResource(R.string.action_save))
                        }
                        // Test follows the same pattern as save, gated by canConnect and by its
                        // own testing flag.
                        OutlinedButton(
                            onClick = { viewModel.test() },
                            enabled = current.canConnect && !testing
                        ) {
                            if (testing) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                            else Text(stringResource(R.string.sync_test))
                        }
                        // Disconnect is offered only when the saved WebDAV settings report
                        // isConfigured.
                        if (settings.webDav.isConfigured()) TextButton(onClick = { viewModel.disconnect() }) { Text("") }
                    }
                    HelpInfo(stringResource(R.string.help_nas_test), NasHelp.Topic.TROUBLE)
                    // Certificate help applies only to the HTTPS scheme, so it is hidden for HTTP.
                    if (current.useHttps) HelpInfo(stringResource(R.string.help_nas_certificate), NasHelp.Topic.CERTIFICATE)
                }
            }

            item { Text("") }
            // Local folder picker.
            item {
                // Launching with null gives the folder picker no starting location.
                OutlinedButton(onClick = { folderPicker.launch(null) }) { Text("") }
            }
            item { Text("") }
            item { Text("") }

            // Chiffrement : visible dès que la synchro est configurée ou qu'une phrase secrète existe.
            if (settings.isSyncConfigured() || settings.encryptedPassphrase.isNotEmpty()) {
                // The switch state comes from the stored encrypted passphrase, not from the
                // dialogs. If either dialog is cancelled, the switch keeps showing the saved
                // state.
                val encrypted = settings.encryptedPassphrase.isNotEmpty()
                item {
                    // Switching on opens the passphrase dialog and switching off opens the
                    // confirmation. Neither changes settings until its dialog is confirmed.
                    SwitchRow(
                        stringResource(R.string.encryption_title),
                        stringResource(if (encrypted) R.string.encryption_on_hint else R.string.encryption_off_hint),
                        encrypted,
                        { on ->
                            if (on) settingPassphrase = true else disablingEncryption = true
                        }
                    )
                }
                if (encrypted) {
                    item {
                        // This opens the same passphrase dialog as enabling encryption, so
                        // confirming it replaces the passphrase and keeps outgoing encryption on.
                        TextButton(onClick = { settingPassphrase = true }) { Text("") }
                    }
                }
            }
            // This extra row depends only on sync being configured, independent of the encryption
            // condition above.
            if (settings.isSyncConfigured()) {
                item { Text("") }
            }
            item { Text("") }

            // Export to file, import from file.
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The timestamp uses the pattern yyyyMMdd-HHmm with Locale.ROOT, so the
                    // suggested file name uses ASCII digits whatever the device locale. The user
                    // can still rename it in the system picker.
                    OutlinedButton(onClick = {
                        
                        val ts = java.text.SimpleDateFormat("yyyyMMdd-HHmm", java.util.Locale.ROOT)
                            .format(java.util.Date())
                        exporter.launch("kairos-export-$ts.json")
                    }) { Text("") }
                    // Three MIME types are offered to the picker so that files saved with a
                    // generic binary or text type can still be chosen for import.
                    OutlinedButton(onClick = {
                        importer.launch(arrayOf("application/json", "application/octet-stream", "text/plain"))
                    }) { Text("") }
                }
            }
            if (settings.isSyncConfigured()) {
                item {
                    // Resetting sync is offered only when sync is configured.
                    OutlinedButton(onClick = { viewModel.resetSync() }) { Text("") }
                }
                item { Text("") }
            }
            item { Text("") }
            // A placeholder row stands in when there is no history, so the section never ends on a
            // bare heading.
            if (history.isEmpty()) {
                item { Text("") }
            }

            // History rows come last and use the "h" key prefix described above, keeping their
            // keys apart from conflict keys.
            items(history, key = { "h${it.id}" }) { entry -> HistoryRow(entry) }
        }
    }
}
