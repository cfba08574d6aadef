/*
 * Shows a confirmation dialog for a wipe that asks whether backups should be wiped too. Two
 * remembered values, the backup option and a step counter, drive both the warning text and the
 * confirm button. Without backups, one press of confirm calls onConfirm(false). With backups, the
 * first press only moves to step 2 and the second press calls onConfirm(true).
 */
package ch.quavivia.nassync.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource

import ch.quavivia.nassync.R

@Composable
fun WipeDialog(
    title: String,
    text: String,
    onConfirm: (fullWipe: Boolean) -> Unit,
    onCancel: () -> Unit,
) {
    var withBackups by remember { mutableStateOf(false) }
    // Wiping backups as well takes a second confirmation (step 2)
    var step by remember { mutableIntStateOf(1) }
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(title) },
        text = {
            Column {
                Text(text)
                // Any change to the option resets step to 1. So turning backups off and on again
                // after reaching step 2 needs two confirm presses once more.
                CheckRow(stringResource(R.string.ns_wipe_backups), withBackups, onChange = { withBackups = it; step = 1 })
                Text(
                    stringResource(
                        when {
                            // This branch must come before the plain withBackups branch, which
                            // would otherwise also match at step 2.
                            withBackups && step == 2 -> R.string.ns_wipe_backups_sure
                            withBackups -> R.string.ns_wipe_backups_warn
                            else -> R.string.ns_wipe_keeps_backups
                        }
                    )
                )
            }
        },
        confirmButton = {
            Button(onClick = {
                if (withBackups && step == 1) step = 2 else onConfirm(withBackups)
            }) {
                // The label follows the click handler above: continue on the first press with
                // backups, the yes label otherwise.
                Text(stringResource(if (withBackups && step == 1) R.string.ns_wipe_continue else R.string.ns_guard_yes))
            }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text(stringResource(R.string.ns_cancel)) } },
    )
}
