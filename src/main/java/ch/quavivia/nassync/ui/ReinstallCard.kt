/*
 * Shows a card that lets the user retire an old device slot, but only while the recorded first run
 * is under 30 days old and the question is unanswered. The gate reads the keys first_run_at and
 * reinstall_answered from Nas.store, while the list, the pending dialog entry and the retired name
 * live in remembered Compose state. Confirming the dialog runs reinstallDevice in this
 * composable's scope, passing callbacks that set the retired name and replace the list.
 */
package ch.quavivia.nassync.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.tech.DeviceEntry
import ch.quavivia.nassync.tech.DeviceRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Quick reinstall cleanup — offered for 30 days after the first run.
 * Tapping a listed phone asks whether to retire its old slot.
 */
@Composable
fun ReinstallCard() {
    val store = Nas.store
    val first = store.long("first_run_at")
    val answered = store.str("reinstall_answered") == "1"
    val expired = first != 0L && System.currentTimeMillis() - first > 30 * DeviceRegistry.DAY_MS
    // A zero first_run_at counts as no recorded first run, so the card stays hidden rather than
    // being judged expired.
    if (answered || first == 0L || expired) return

    var list by remember { mutableStateOf<List<DeviceEntry>>(emptyList()) }
    var ask by remember { mutableStateOf<DeviceEntry?>(null) }
    var done by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Loads once per entry into composition, on the IO dispatcher so the store reads stay off the
    // main thread.
    LaunchedEffect(Unit) {
        list = withContext(Dispatchers.IO) { loadReinstallList(store) }
    }
    // Hides the card until a non-empty list arrives, but keeps it shown after a retire empties the
    // list so the success message can appear.
    if (list.isEmpty() && done.isEmpty()) return

    NCard {
        NTitle(stringResource(R.string.ns_reinstall_title))
        if (done.isNotEmpty()) {
            InfoBox(Msg.Kind.OK, stringResource(R.string.ns_dev_retired, done))
        }
        NHint(stringResource(R.string.ns_reinstall_text))
        list.forEach { d ->
            TextButton(onClick = { ask = d }) {
                Text(stringResource(R.string.ns_reinstall_this, d.name))
            }
        }
        // The stored flag blocks the card in later compositions, and clearing list and done hides
        // it at once through the empty check.
        TextButton(onClick = {
            store.putStr("reinstall_answered", "1")
            list = emptyList(); done = ""
        }) { Text(stringResource(R.string.ns_reinstall_none)) }
    }

    // Clearing ask first closes the dialog immediately; the launched work is cancelled if this
    // composable leaves composition.
    ask?.let { d ->
        AlertDialog(
            onDismissRequest = { ask = null },
            confirmButton = {
                Button(onClick = {
                    ask = null
                    scope.launch { reinstallDevice(d, { done = it }, { list = it }) }
                }) { Text(stringResource(R.string.ns_dev_retire_yes)) }
            },
            dismissButton = { TextButton(onClick = { ask = null }) { Text(stringResource(R.string.ns_cancel)) } },
            title = { Text(d.name) },
            text = { Text(stringResource(R.string.ns_dev_retire_q, d.name)) },
        )
    }
}
