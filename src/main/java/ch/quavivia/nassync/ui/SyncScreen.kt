package ch.quavivia.nassync.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.policy.Vpn
import ch.quavivia.nassync.settings.OnlineService
import ch.quavivia.nassync.status.Health
import ch.quavivia.nassync.status.NasStatus
import ch.quavivia.nassync.status.Problem
import ch.quavivia.nassync.work.Gate

/** Farbe für den Zustand "Handlung nötig". */
val ActionOrange = Color(0xFFF08C1A)

/**
 * Die Karten des Sync-Bildschirms: Zustand, Ziele, Automatik und Sicherung,
 * dazu die Host-Blöcke davor und danach.
 */
@Composable
fun SyncCards(
    host: SyncHost = Nas.host,
) {
    val store = Nas.store
    // Liest die Revision, damit sich die Karten nach jeder Store-Änderung neu aufbauen.
    store.revision.intValue
    host.Above()   // Host-Blöcke VOR den Karten
    StateCard(host)
    LayoutCard()
    ReinstallCard()
    WhereCard()
    val s = store.settings()
    if (s.useNas) NasCard(host)
    if (s.useOnline) {
        // Eine Karte pro Server, dazu ein Knopf für einen weiteren.
        for (sv in s.services) OnlineCard(host, sv)
        TextButton(onClick = {
            store.update { it.copy(services = it.services +
                OnlineService(id = nextId(it.services), folder = host.newInstallFolder)) }
        }) { Text("+ Server") }
    }
    AutoCard(host)
    BackupCard(host)
    if (store.expert) RenameCard()
    host.OwnZone()  // Host-Blöcke nach den Karten
}

/**
 * Geführte Ersteinrichtung: eine Seite mit den Karten für Layout, Ziele und Server.
 */
@Composable
fun SetupCards(
    host: SyncHost = Nas.host,
    /** Zeigt das Feld für den Gerätenamen. */
    showDevice: Boolean = false,
) {
    val store = Nas.store
    // Beobachtet den Store wie SyncCards, damit ein neuer Server ohne Neuaufbau sichtbar wird.
    store.revision.intValue
    LayoutCard()
    WhereCard(showDevice)
    val s = store.settings()
    if (s.useNas) NasCard(host)
    if (s.useOnline) {
        for (sv in s.services) OnlineCard(host, sv)
        TextButton(onClick = {
            store.update { it.copy(services = it.services +
                OnlineService(id = nextId(it.services), folder = host.newInstallFolder)) }
        }) { Text("+ Server") }
    }
}

private fun nextId(list: List<OnlineService>): String {
    // Only ids of the form "s" plus a number count; others are skipped. An empty list gives "s1",
    // and "s1", "s3" give "s4", so gaps are never refilled.
    val n = (list.mapNotNull { it.id.removePrefix("s").toIntOrNull() }.maxOrNull() ?: 0) + 1
    return "s$n"
}

/**
 * Only 1 gets its own wording; every other count uses the counting string. Here it is only reached
 * with at least one pending action.
 */
@Composable private fun pluralStringResourceCompat(n: Int): String =
    if (n == 1) stringResource(R.string.ns_st_action_1)
    else stringResource(R.string.ns_st_action, n)

@Composable
private fun StateCard(host: SyncHost) {
    val cs = MaterialTheme.colorScheme
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Zustand kommt aus dem Status-Modell.
    val health = NasStatus.health.value
    val store = Nas.store
    // Online targets count only when at least one server has a non-empty DAV URL. Otherwise the
    // sync button stays disabled.
    val configured = store.settings().let {
        it.nasConfigured || (it.useOnline && it.services.any { sv -> sv.davUrl().isNotEmpty() })
    }
    val pending = host.pendingActions()
    // The order of the branches sets precedence. An unconfigured setup wins over everything, a
    // running sync hides an older error, an error outranks pending actions, and pending actions
    // outrank OK. WAITING and OUT_OF_REACH share one headline.
    val (color, mark, headlineRes) = when {
        !configured -> Triple(cs.outline, "–", R.string.ns_st_not_configured)
        // Läuft gerade: das zeigen statt des alten Stands.
        NasStatus.running.value -> Triple(cs.primary, "…", R.string.ns_st_running)
        health == Health.ERROR -> Triple(cs.error, "✕", errorLabel())
        pending.isNotEmpty() -> Triple(ActionOrange, "!", R.string.ns_st_action)
        health == Health.OK -> Triple(cs.primary, "✓", R.string.ns_st_ok)
        health == Health.PARTIAL -> Triple(cs.outline, "○", R.string.ns_st_partial)
        health == Health.WAITING -> Triple(cs.outline, "○", R.string.ns_st_out_of_reach)
        health == Health.OUT_OF_REACH -> Triple(cs.outline, "○", R.string.ns_st_out_of_reach)
        else -> Triple(cs.outline, "–", R.string.ns_st_never)
    }
    NCard {
        NTitle(stringResource(R.string.ns_state))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Dot(color, mark)
            Spacer(Modifier.width(10.dp))
            Text(
                // Mehrere Aktionen werden gezählt statt gestapelt.
                if (headlineRes == R.string.ns_st_action) pluralStringResourceCompat(pending.size)
                else stringResource(headlineRes),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Jede nötige Handlung als eigene Zeile.
        for (line in pending) NHint("• $line")
        // Zeitpunkt des letzten erfolgreichen Laufs, "Nie" wenn noch keiner.
        val lastOkAt = NasStatus.lastOkAt.longValue
        NHint(
            if (lastOkAt > 0) stringResource(
                R.string.ns_st_last,
                android.text.format.DateUtils.getRelativeTimeSpanString(lastOkAt).toString(),
            ) else stringResource(R.string.ns_st_last_never)
        )
        // Wohin genau synchronisiert wurde.
        if (NasStatus.destinations.value.isNotEmpty()) {
            NHint(stringResource(R.string.ns_st_dest,
                NasStatus.destinations.value.joinToString(", ")))
        }
        // Nächster Versuch laut Gate; nur wenn er in der Zukunft liegt und nicht alles glatt ist.
        val next = Gate.nextTryAt(store)
        // A time in the past is stale, and with OK health no retry is pending, so neither case
        // gets a hint.
        if (next > System.currentTimeMillis() && health != Health.OK) {
            NHint(stringResource(R.string.ns_st_next_try,
                android.text.format.DateUtils.formatDateTime(
                    ctx, next,
                    android.text.format.DateUtils.FORMAT_SHOW_TIME)))
        }
        // Nicht erreichbar und ein VPN gewählt: Knopf zum Öffnen der VPN-App.
        if (health == Health.OUT_OF_REACH && store.settings().effectiveLevel >= 2)
            VpnHint(store.settings().vpnPackage)
        Button(onClick = { host.syncNow() }, modifier = Modifier.fillMaxWidth(),
            enabled = configured) { Text(stringResource(R.string.ns_sync_now)) }

        // Veraltete Erweiterung melden.
        store.str("outdated").takeIf { it.isNotEmpty() }?.let {
            InfoBox(Msg.Kind.WARN, stringResource(R.string.ns_dev_outdated, it))
        }
        if (NasStatus.problem.value == Problem.FORMAT)
            InfoBox(Msg.Kind.ERR, stringResource(R.string.ns_format_broken))
        // Bericht der Migration als aufklappbare Zeile.
        val report = store.migrationReport
        if (report.isNotEmpty()) MigrationLine(report)
    }
}

@Composable
private fun errorLabel(): Int = when (NasStatus.problem.value) {
    Problem.AUTH -> R.string.ns_st_err_auth
    Problem.CERT -> R.string.ns_st_err_cert_unknown
    Problem.CERT_CHANGED -> R.string.ns_st_err_cert
    Problem.FULL -> R.string.ns_st_err_full
    Problem.HTTP_REFUSED -> R.string.ns_st_err_http
    Problem.NOT_WEBDAV -> R.string.ns_st_err_webdav
    Problem.UPDATE -> R.string.ns_st_err_update
    Problem.FORMAT -> R.string.ns_st_err_format
    Problem.LAYOUT -> R.string.ns_st_err_layout
    else -> R.string.ns_st_err
}

/** Aufklappbarer Migrationsbericht mit einem Knopf, der ihn verwirft. */
@Composable
private fun MigrationLine(report: List<String>) {
    var open by remember { mutableStateOf(false) }
    TextButton(onClick = { open = !open }) {
        Text(stringResource(R.string.ns_migrated))
    }
    if (open) {
        for (line in report) NHint("• $line")
        // An emptied report hides MigrationLine entirely, because the caller shows it only for a
        // non-empty report.
        TextButton(onClick = { Nas.store.migrationReport = emptyList() }) {
            Text(stringResource(android.R.string.ok))
        }
    }
}

/** Hinweis mit einem Knopf, der die gewählte VPN-App öffnet. */
@Composable
private fun VpnHint(pkg: String) {
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // The button opens whatever package is stored, known or not, and only the label falls back to
    // the generic text.
    InfoBox(Msg.Kind.WARN, stringResource(R.string.ns_vpn_unreachable)) {
        Button(onClick = { Vpn.open(ctx, pkg) }) {
            // Name der bekannten VPN-App, sonst ein allgemeiner Text.
            val name = Vpn.KNOWN_APPS.firstOrNull { it.second == pkg }?.first
                ?: stringResource(R.string.ns_vpn_android)
            Text(stringResource(R.string.ns_vpn_open, name))
        }
    }
}

/**
 * The default is true, so SyncCards, which passes nothing, shows the device field. SetupCards
 * passes its own flag, which defaults to false.
 */
@Composable
private fun WhereCard(showDevice: Boolean = true) {
    val store = Nas.store
    val s = store.settings()
    NCard {
        NTitle(stringResource(R.string.ns_where))
        CheckRow(stringResource(R.string.ns_where_nas), s.useNas) { v ->
            store.update { it.copy(useNas = v) }; Nas.host.settingsChanged()
        }
        CheckRow(stringResource(R.string.ns_where_online), s.useOnline) { v ->
            // Erstes Einschalten legt direkt einen Server mit Installationsordner an.
            store.update { it.copy(useOnline = v,
                services = if (v && it.services.isEmpty())
                    listOf(OnlineService(id = "s1", folder = Nas.host.newInstallFolder))
                else it.services) }
            Nas.host.settingsChanged()
        }
        // Cloud ist noch nicht verfügbar: nur deaktiviert angezeigt.
        CheckRow(stringResource(R.string.ns_where_cloud_soon), false, enabled = false) {}
        // Gerätename; gespeichert wird er nur, solange er nicht gesperrt und nicht leer ist.
        if (showDevice) {
            // The field keeps its own text. Blank input stays visible while the store keeps the
            // last non-blank name. Changes made to deviceName elsewhere do not reach an already
            // shown field.
            var name by remember { mutableStateOf(store.deviceName) }
            val locked = store.deviceLocked
            OutlinedTextField(name, {
                name = it
                if (!store.deviceLocked && it.isNotBlank()) store.deviceName = it
            }, label = { Text(stringResource(R.string.ns_device_name)) },
                singleLine = true, enabled = !locked,
                modifier = Modifier.fillMaxWidth())
            NHint(stringResource(
                if (locked) R.string.ns_device_locked else R.string.ns_device_hint))
        }
    }
}

@Composable
fun Results(msgs: List<Msg>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        msgs.forEach { InfoBox(it.kind, msgText(it)) }
    }
}
