/*
 * Builds a Compose card for configuration backups. It can save a backup to a remote destination,
 * list and restore saved backups, export and import a file through the system document picker, and
 * set an encryption passphrase. `primary` returns a connected client and the target folder
 * segments, or throws NasException. Each action button hands its suspend operation to `work`,
 * which flips `working`, clears `msgs`, runs the block on Dispatchers.IO, maps any exception to a
 * Msg and appends the result. Dialogs follow nullable or zero state: choosing from `backups` sets
 * `pendingRestore` through a callback, import fills `pendingImport`, and a positive `guardAsk`
 * asks before `rotateBackups`.
 */
package ch.quavivia.nassync.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.NasLog
import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.backup.BackupCipher
import ch.quavivia.nassync.backup.BackupInfo
import ch.quavivia.nassync.backup.PassphraseRequiredException
import ch.quavivia.nassync.backup.WrongPassphraseException
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasException
import ch.quavivia.nassync.net.NasResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Client connecté à la destination principale (le NAS s'il est configuré, sinon le premier
 * service disposant d'une adresse WebDAV) et segments du dossier cible.
 */
fun primary(): Pair<NasClient, List<String>> {
    val store = Nas.store
    val s = store.settings()
    // When a NAS is configured it always wins, and a failed NAS connection throws instead of
    // falling back to a service.
    if (s.nasConfigured) {
        val c = NasClient(store.nasConfig())
        val r = c.connect()
        // Any result other than Ok is wrapped in NasException, which `work` reports as an
        // "unreachable" warning carrying the result key.
        if (r != NasResult.Ok) throw NasException(r)
        return c to NasClient.segments(s.folder)
    }
    // Only services with a non-empty davUrl qualify, and the first in list order is used; if none
    // qualifies the call fails with "no destination".
    val sv = s.services.firstOrNull { it.davUrl().isNotEmpty() }
        ?: throw NasException(NasResult.Failed("no destination"))
    val c = NasClient(store.serviceConfig(sv))
    val r = c.connect()
    if (r != NasResult.Ok) throw NasException(r)
    return c to NasClient.segments(sv.folder)
}

/**
 * Carte de sauvegarde de la configuration : sauvegarder maintenant sur NAS, lister/restaurer,
 * et export/import manuel via le sélecteur système.
 */
@Composable
fun BackupCard(host: SyncHost) {
    val ctx = LocalContext.current
    val store = Nas.store
    val settings = store.settings()
    val scope = rememberCoroutineScope()

    var showInfo by remember { mutableStateOf(false) }
    // Phrase de chiffrement : n'existe que pour être saisie ou remplacée, jamais affichée.
    var phrase by remember { mutableStateOf("") }
    // A snapshot list, so entries appended from the coroutine in `work` recompose `Results`.
    val msgs = remember { mutableStateListOf<Msg>() }
    // True while an operation runs; it disables the four action buttons so two operations cannot
    // overlap.
    var working by remember { mutableStateOf(false) }
    // Null hides the list dialog, while an empty list still opens it and shows the "none" text.
    var backups by remember { mutableStateOf<List<BackupInfo>?>(null) }
    // Holds the chosen backup with its preview lines; when it is non-null the restore confirmation
    // is shown.
    var pendingRestore by remember { mutableStateOf<Pair<BackupInfo, List<String>>?>(null) }
    // Raw bytes read from the picked file, held until the user confirms or cancels the import.
    var pendingImport by remember { mutableStateOf<ByteArray?>(null) }
    // Zero hides the prompt; a positive count is shown in the message and passed on to
    // `rotateBackups`.
    var guardAsk by remember { mutableStateOf(0) }

    // The launcher hands back a null uri when the user cancels the picker, and then nothing runs.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri -> if (uri != null) work(msgs, scope, { working = it }) { exportBackup(host, store, ctx, uri) } }
    // The import callback only stores the bytes in `pendingImport`, so nothing is restored until
    // the dialog is confirmed.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri -> if (uri != null) work(msgs, scope, { working = it }) { importBackup(ctx, uri) { pendingImport = it } } }

    NCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            NTitle(stringResource(R.string.ns_bk))
            TextButton(onClick = { showInfo = true }) { Text("ⓘ") }
        }
        NHint(stringResource(R.string.ns_bk_line))

        // Each checkbox writes straight into the store through a copy of the settings.
        CheckRow(stringResource(R.string.ns_bk_auto), settings.backupAuto) { v ->
            store.update { it.copy(backupAuto = v) }
        }
        CheckRow(stringResource(R.string.ns_bk_encrypt), settings.backupEncrypt) { v ->
            store.update { it.copy(backupEncrypt = v) }
        }

        // The passphrase controls appear only while encryption is on, and the label changes
        // depending on whether a passphrase is already stored.
        if (settings.backupEncrypt) {
            OutlinedTextField(
                value = phrase,
                onValueChange = { phrase = it },
                modifier = Modifier.fillMaxWidth(),
                visualTransformation = PasswordVisualTransformation(),
                label = {
                    Text(stringResource(
                        if (store.passphrase().isNotEmpty()) R.string.ns_bk_phrase_keep
                        else R.string.ns_bk_phrase,
                    ))
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )
            InfoBox(Msg.Kind.WARN, stringResource(R.string.ns_bk_phrase_warn))
            // The save button appears only after something has been typed.
            if (phrase.isNotEmpty()) {
                TextButton(onClick = {
                    msgs.clear()
                    when {
                        // The length check runs before storing. A false return from setPassphrase
                        // is shown as a keystore error, and on success the field is cleared so the
                        // phrase is not kept in state.
                        !BackupCipher.isAcceptable(phrase) ->
                            msgs += Msg(Msg.Kind.ERR, R.string.ns_bk_phrase_short)
                        !store.setPassphrase(phrase) ->
                            msgs += Msg(Msg.Kind.ERR, R.string.ns_t_keystore)
                        else -> {
                            phrase = ""
                            msgs += Msg(Msg.Kind.OK, R.string.ns_bk_phrase_saved)
                        }
                    }
                }) { Text(stringResource(R.string.ns_bk_phrase_set)) }
            }
            CheckRow(stringResource(R.string.ns_bk_encrypt_export), settings.encryptExport) { v ->
                store.update { it.copy(encryptExport = v) }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Button(
                modifier = Modifier.weight(1f),
                enabled = !working,
                onClick = { work(msgs, scope, { working = it }) { saveBackup(host, store) { guardAsk = it } } },
            ) { Text(stringResource(R.string.ns_bk_now)) }
            OutlinedButton(
                modifier = Modifier.weight(1f),
                enabled = !working,
                onClick = {
                    work(msgs, scope, { working = it }) { loadBackupList { backups = it } }
                },
            ) { Text(stringResource(R.string.ns_bk_list)) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(
                modifier = Modifier.weight(1f),
                enabled = !working,
                onClick = { exportLauncher.launch("${host.appName.lowercase()}-export.json") },
            ) { Text(stringResource(R.string.ns_bk_export)) }
            OutlinedButton(
                modifier = Modifier.weight(1f),
                enabled = !working,
                onClick = { importLauncher.launch(arrayOf("*/*")) },
            ) { Text(stringResource(R.string.ns_bk_import)) }
        }

        Results(msgs)
    }

    if (showInfo) {
        AlertDialog(
            onDismissRequest = { showInfo = false },
            confirmButton = { TextButton(onClick = { showInfo = false }) { Text("OK") } },
            title = { Text(stringResource(R.string.ns_bk)) },
            text = { Text(stringResource(R.string.ns_bk_info)) },
        )
    }

    // Choisir une sauvegarde → aperçu du contenu → confirmer.
    backups?.let { list ->
        AlertDialog(
            onDismissRequest = { backups = null },
            title = { Text(stringResource(R.string.ns_bk_list)) },
            confirmButton = { TextButton(onClick = { backups = null }) { Text("OK") } },
            text = {
                Column(
                    modifier = Modifier
                        .heightIn(max = 420.dp)
                        .verticalScroll(rememberScrollState()),
                ) {
                    // An empty list leaves only this line, because the loop below draws nothing.
                    if (list.isEmpty()) Text(stringResource(R.string.ns_bk_none))
                    for (b in list) {
                        // Tapping an entry first closes the list, then loads a preview in the
                        // background; that preview reopens the flow through `pendingRestore`.
                        TextButton(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                backups = null
                                work(msgs, scope, { working = it }) {
                                    previewBackup(b, host) { pendingRestore = it }
                                }
                            },
                        ) {
                            // The time is split into two-character chunks and the first two are
                            // joined, so "143012" is shown as "14:30".
                            val at = "${b.date} ${
                                b.time.chunked(2).take(2).joinToString(":")
                            }"
                            // Backups taken just before a restore get an extra marker after the
                            // device name.
                            val before = if (b.beforeRestore) " · ${
                                stringResource(R.string.ns_bk_before)
                            }" else ""
                            Text("$at · ${b.device}$before")
                        }
                    }
                }
            },
        )
    }
    pendingRestore?.let { (b, lines) ->
        AlertDialog(
            onDismissRequest = { pendingRestore = null },
            title = { Text(stringResource(R.string.ns_bk_restore_q, "${b.date}", b.device)) },
            confirmButton = {
                Button(onClick = {
                    pendingRestore = null
                    work(msgs, scope, { working = it }) { restoreBackup(host, store, b) }
                }) { Text(stringResource(R.string.ns_t_confirm)) }
            },
            dismissButton = { TextButton(onClick = { pendingRestore = null }) {
                Text(stringResource(R.string.ns_t_cancel))
            } },
            text = {
                Column {
                    // Preview lines come from `previewBackup` and are listed as bullets above the
                    // restore warning.
                    for (l in lines) Text("• $l")
                    Text(stringResource(R.string.ns_bk_restore_warn))
                }
            },
        )
    }
    // Confirming calls `restoreBytes` with its default mode, while the dismiss slot holds a second
    // action that restores with replace = true. Tapping outside the dialog only discards the
    // bytes.
    pendingImport?.let { bytes ->
        AlertDialog(
            onDismissRequest = { pendingImport = null },
            title = { Text(stringResource(R.string.ns_bk_import)) },
            confirmButton = {
                Button(onClick = {
                    pendingImport = null
                    work(msgs, scope, { working = it }) { restoreBytes(host, bytes) }
                }) { Text(stringResource(R.string.ns_t_confirm)) }
            },
            dismissButton = {
                OutlinedButton(onClick = {
                    pendingImport = null
                    work(msgs, scope, { working = it }) { restoreBytes(host, bytes, replace = true) }
                }) { Text(stringResource(R.string.ns_bk_import_replace)) }
            },
            text = {
                Column {
                    // `previewLines` is called during composition, so it runs again whenever this
                    // dialog recomposes.
                    for (l in host.previewLines(bytes)) Text("• $l")
                    Text(stringResource(R.string.ns_bk_import_q))
                }
            },
        )
    }

    if (guardAsk > 0) {
        // The confirm handler copies the count into `n` before resetting `guardAsk`, because the
        // background block would otherwise read 0.
        AlertDialog(
            onDismissRequest = { guardAsk = 0 },
            title = { },
            confirmButton = {
                Button(onClick = {
                    val n = guardAsk
                    guardAsk = 0
                    work(msgs, scope, { working = it }) { rotateBackups(n) }
                }) { Text(stringResource(R.string.ns_t_delete)) }
            },
            dismissButton = { TextButton(onClick = { guardAsk = 0 }) {
                Text(stringResource(R.string.ns_t_cancel))
            } },
            text = { Text(stringResource(R.string.ns_guard_backups, guardAsk)) },
        )
    }
}

/** Exécute une opération de sauvegarde hors du thread UI et affiche son verdict. */
private fun work(
    msgs: SnapshotStateList<Msg>,
    scope: CoroutineScope,
    setWorking: (Boolean) -> Unit,
    block: suspend () -> Msg?,
) {
    // `working` and the messages change before the coroutine starts, so the buttons disable and
    // old messages vanish at once.
    setWorking(true)
    msgs.clear()
    scope.launch {
        val res: Msg? = try {
            // The block runs on the IO dispatcher, and the specific exceptions are caught before
            // the general Exception handler.
            withContext(Dispatchers.IO) { block() }
        } catch (e: NasException) {
            Msg(Msg.Kind.WARN, R.string.ns_bk_unreachable, listOf(e.result.key))
        } catch (e: PassphraseRequiredException) {
            Msg(Msg.Kind.ERR, R.string.ns_bk_need_phrase)
        } catch (e: WrongPassphraseException) {
            Msg(Msg.Kind.ERR, R.string.ns_bk_wrong_phrase)
        } catch (e: Exception) {
            // Only unexpected exceptions are logged; the known ones become user messages without a
            // log entry.
            NasLog.e("backup", "Erreur", e)
            Msg(Msg.Kind.ERR, R.string.ns_bk_error, listOf(e.javaClass.simpleName))
        }
        // `working` is reset after every outcome, including errors, because the catches turn each
        // failure into a value.
        setWorking(false)
        // A null result means the operation had nothing to report, so the message list stays
        // empty.
        res?.let { msgs += it }
    }
}
