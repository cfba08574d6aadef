package fr.quavivia.kairos.ui.sync

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.ui.settings.SwitchRow

/**
 * Each call flips the HTTPS flag read from the form at that moment.
 */
private fun toggleHttps(viewModel: SyncViewModel, form: State<NasForm>) {
    val current = formValue(form)
    viewModel.setHttps(!current.useHttps)
}

private fun saveNasAndToast(viewModel: SyncViewModel, context: Context) {
    // The toast appears only when saveNas invokes its callback.
    viewModel.saveNas { toast(context, context.getString(R.string.sync_nas_saved)) }
}

@Composable
private fun LazyItemScope.FolderItem(
    folderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    settings: State<AppSettings>,
    viewModel: SyncViewModel,
) {
    val current = settingsValue(settings)
    Column(
        modifier = Modifier.widthIn(max = 720.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            stringResource(R.string.sync_folder_hint),
            style = MaterialTheme.typography.bodySmall,
        )
        // A blank URI means no folder is chosen, so the folder row and its clear button appear
        // only once one is set.
        if (current.safTreeUri.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Folder, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                // The weight lets the name take the leftover width, so the clear button keeps its
                // place beside it.
                Text(viewModel.folderName(current.safTreeUri), modifier = Modifier.weight(1f))
                TextButton(onClick = { viewModel.clearSafTree() }) {
                    Text(stringResource(R.string.sync_remove))
                }
            }
        }
        // The picker is launched with a null input, so it opens without a preset starting folder,
        // whether or not a folder is already set.
        OutlinedButton(onClick = { folderPicker.launch(null) }) {
            Text(
                stringResource(
                    if (current.safTreeUri.isBlank()) R.string.sync_folder_choose
                    else R.string.sync_folder_change
                )
            )
        }
    }
}

@Composable
private fun LazyItemScope.AutoBackupItem(
    viewModel: SyncViewModel,
    settings: State<AppSettings>,
) {
    SwitchRow(
        title = stringResource(R.string.sync_auto),
        subtitle = stringResource(R.string.sync_auto_hint),
        checked = settingsValue(settings).autoBackup,
        onChange = { viewModel.setAutoBackup(it) },
    )
}
