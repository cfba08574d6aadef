/*
 * Shows up to two dialogs driven by the shared values `ManualReport.asking` and
 * `ManualReport.result`, which are read on every composition. The confirmation dialog shows while
 * `asking` is true, and its confirm button hands off to `ManualReport.run()`. The result dialog
 * shows whenever `result` is non-null, and every way of closing it sets `result` back to null.
 * Both dialogs can be composed at once if both values are set.
 */
package ch.quavivia.nassync.ui

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.quavivia.nassync.R
import ch.quavivia.nassync.status.ManualReport

/**
 * Globaler Host: bestätigt einen manuellen Melde-Lauf und zeigt danach die
 * Auswertung als Dialog.
 */
@Composable
fun ManualReportHost() {
    val ctx = LocalContext.current
    // Dismissing or cancelling only clears `asking`; the confirm button calls `run()` and leaves
    // `asking` unchanged here.
    if (ManualReport.asking.value) {
        AlertDialog(
            onDismissRequest = { ManualReport.asking.value = false },
            text = { Text(stringResource(R.string.ns_mr_confirm_text)) },
            confirmButton = {
                TextButton(onClick = { ManualReport.run() }) {
                    Text(stringResource(R.string.ns_mr_run))
                }
            },
            dismissButton = {
                TextButton(onClick = { ManualReport.asking.value = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
        )
    }
    // The early return ends composition here while no result exists, so the result dialog needs a
    // non-null result.
    val r = ManualReport.result.value ?: return
    AlertDialog(
        onDismissRequest = { ManualReport.result.value = null },
        title = { Text(stringResource(R.string.ns_mr_title)) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The note is an optional leading line; a null note adds nothing before the
                // per-entry lines.
                when (r.note) {
                    ManualReport.Note.NO_NETWORK -> Text(stringResource(R.string.ns_mr_nonet))
                    ManualReport.Note.BUSY -> Text(stringResource(R.string.ns_mr_busy))
                    ManualReport.Note.LATER -> Text(stringResource(R.string.ns_mr_later))
                    null -> Unit
                }
                for (l in r.lines) {
                    // Only ERROR passes a second format argument, the entry's `detail`, besides
                    // its name.
                    val text = when (l.outcome) {
                        ManualReport.Outcome.OK -> stringResource(R.string.ns_mr_ok, l.name)
                        ManualReport.Outcome.OUT_OF_REACH -> stringResource(R.string.ns_mr_reach, l.name)
                        ManualReport.Outcome.ERROR -> stringResource(R.string.ns_mr_err, l.name, l.detail)
                    }
                    val isErr = l.outcome == ManualReport.Outcome.ERROR
                    Text(
                        text,
                        color = if (isErr) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onSurface,
                    )
                }
                // The reach hint appears once below the list, however many entries are out of
                // reach.
                if (r.lines.any { it.outcome == ManualReport.Outcome.OUT_OF_REACH }) {
                    NHint(stringResource(R.string.ns_mr_reach_hint))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { ManualReport.result.value = null }) {
                // OK clears `result` exactly as an outside tap does, so the dialog closes either
                // way.
                Text(stringResource(android.R.string.ok))
            }
        },
        dismissButton = if (r.vpnHint) {
            {
                // The dialog is cleared before the settings screen opens. `runCatching` swallows a
                // failed start, for example when no activity handles the VPN settings intent.
                // `FLAG_ACTIVITY_NEW_TASK` lets the start work when `ctx` is not an Activity.
                TextButton(onClick = {
                    ManualReport.result.value = null
                    runCatching {
                        ctx.startActivity(
                            Intent(Settings.ACTION_VPN_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                }) { Text(stringResource(R.string.ns_mr_vpn_open)) }
            }
        } else null,
    )
}
