/*
 * Shows a collapsible card for the connection settings and keeps most inputs as local Compose
 * state seeded once from the stored settings, so edits stay on screen until the save button writes
 * them through the store and launches a test in a coroutine. Editing an address clears the
 * messages and any pending certificate, because both refer to the previous address. AddressEditor
 * edits one NasAddress and reports each change as a new copy through its callback. IpField splits
 * an IPv4 host over four boxes and joins them back with dots. CertBox presents a reported
 * certificate, and approving it pins its key for that URL in the store.
 */
package ch.quavivia.nassync.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.address.AddrRole
import ch.quavivia.nassync.address.HttpRule
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.net.NasResult
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

// Ohne Grossschreibung, mit URI-Tastatur: für Host, Ordner und Benutzer.
private val NoCaps = KeyboardOptions(
    capitalization = KeyboardCapitalization.None, keyboardType = KeyboardType.Uri,
)

/**
 * NasCard reads the store each time it recomposes, but the remember blocks take their values from
 * the settings only on first composition, so later store changes do not overwrite what the user is
 * typing.
 */
@Composable
fun NasCard(host: SyncHost) {
    val s = Nas.store
    val saved = s.settings()
    // The card starts expanded only while the NAS is not yet configured.
    var open by remember { mutableStateOf(!saved.nasConfigured) }
    var a1 by remember { mutableStateOf(saved.a1) }
    var a2 by remember { mutableStateOf(saved.a2) }
    var a2On by remember { mutableStateOf(saved.a2On) }
    val folderS = remember { mutableStateOf(saved.folder) }
    var folder by folderS
    var user by remember { mutableStateOf(saved.user) }
    // The password always starts empty; the stored one is never loaded back into the field.
    var pass by remember { mutableStateOf("") }
    var show by remember { mutableStateOf(false) }
    val msgs = remember { mutableStateListOf<Msg>() }
    // The state holders are kept as objects, not only as delegates, so the test coroutine can
    // write the result back into this card.
    val certS = remember { mutableStateOf<NasResult.CertUnknown?>(null) }
    var cert by certS
    val busyS = remember { mutableStateOf(false) }
    var busy by busyS
    val scope = rememberCoroutineScope()
    // Bei Geräte-Sperre ist der Ordner nur im Expertenmodus änderbar.
    val folderLocked = s.deviceLocked && !s.expert

    NCard {
        FoldHeader(
            stringResource(R.string.ns_nas),
            a1.url().ifEmpty { stringResource(R.string.ns_nas_empty) },
            open,
        ) { open = !open }
        // A collapsed card draws only its header.
        if (!open) return@NCard

        // --- Adresse 1
        AddressEditor(stringResource(R.string.ns_addr_main), a1, forceHttps = false) {
            // Old results and a pending certificate belong to the previous address, so they are
            // dropped on every edit.
            a1 = it; msgs.clear(); cert = null
        }

        // --- Adresse 2
        CheckRow(stringResource(R.string.ns_addr2_on), a2On) { a2On = it; msgs.clear() }
        if (a2On) {
            // Rolle von Adresse 2 noch nicht bestätigt: Bestätigung anbieten.
            if (!saved.a2RoleConfirmed) {
                // This check uses the settings read at composition; after confirming, the box goes
                // away on the next recomposition that reads the updated store.
                InfoBox(Msg.Kind.INFO, stringResource(R.string.ns_role_confirm)) {
                    // Bestätigen speichert Adresse 2 zusammen mit ihrer Rolle.
                    TextButton(onClick = { s.update { x -> x.copy(a2 = a2, a2RoleConfirmed = true) } }) {
                        Text(stringResource(R.string.ns_role_confirm_btn))
                    }
                }
            }

            // Was ist Adresse 2: die eine Frage, die den Transport vorgibt.
            Text(stringResource(R.string.ns_role_title), style = MaterialTheme.typography.labelLarge)
            // The VPN choice changes only the role and leaves https as the user set it.
            RadioRow(
                stringResource(R.string.ns_role_vpn),
                a2.role == AddrRole.VPN,
            ) { a2 = a2.copy(role = AddrRole.VPN) }
            // The outside choice also switches https on, and the editor below then keeps it locked
            // on.
            RadioRow(
                stringResource(R.string.ns_role_outside),
                a2.role == AddrRole.OUTSIDE,
            ) { a2 = a2.copy(https = true, role = AddrRole.OUTSIDE) }
            AddressEditor(stringResource(R.string.ns_addr_second), a2, forceHttps = a2.role == AddrRole.OUTSIDE) {
                a2 = it; msgs.clear(); cert = null
            }
        }

        // --- Ordner
        OutlinedTextField(
            value = "/" + folder.trim('/') + (if (folder.isBlank()) "" else "/"),
            onValueChange = { folder = it.trim().trim('/') },
            label = { Text(stringResource(R.string.ns_folder)) },
            enabled = !folderLocked,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = NoCaps,
        )
        // The hint shows whenever the device is locked: in expert mode it warns, otherwise it
        // explains why the field is disabled.
        if (s.deviceLocked) {
            NHint(stringResource(if (s.expert) R.string.ns_folder_expert_warn else R.string.ns_folder_locked))
        }

        // --- Anmeldung
        OutlinedTextField(
            value = user, onValueChange = { user = it.trim() },
            label = { Text(stringResource(R.string.ns_user)) },
            modifier = Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = NoCaps,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An empty field keeps the stored password, because the save step calls setPass only
            // when the field is not empty.
            OutlinedTextField(
                value = pass, onValueChange = { pass = it },
                label = { Text(stringResource(if (s.hasPass()) R.string.ns_pass_keep else R.string.ns_pass)) },
                visualTransformation = if (show) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.weight(1f), singleLine = true,
            )
            TextButton(onClick = { show = !show }) {
                Text(stringResource(if (show) R.string.ns_hide else R.string.ns_show))
            }
        }
        NHint(stringResource(R.string.ns_pass_hint))

        // --- akzeptiertes Zertifikat
        val anyPin = saved.pins.isNotEmpty() || saved.legacyFp.isNotEmpty()
        // The box counts both pinned keys and a legacy fingerprint as an accepted certificate;
        // clearing resets both.
        InfoBox(
            Msg.Kind.INFO,
            stringResource(if (anyPin) R.string.ns_cert_approved else R.string.ns_cert_none),
        ) {
            OutlinedButton(onClick = {
                s.update { it.copy(pins = emptyMap(), legacyFp = "") }
                msgs.clear()
            }, enabled = anyPin) { Text(stringResource(R.string.ns_cert_clear)) }
        }

        // --- Zertifikat prüfen — nur wenn ein unbekanntes gemeldet wurde
        cert?.let { c ->
            CertBox(c) {
                // Adding the pair to the map replaces any earlier pin for the same URL, so a
                // changed certificate takes over from the old one.
                s.update { it.copy(pins = it.pins + (c.url to c.spki)) }
                cert = null; msgs.clear()
            }
        }

        // --- Ziel
        val used = when {
            // The target hint is built only from a1 and the folder, and it is hidden while a1 has
            // no URL.
            a1.url().isEmpty() -> ""
            else -> a1.urlWith(folder)
        }
        if (used.isNotEmpty()) NHint(stringResource(R.string.ns_used, used))

        // --- Speichern und testen
        Button(
            onClick = {
                val next = s.settings().copy(
                    a1 = a1, a2 = a2, a2On = a2On,
                    a2RoleConfirmed = true,
                    folder = folder.trim('/'), user = user,
                )
                s.save(next)
                if (pass.isNotEmpty() && !s.setPass(pass)) {
                    // The settings are saved before the password, so a keystore failure still
                    // keeps the other fields; the return leaves busy false and keeps the typed
                    // password for another try.
                    msgs.clear(); msgs.add(Msg(Msg.Kind.ERR, R.string.ns_t_keystore)); return@Button
                }
                pass = ""
                busy = true
                msgs.clear()
                scope.launch {
                    // Each address is tested on its own; the outcome sets busy, cert and folder.
                    applyTestOutcome(msgs, s, host, mutableStateOf(a2On), mutableStateOf<NasAddress?>(a2), busyS, certS, folderS)
                }
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(if (busy) R.string.ns_testing else R.string.ns_save_test)) }

        // Ergebnis
        Results(msgs)
    }
}

/**
 * Editor für eine NAS-Adresse: IP oder Hostname, https und Port.
 */
@Composable
fun AddressEditor(
    label: String,
    a: NasAddress,
    forceHttps: Boolean,
    onChange: (NasAddress) -> Unit,
) {
    Text(label, style = MaterialTheme.typography.labelLarge)
    // IP oder Hostname; ein Wechsel leert den Host.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Switching between IP and name clears the host, since IpField splits the text on dots and
        // a hostname would be spread across the boxes.
        RadioRow(stringResource(R.string.ns_addr_ip), a.ipMode, Modifier.weight(1f)) {
            onChange(a.copy(ipMode = true, host = ""))
        }
        RadioRow(stringResource(R.string.ns_addr_name), !a.ipMode, Modifier.weight(1f)) {
            onChange(a.copy(ipMode = false, host = ""))
        }
    }
    // The hostname field trims its input; the IP boxes pass their text on as ipBoxInput returns
    // it.
    if (a.ipMode) IpField(a.host) { onChange(a.copy(host = it)) }
    else OutlinedTextField(
        value = a.host, onValueChange = { onChange(a.copy(host = it.trim())) },
        label = { Text(stringResource(R.string.ns_host)) },
        singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = NoCaps,
    )

    // https und der wirksame Port nebeneinander.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.weight(1f)) {
            // When https is forced, the box shows as checked and cannot be changed, even if the
            // address itself still has https off.
            CheckRow(
                label = stringResource(R.string.ns_https),
                checked = a.https || forceHttps,
                enabled = !forceHttps,               // aus dem Ausland nur verschlüsselt
            ) { onChange(a.withHttps(it)) }
        }
        Text(
            stringResource(R.string.ns_port, a.effectivePort),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    if (a.customPort) {
        // Input goes through formatPortInput and falls back to 0 when the result is not a number;
        // an emptied field therefore shows 0.
        OutlinedTextField(
            value = a.port.toString(),
            onValueChange = { onChange(a.copy(port = NasAddress.formatPortInput(it).toIntOrNull() ?: 0)) },
            label = { Text(stringResource(R.string.ns_port_label)) },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        // Returning to the default port keeps the typed number in the address but clears the
        // customPort flag.
        TextButton(onClick = { onChange(a.copy(customPort = false)) }) { Text(stringResource(R.string.ns_port_default)) }
    } else {
        // Seeding the custom port with the current effective port means the shown number does not
        // change when the field opens.
        TextButton(onClick = { onChange(a.copy(customPort = true, port = a.effectivePort)) }) {
            Text(stringResource(R.string.ns_port_custom))
        }
    }

    // Ohne https warnen; bei einer öffentlichen IP mit eigenem Hinweis.
    if (!a.https && !forceHttps) {
        // The public-address warning applies only in IP mode with a host that HttpRule does not
        // report as private; a hostname always gets the general warning.
        val publicHttp = a.cleanHost().isNotEmpty() && !HttpRule.isPrivateHost(a.cleanHost()) && a.ipMode
        InfoBox(Msg.Kind.WARN, stringResource(if (publicHttp) R.string.ns_http_public else R.string.ns_http_warn))
    }
}

// ---------------- IPv4-Eingabe ----------------

/**
 * Vier Felder für eine IPv4-Adresse, je eines pro Oktett.
 */
@Composable
private fun IpField(host: String, onChange: (String) -> Unit) {
    // Padding with four empty strings and taking four always yields exactly four boxes: "192.168"
    // gives 192, 168 and two empty boxes, and a fifth part would be dropped.
    val parts = (host.split('.') + listOf("", "", "", "")).take(4)
    // The four focus requesters are created once, so focus can move between boxes across
    // recompositions.
    val focus = remember { List(4) { FocusRequester() } }

    // Farben aus dem Theme für Text und Cursor.
    val colors = MaterialTheme.colorScheme
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Schriftgrösse aus der tatsächlichen Breite einer Zelle berechnen, statt Ziffern abzuschneiden.
        val cell = (maxWidth - 10.dp * 3 - 2.dp * 6) / 4
        // If the theme leaves the font size unspecified, its value is not positive and 16 is used
        // as the base.
        val style = LocalTextStyle.current.copy(
            color = colors.onSurface,
            fontSize = IpLayout.fontSp(cell, LocalTextStyle.current.fontSize.value.takeIf { it > 0 } ?: 16f).sp,
            textAlign = TextAlign.Center,
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The row holds seven children, four boxes and three dots, which is where the six 2dp
            // gaps in the width formula come from; at 320dp wide a cell is (320 - 30 - 12) / 4 =
            // 69.5dp.
            parts.forEachIndexed { i, p ->
                val src = remember { MutableInteractionSource() }
                // ipBoxInput gets all four parts and the box index and returns the new parts plus
                // an optional box to focus; focus moves only when that box differs from the
                // current one.
                BasicTextField(
                    value = p,
                    onValueChange = { raw ->
                        val (next, go) = NasAddress.ipBoxInput(parts, i, raw)
                        onChange(next.joinToString("."))
                        if (go != null && go != i) focus[go].requestFocus()
                    },
                    textStyle = style,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number, imeAction = if (i < 3) ImeAction.Next else ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onNext = { if (i < 3) focus[i + 1].requestFocus() }),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.primary),
                    interactionSource = src,
                    modifier = Modifier.weight(1f).focusRequester(focus[i])
                        .onPreviewKeyEvent { e ->
                            // Rücktaste im leeren Feld springt ins vorherige
                            if (e.type == KeyEventType.KeyDown && e.key == Key.Backspace && p.isEmpty() && i > 0) {
                                // Only KeyDown is handled, so releasing the key does not jump a
                                // second time; returning true consumes the key so the previous box
                                // keeps its text.
                                focus[i - 1].requestFocus()
                                true
                            } else false
                        },
                    decorationBox = { inner ->
                        OutlinedTextFieldDefaults.DecorationBox(
                            value = p, innerTextField = inner, enabled = true, singleLine = true,
                            visualTransformation = VisualTransformation.None, interactionSource = src,
                            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 14.dp),
                        )
                    },
                )
                // Boxes 0 to 2 are each followed by a 10dp dot, which matches the 10dp times 3 in
                // the cell width.
                if (i < 3) Text(".", Modifier.width(10.dp), textAlign = TextAlign.Center)
            }
        }
    }
}

// RadioRow mit eigenem Modifier, damit zwei nebeneinander Platz finden.
@Composable
private fun RadioRow(
    label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit,
) {
    // Wrapping in a Row lets the caller pass Modifier.weight, so two choices can share one line;
    // the drawing itself is left to the two-argument RadioRow.
    Row(modifier, verticalAlignment = Alignment.Top) {
        RadioRow(label, selected) { onClick() }
    }
}

// Unbekanntes oder geändertes Zertifikat zur Freigabe zeigen; geändert oder abgelaufen gilt als Fehler.
@Composable
fun CertBox(c: NasResult.CertUnknown, onApprove: () -> Unit) {
    val now = System.currentTimeMillis()
    // A notAfter of 0 means no date, not expired; a date counts as expired only when it lies
    // strictly before now, so notAfter equal to now is still valid.
    val expired = c.notAfter in 1..(now - 1)
    // A changed or expired certificate is shown as an error; a new one that is still valid is only
    // a warning.
    val kind = if (c.changed || expired) Msg.Kind.ERR else Msg.Kind.WARN
    InfoBox(kind, stringResource(if (c.changed) R.string.ns_cert_changed else R.string.ns_cert_new)) {
        if (c.subject.isNotEmpty()) Text(stringResource(R.string.ns_cert_subject, c.subject), style = MaterialTheme.typography.bodySmall)
        if (c.issuer.isNotEmpty()) Text(stringResource(R.string.ns_cert_issuer, c.issuer), style = MaterialTheme.typography.bodySmall)
        if (c.notAfter > 0L) {
            // The date uses the device's default locale format.
            val until = DateFormat.getDateInstance().format(Date(c.notAfter))
            val line = stringResource(if (expired) R.string.ns_cert_expired else R.string.ns_cert_until, until)
            Text(
                line,
                color = if (expired) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The fingerprint is always shown, so the user can compare it even when subject, issuer
        // and date are missing.
        Text(stringResource(R.string.ns_cert_fp, c.fingerprint), style = MaterialTheme.typography.bodySmall)
        NHint(stringResource(R.string.ns_cert_compare))
        // Approving goes through the caller, which pins the key and closes the box.
        Button(onClick = onApprove) { Text(stringResource(R.string.ns_cert_approve)) }
    }
}
