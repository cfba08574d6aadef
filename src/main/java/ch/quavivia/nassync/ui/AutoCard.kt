/*
 * A Compose card that edits the automatic sync settings held in Nas.store. It reads one settings
 * snapshot per composition, and each control writes a change back with store.update. Only the
 * level, low-battery and charging-only controls also call host.settingsChanged(). The level slider
 * keeps its own remembered value and settles it when a drag ends, so the stored level changes only
 * then. The VPN, quiet-hours and battery-exemption sections read platform state through Vpn and
 * PowerState.
 */
package ch.quavivia.nassync.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.policy.PowerState
import ch.quavivia.nassync.policy.SyncLevel
import ch.quavivia.nassync.policy.Vpn

/**
 * The slider's integer position indexes this list and LEVEL_TEXTS, so each needs four entries in
 * level order 0 to 3.
 */
private val LEVEL_NAMES = listOf(
    R.string.ns_lvl0_name, R.string.ns_lvl1_name, R.string.ns_lvl2_name, R.string.ns_lvl3_name,
)
private val LEVEL_TEXTS = listOf(
    R.string.ns_lvl0, R.string.ns_lvl1, R.string.ns_lvl2, R.string.ns_lvl3,
)

/**
 * Turns minutes since midnight into zero-padded hours and minutes, e.g. 90 gives "01:30" and 1439
 * gives "23:59".
 */
private fun hm(min: Int) = "%02d:%02d".format(min / 60, min % 60)

@Composable
fun AutoCard(host: SyncHost) {
    val ctx = LocalContext.current
    val store = Nas.store
    val s = store.settings()

    // The slider's value is seeded once from effectiveLevel and then kept across recompositions,
    // so a change made elsewhere does not move it.
    var lvl by remember { mutableFloatStateOf(s.effectiveLevel.toFloat()) }
    // Stays true until a later drag settles on an allowed level.
    var refused by remember { mutableStateOf(false) }

    NCard {
        NTitle(stringResource(R.string.ns_auto))

        Text(
            stringResource(LEVEL_NAMES[lvl.toInt()]),
            style = MaterialTheme.typography.bodyLarge,
        )
        // A range of 0 to 3 with steps = 2 gives four stops: 0, 1, 2 and 3.
        Slider(
            value = lvl,
            onValueChange = { lvl = it },
            valueRange = 0f..3f,
            steps = 2,
            modifier = Modifier.semantics { contentDescription = "sync level" },
            onValueChangeFinished = {
                // Level 3 is only allowed when every address uses HTTPS; otherwise fall back to 2
                val want = lvl.toInt()
                val ok = want < 3 || SyncLevel.httpsEverywhere(store.settings().addresses)
                refused = !ok
                val level = if (ok) want else 2
                lvl = level.toFloat()
                store.update { it.copy(level = level) }
                host.settingsChanged()
            },
        )
        // Each label gets an equal width, so the labels line up under the four slider stops.
        Row {
            LEVEL_NAMES.forEach {
                Text(stringResource(it), modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
            }
        }
        // This follows lvl live, so the hint changes during a drag before anything is stored.
        NHint(stringResource(LEVEL_TEXTS[lvl.toInt()]))
        if (refused) InfoBox(Msg.Kind.WARN, stringResource(R.string.ns_lvl3_refused))

        CheckRow(stringResource(R.string.ns_not_low), s.notWhenLow, onChange = {
            store.update { cur -> cur.copy(notWhenLow = it) }
            host.settingsChanged()
        })
        CheckRow(stringResource(R.string.ns_charging), s.chargingOnly, onChange = {
            store.update { cur -> cur.copy(chargingOnly = it) }
            host.settingsChanged()
        })

        // VPN app selection; an empty package selects the Android option
        Text(stringResource(R.string.ns_vpn_title), style = MaterialTheme.typography.labelLarge)
        // The list of installed VPN apps is fetched once and kept for as long as the card stays in
        // composition.
        val vpnApps = remember { Vpn.installed(ctx) }
        vpnApps.forEach { (label, pkg) ->
            RadioRow(label, s.vpnPackage == pkg, onPick = { store.update { it.copy(vpnPackage = pkg) } })
        }
        // This row is also selected when the stored package matches no listed app, so a package
        // whose app is not listed still leaves one option marked.
        RadioRow(
            stringResource(R.string.ns_vpn_android),
            s.vpnPackage.isEmpty() || vpnApps.none { it.second == s.vpnPackage },
            onPick = { store.update { it.copy(vpnPackage = "") } },
        )

        CheckRow(stringResource(R.string.ns_quiet, hm(s.quietFrom), hm(s.quietTo)), s.quietOn,
            onChange = { store.update { cur -> cur.copy(quietOn = it) } })
        if (s.quietOn) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each tap adds 30 minutes and wraps at 1440, so 1410 (23:30) becomes 0 (00:00).
                // The new value is computed from the current store value, not from s.
                TextButton(onClick = { store.update { it.copy(quietFrom = (it.quietFrom + 30) % 1440) } })
                { Text(stringResource(R.string.ns_quiet_from, hm(s.quietFrom))) }
                TextButton(onClick = { store.update { it.copy(quietTo = (it.quietTo + 30) % 1440) } })
                { Text(stringResource(R.string.ns_quiet_to, hm(s.quietTo))) }
            }
        }

        CheckRow(stringResource(R.string.ns_silent), s.silent,
            onChange = { store.update { cur -> cur.copy(silent = it) } })

        // Battery optimization exemption
        val exempt = PowerState.ignoringOptimizations(ctx)
        NHint(stringResource(if (exempt) R.string.ns_bg_ok else R.string.ns_bg_warn))
        if (!exempt) {
            // This button shows only while the app is not exempt.
            OutlinedButton(onClick = { PowerState.askExemption(ctx) }) {
                Text(stringResource(R.string.ns_bg_excl))
            }
        }
        TextButton(onClick = { PowerState.openAppSettings(ctx) }) { Text(stringResource(R.string.ns_open_settings)) }
    }
}
