/*
 * Two stateless Material 3 dialogs for picking a synchronisation folder on the NAS. Each one draws
 * itself from a NasBrowser or FolderCheck value and sends every user action back through
 * callbacks, so navigation, loading and the final choice stay with the caller. The browser dialog
 * shows the current path and a sync badge, then a spinner, an error or the folder list, with rows
 * drawn by FolderRow. The question dialog asks what to do with a checked folder and offers a
 * neighbour when one is set.
 */
package fr.quavivia.kairos.ui.sync

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.sync.FolderCheck
import fr.quavivia.kairos.ui.theme.LocalKairosColors

/** Parcours des dossiers du NAS : ouvrir un sous-dossier, remonter (sauf à la racine) ou
 *  choisir le dossier courant, qui ne peut pas être la racine. */
@Composable
fun NasBrowserDialog(
    browser: NasBrowser,
    onOpen: (String) -> Unit,
    onUp: () -> Unit,
    onChoose: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Choose is disabled while loading and at the root, so onChoose only comes from a loaded
    // non-root folder; Cancel and an outside dismiss both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onChoose, enabled = !browser.loading && !browser.isRoot) {
                Text(stringResource(R.string.sync_browse_choose))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
        title = { Text(stringResource(R.string.sync_browse_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The path shows in every state, including while loading or after an error.
                Text(browser.path, fontWeight = FontWeight.SemiBold)
                if (browser.hasSyncFile) {
                    Text(
                        stringResource(R.string.sync_browse_has_sync),
                        color = LocalKairosColors.current.success,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                HorizontalDivider()
                // The height is kept between 80 and 360 dp so the spinner and the error have room,
                // and a long list scrolls inside the dialog instead of stretching it.
                Box(modifier = Modifier.heightIn(min = 80.dp, max = 360.dp)) {
                    // Branch order matters: loading wins over error, so a pending error stays
                    // hidden during a reload, and the list shows only when neither is set.
                    when {
                        browser.loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                        // The error value is passed as the format argument of the message string.
                        browser.error != null -> Text(
                            stringResource(R.string.sync_browse_error, browser.error),
                            color = LocalKairosColors.current.error,
                        )
                        else -> LazyColumn {
                            // The up row only exists below the root, so this dialog never calls
                            // onUp at the root.
                            if (!browser.isRoot) {
                                item { FolderRow(stringResource(R.string.sync_browse_up), onUp) }
                            }
                            // With no folders, the empty notice shows under the up row, and the
                            // items call below adds nothing.
                            if (browser.folders.isEmpty()) {
                                item {
                                    Text(
                                        stringResource(R.string.sync_browse_empty),
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                            // Each folder name is both the row label and the value handed to
                            // onOpen. With no key given, rows are tracked by position.
                            items(browser.folders) { f ->
                                FolderRow(f) { onOpen(f) }
                            }
                        }
                    }
                }
            }
        },
    )
}

@Composable
private fun FolderRow(label: String, onClick: () -> Unit) {
    // The whole full-width row is clickable, and the vertical padding enlarges the touch area
    // beyond the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so accessibility services read only the label.
        Icon(Icons.Outlined.Folder, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        Text(label)
    }
}

/** Demande quoi faire du dossier choisi : continuer ici, ou utiliser le dossier voisin
 *  qui contient déjà une synchro quand il y en a un. */
@Composable
fun FolderQuestionDialog(
    check: FolderCheck,
    onNewHere: () -> Unit,
    onUseNeighbour: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Copying the property into a local val lets the null checks below smart-cast it, and the
    // buttons and the message all read the same value.
    val neighbour = check.neighbourWithSync
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                if (neighbour != null) {
                    TextButton(onClick = { onUseNeighbour(neighbour) }) {
                        Text(stringResource(R.string.sync_folder_use_neighbour, neighbour))
                    }
                }
                TextButton(onClick = onNewHere) {
                    Text(stringResource(R.string.sync_folder_new_here))
                }
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
            }
        },
        title = { Text(stringResource(R.string.sync_folder_question_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The checked folder is inserted into the question text.
                Text(stringResource(R.string.sync_folder_question_message, check.folder))
                // The neighbour sentence appears only when the check found one, in bold so it
                // stands out from the question.
                if (neighbour != null) {
                    Text(
                        stringResource(R.string.sync_folder_question_neighbour, neighbour),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        },
    )
}
