/*
 * Renders a card that shows the NAS format state, the registered devices and a trigger for a
 * stored directory-rename plan. A LaunchedEffect keyed on a reload counter loads the format and
 * device list on the IO dispatcher into remembered state. Every write action goes through runBusy,
 * which runs its block on IO, swaps in the result lines, clears the busy flag and bumps the
 * counter so both lists reload. Repair and retire each wait for a confirmation dialog whose
 * visibility lives in its own state field.
 */
package ch.quavivia.nassync.ui

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.tech.DeviceEntry
import ch.quavivia.nassync.tech.DeviceRegistry
import ch.quavivia.nassync.tech.FormatStore
import ch.quavivia.nassync.tech.RenamePlans
import ch.quavivia.nassync.tech.TechRename
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Device + dir-rename on the NAS block: the device list (with
 * last-sync age / retire) plus the dir-rename trigger (only if a rename is
 * pending and no active device has lagged behind: fail-closed). Read + writes
 * against the NAS folder off the main thread.
 */
@Composable
fun RenameCard() {
    val host = Nas.host
    // Not wrapped in remember, so the plan is looked up again on every recomposition using the
    // host's rename key.
    val storedPlan = RenamePlans.of(host.renameKey)
    val format = remember { mutableStateOf<FormatState>(FormatState.Loading) }
    val devices = remember { mutableStateOf<List<DeviceEntry>>(emptyList()) }
    val lines = remember { mutableStateListOf<String>() }
    val busy = remember { mutableStateOf(false) }
    val confirmRepair = remember { mutableStateOf(false) }
    val confirmRetire = remember { mutableStateOf<DeviceEntry?>(null) }
    // Incrementing this counter restarts the LaunchedEffect below, which re-reads format and
    // devices after each action.
    val reload = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Busy is set before launching so the card's buttons disable at once; the result lines and
    // flag are written back after withContext returns, off the IO thread.
    fun runBusy(block: suspend () -> List<String>) {
        busy.value = true
        scope.launch {
            val result = withContext(Dispatchers.IO) { block() }
            lines.clear()
            lines.addAll(result)
            busy.value = false
            // Bumped last, so the reload sees whatever the block just wrote to the NAS.
            reload.intValue++
        }
    }

    // Keyed on the counter: it runs on first composition and once more after each finished runBusy
    // job.
    LaunchedEffect(reload.intValue) {
        withContext(Dispatchers.IO) { loadFormat(format, devices) }
    }

    // Taken once per composition so the per-device warning and the trigger check judge lateness
    // against the same instant.
    val now = System.currentTimeMillis()

    NCard {
        NTitle(stringResource(R.string.ns_rename_title))

        when (val f = format.value) {
            FormatState.Unreadable -> InfoBox(
                kind = Msg.Kind.ERR,
                text = stringResource(R.string.ns_format_broken),
            ) {
                // Repair is offered only when the host can supply a base format to rebuild from.
                if (host.baseFormat() != null) {
                    Button(
                        onClick = { confirmRepair.value = true },
                        enabled = !busy.value,
                    ) { AutoText(stringResource(R.string.ns_repair_btn)) }
                }
            }
            is FormatState.Error -> NHint(
                stringResource(R.string.ns_bk_unreachable, f.why),
            )
            else -> {}
        }

        // Devices
        Text(stringResource(R.string.ns_dev_title))
        // Newest sync first; an entry with lastSync 0 is shown with age "?".
        val ds = devices.value.sortedByDescending { it.lastSync }
        for (d in ds) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val age = if (d.lastSync > 0) {
                    DateUtils.getRelativeTimeSpanString(d.lastSync).toString()
                } else "?"
                // Retired wins over legacy when both flags are set.
                val res = when {
                    d.retired -> R.string.ns_dev_line_retired
                    d.legacy -> R.string.ns_dev_line_old
                    else -> R.string.ns_dev_line
                }
                // Runs the same blocking rule as the trigger, but for this one device with the
                // default third argument; a hit prefixes the line with "! ".
                val late = DeviceRegistry.blocking(listOf(d), now).isNotEmpty()
                NHint((if (late) "! " else "") + stringResource(res, d.name, d.appVersion.toString(), age))
                if (!d.retired) {
                    TextButton(
                        onClick = { confirmRetire.value = d },
                        enabled = !busy.value,
                    ) { AutoText(stringResource(R.string.ns_dev_retire)) }
                }
            }
        }

        // Trigger: only once the rename list has been received
        val f = (format.value as? FormatState.Ok)?.f
        // A plan whose rename list has not been received counts as no plan.
        val plan = storedPlan?.takeIf { it.listReceived }
        when {
            plan == null -> NHint(stringResource(R.string.ns_rename_off))
            // Requires a readable format; an empty renames list also counts as done, since all()
            // over nothing is true.
            f != null && plan.renames.all { it.to in f.renamed } ->
                NHint(stringResource(R.string.ns_rename_done))
            !TechRename.canRename(plan, f, devices.value, now) -> {
                // The format number is raised to at least 1 and defaults to 1 when the format is
                // unreadable; an empty blocking list is shown as "?".
                val late = DeviceRegistry.blocking(devices.value, now, maxOf(1, f?.format ?: 1))
                NHint(stringResource(R.string.ns_rename_wait, late.joinToString(", ") { it.name }.ifEmpty { "?" }))
            }
            else -> OutlinedButton(
                onClick = {
                    runBusy {
                        val (client, root) = primary()
                        // Write/read probe first; abort with a hint if it fails.
                        if (!TechRename.selfTest(client, root)) {
                            listOf(Nas.app.getString(R.string.ns_rename_test_failed))
                        } else {
                            // The steps are built from the plan, executed, and the format file is
                            // updated afterwards, whatever the run reported.
                            val st = TechRename.steps(client, root, plan)
                            val result = TechRename.run(client, st)
                            FormatStore.update(client, root) { cur ->
                                val base = cur ?: host.baseFormat() ?: f!!
                                // Renamed merges old and new targets, and distinct() drops any
                                // target that appears twice.
                                base.copy(
                                    renamed = ((cur?.renamed ?: emptyList()) +
                                        plan.renames.map { it.to }).distinct(),
                                    layout = (cur?.layout ?: emptyMap()) +
                                        plan.renames.associate {
                                            // The key is the last path segment with leading
                                            // underscores stripped and lowercased, mapped to the
                                            // segment itself: "/x/_Photos" gives "photos" to
                                            // "_Photos"; on a key clash the plan's entry replaces
                                            // the stored one.
                                            it.to.substringAfterLast('/').trimStart('_')
                                                .lowercase() to it.to.substringAfterLast('/')
                                        },
                                )
                            }
                            // The run's lines, not the format update, become the shown result.
                            result
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
            ) { AutoText(stringResource(R.string.ns_rename_run)) }
        }

        // Lines from the most recent action only; runBusy clears them before adding new ones.
        for (l in lines) NHint("\u2022 $l")
    }

    // The dialog hides itself before the job starts, so a second tap cannot queue another repair.
    if (confirmRepair.value) {
        AlertDialog(
            onDismissRequest = { confirmRepair.value = false },
            confirmButton = {
                Button(onClick = {
                    confirmRepair.value = false
                    runBusy {
                        val (client, root) = primary()
                        // Its returned lines become the card's result list.
                        host.repairFormat(client, root)
                    }
                }) { AutoText(stringResource(R.string.ns_repair_btn)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRepair.value = false }) {
                    AutoText(stringResource(R.string.ns_cancel))
                }
            },
            title = { Text(stringResource(R.string.ns_repair_btn)) },
            text = { Text(stringResource(R.string.ns_format_broken)) },
        )
    }
    // Copied into a local val so the dialog and its confirm lambda use the same device even after
    // the state is reset to null.
    val rt = confirmRetire.value
    if (rt != null) {
        AlertDialog(
            onDismissRequest = { confirmRetire.value = null },
            confirmButton = {
                Button(onClick = {
                    confirmRetire.value = null
                    runBusy {
                        val (client, root) = primary()
                        // The entry stays; the retirement goes to the registry's retired list.
                        DeviceRegistry.retire(client, root, rt)
                        val base = listOf(Nas.app.getString(R.string.ns_dev_retired, rt.name))
                        // With a rename key set, an extra line is added, since retiring a device
                        // can change which devices block the rename.
                        if (host.renameKey.isEmpty()) base
                        else base + Nas.app.getString(R.string.ns_dev_renamecheck)
                    }
                }) { AutoText(stringResource(R.string.ns_dev_retire)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRetire.value = null }) {
                    AutoText(stringResource(R.string.ns_cancel))
                }
            },
            title = { Text(rt.name) },
            text = { Text(stringResource(R.string.ns_dev_retire_q, rt.name)) },
        )
    }
}
