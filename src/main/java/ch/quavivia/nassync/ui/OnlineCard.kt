/*
 * Shows an editable card for one online storage service and saves and tests it. The saved entry is
 * copied into local state, and the user edits the provider, the kDrive ID or URL, the user name,
 * the password and the media choice. The Save button writes the entry into the store by id, stores
 * any typed password, rejects an empty DAV URL, and only then tests the connection in the
 * composable's coroutine scope. An unknown certificate opens a prompt; accepting it pins that
 * certificate's spki into the entry and saves again. Only a successful test notifies the host
 * through settingsChanged.
 */
package ch.quavivia.nassync.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.providers.Provider
import ch.quavivia.nassync.providers.Providers
import ch.quavivia.nassync.settings.OnlineService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun OnlineCard(host: SyncHost, saved: OnlineService) {
    val store = Nas.store
    // Keyed on saved.id, so edits survive recomposition but are reset when the card is reused for
    // another service.
    var s by remember(saved.id) { mutableStateOf(saved) }
    // The card starts expanded when the entry cannot work yet, meaning its DAV URL is empty or no
    // password is stored for its id.
    var open by remember(saved.id) { mutableStateOf(saved.davUrl().isEmpty() || !store.hasServicePass(saved.id)) }
    // The typed password lives only here. Because an empty field keeps the stored password, the
    // label switches to ns_pass_keep when one exists.
    var pass by remember(saved.id) { mutableStateOf("") }
    var show by remember { mutableStateOf(false) }
    // Messages from the last save or test. Every provider switch clears them, so old results never
    // show under a different provider.
    val res = remember { mutableStateListOf<Msg>() }
    // Non-null while a test reported an unknown certificate; it drives the CertBox below.
    var spkiPrompt by remember(saved.id) { mutableStateOf<NasResult.CertUnknown?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val name = when (s.provider) {
        Provider.KDRIVE -> "kDrive"
        Provider.KOOFR -> "Koofr"
        Provider.OTHER -> stringResource(R.string.ns_on_other)
    }
    NCard {
        FoldHeader(stringResource(R.string.ns_online_title, name), s.user, open) { open = !open }
        // A collapsed card shows only its header.
        if (!open) return@NCard
        RadioRow(stringResource(R.string.ns_on_kdrive), s.provider == Provider.KDRIVE) { s = s.copy(provider = Provider.KDRIVE); res.clear(); spkiPrompt = null }
        RadioRow("Koofr", s.provider == Provider.KOOFR) { s = s.copy(provider = Provider.KOOFR); res.clear(); spkiPrompt = null }
        RadioRow(stringResource(R.string.ns_on_other), s.provider == Provider.OTHER) { s = s.copy(provider = Provider.OTHER); res.clear(); spkiPrompt = null }
        when (s.provider) {
            Provider.KDRIVE -> {
                InfoBox(Msg.Kind.INFO, stringResource(R.string.ns_on_kdrive_info))
                OutlinedTextField(s.kdrive, { v ->
                    val id = Providers.kdriveId(v)
                    s = s.copy(kdrive = id ?: v.trim())
                }, modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.ns_on_kdrive_id)) },
                    singleLine = true)
            }
            // Koofr needs no field beyond the user name and password.
            Provider.KOOFR -> Unit
            Provider.OTHER -> OutlinedTextField(s.other, { s = s.copy(other = it.trim()) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.ns_on_url)) },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Uri),
                singleLine = true)
        }
        OutlinedTextField(s.user, { s = s.copy(user = it.trim()) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.ns_on_user)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(pass, { pass = it }, modifier = Modifier.weight(1f),
                label = { Text(stringResource(if (store.hasServicePass(s.id)) R.string.ns_pass_keep else R.string.ns_on_app_pass)) },
                visualTransformation = if (show) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true)
            TextButton({ show = !show }) { Text(stringResource(if (show) R.string.ns_hide else R.string.ns_show)) }
        }
        NHint(stringResource(R.string.ns_on_app_pass_hint))

        host.MediaChoice(s, { s = it })

        spkiPrompt?.let { c ->
            CertBox(c) {
                s = s.copy(pin = c.spki)
                store.update { st -> st.copy(services = st.services.map { if (it.id == s.id) s else it }) }
                spkiPrompt = null; res.clear()
            }
        }
        Button(onClick = {
            store.update { st -> st.copy(services = st.services.map { if (it.id == s.id) s else it }) }
            if (pass.isNotEmpty() && !store.setServicePass(s.id, pass)) { res.clear(); res.add(Msg(Msg.Kind.ERR, R.string.ns_t_keystore)); return@Button }
            pass = ""
            if (s.davUrl().isEmpty()) { res.clear(); res.add(Msg(Msg.Kind.ERR, R.string.ns_on_bad_url)); return@Button }
            busy = true; res.clear()
            scope.launch {
                try {
                    val c = NasClient(store.serviceConfig(s))
                    when (val out = withContext(Dispatchers.IO) { c.connect() }) {
                        is NasResult.Ok -> {
                            res.clear(); res.add(Msg(Msg.Kind.OK, R.string.ns_mr_ok, listOf(s.davUrl())))
                            store.confirmPins(c.pinsSeen(), s.id)
                            host.settingsChanged()
                        }
                        is NasResult.CertUnknown -> { spkiPrompt = out; res.clear() }
                        else -> { res.clear(); res.add(Msg(Msg.Kind.ERR, R.string.ns_mr_err, listOf(s.davUrl(), out.key))) }
                    }
                } finally {
                    busy = false
                }
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = !busy) {
            Text(stringResource(if (busy) R.string.ns_testing else R.string.ns_save_test))
        }
        Results(res)
        // Medium entfernen — Passwort + Eintrag
        TextButton(onClick = {
            store.forgetServicePass(s.id)
            store.update { st ->
                st.copy(services = st.services.filter { it.id != s.id }).let { if (it.services.isEmpty()) it.copy(useOnline = false) else it }
            }
            host.settingsChanged()
        }) { Text(stringResource(R.string.ns_on_remove), color = MaterialTheme.colorScheme.error) }
    }
}
