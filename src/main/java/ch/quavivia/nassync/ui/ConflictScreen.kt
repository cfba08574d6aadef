/*
 * Two Compose dialogs turn a user's decision into callbacks. The first shows a sync merge conflict
 * side by side and reports the chosen Choice. The second asks for confirmation before a guarded
 * delete. Neither keeps state beyond scroll position, so the caller decides when to show them and
 * must remove them from composition after a callback fires. Field labels come from the labelOf
 * lambda, which shows raw keys by default.
 */
package ch.quavivia.nassync.ui

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ch.quavivia.nassync.R
import ch.quavivia.nassync.guard.DeleteGuard
import ch.quavivia.nassync.merge.Choice
import ch.quavivia.nassync.merge.Conflict

/** Merge-Konflikt: was ICH geändert habe vs. was ANDERE geändert haben
 *  + Ausgangswert bei abweichenden Feldern. */
@Composable
fun ConflictDialog(
    c: Conflict,
    labelOf: @Composable (String) -> String = { it },
    onChoice: (Choice) -> Unit,
    onLater: () -> Unit
) {
    // Back or an outside tap calls onLater, so dismissing leaves the conflict unresolved instead
    // of picking a side.
    AlertDialog(
        onDismissRequest = onLater,
        title = { Text(stringResource(R.string.ns_conflict_title, c.title)) },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                NHint(stringResource(R.string.ns_conflict_hint))
                Row {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.ns_conflict_mine), fontWeight = FontWeight.Bold)
                        // Each header shows who made the change and a relative time built from the
                        // at timestamp in epoch milliseconds, as DateUtils expects. Mine is on the
                        // left and theirs on the right, and every field row below keeps that
                        // column order.
                        NHint(c.mine.by + " · " + DateUtils.getRelativeTimeSpanString(c.mine.at))
                    }
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.ns_conflict_theirs), fontWeight = FontWeight.Bold)
                        NHint(c.theirs.by + " · " + DateUtils.getRelativeTimeSpanString(c.theirs.at))
                    }
                }
                // A set gives a fast membership check for each key in the loop below.
                val differing = c.differing.toSet()
                // Keys from both sides are merged in first-seen order, mine first, so a key
                // present on only one side still gets a row; for example, mine {a,b} and theirs
                // {b,c} give rows a, b, c.
                val keys = (c.mine.fields.keys + c.theirs.fields.keys).distinct()
                for (k in keys) {
                    // Only keys listed in differing get the tertiary background, the "≠ " prefix,
                    // a bold label and the original value line.
                    val diff = k in differing
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .background(
                                if (diff) MaterialTheme.colorScheme.tertiaryContainer
                                else MaterialTheme.colorScheme.surface
                            )
                            .padding(4.dp)
                    ) {
                        Text(
                            (if (diff) "≠ " else "") + labelOf(k),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = if (diff) FontWeight.Bold else FontWeight.Normal
                        )
                        Row {
                            // A missing value is shown as empty text, so a field absent on one
                            // side looks the same as an empty string.
                            Text(c.mine.fields[k] ?: "", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                            Text(c.theirs.fields[k] ?: "", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        }
                        // The original value is shown only for differing keys whose before entry
                        // is not null.
                        if (diff && c.before[k] != null) {
                            NHint(stringResource(R.string.ns_conflict_before, c.before[k] ?: ""))
                        }
                    }
                }
            }
        },
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                Button(onClick = { onChoice(Choice.MINE) }) { Text(stringResource(R.string.ns_conflict_apply_mine)) }
                Button(onClick = { onChoice(Choice.THEIRS) }) { Text(stringResource(R.string.ns_conflict_apply_theirs)) }
                // Mine and theirs are always offered; keeping both appears only when the conflict
                // allows it.
                if (c.canKeepBoth) {
                    OutlinedButton(onClick = { onChoice(Choice.BOTH) }) { Text(stringResource(R.string.ns_conflict_keep_both)) }
                }
            }
        },
        dismissButton = { TextButton(onClick = onLater) { Text(stringResource(R.string.ns_conflict_later)) } }
    )
}

/** Löschschutz: vor dem Löschen explizit rückfragen.
 *  Default bei Dismiss = Nein. */
@Composable
fun DeleteGuardDialog(check: DeleteGuard.Check, onYes: () -> Unit, onNo: () -> Unit) {
    // Dismissing counts as No, so onYes runs only from the explicit button.
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(stringResource(R.string.ns_guard_title)) },
        text = {
            Column {
                // toDelete and inFolder fill the string resource's format arguments in that order.
                Text(
                    stringResource(R.string.ns_guard_text, check.toDelete, check.inFolder)
                )
                // Each example is listed as a bullet line; an empty list adds nothing under the
                // message.
                check.examples.forEach { NHint("• $it") }
            }
        },
        confirmButton = {
            Button(onClick = onYes) { Text(stringResource(R.string.ns_guard_yes)) }
        },
        dismissButton = { TextButton(onClick = onNo) { Text(stringResource(R.string.ns_guard_no)) } }
    )
}
