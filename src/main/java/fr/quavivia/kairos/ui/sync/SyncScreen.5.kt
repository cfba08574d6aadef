package fr.quavivia.kairos.ui.sync

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ChangeLogEntity
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.domain.BackupDot
import fr.quavivia.kairos.ui.theme.LocalKairosColors
import fr.quavivia.kairos.ui.util.Formats

@Composable
private fun destinationLabel(name: String): String {
    // Only the exact, case-sensitive name "NAS" gets the NAS label; every other name falls back to
    // the folder label.
    return stringResource(if (name == "NAS") R.string.sync_destination_nas else R.string.sync_destination_folder)
}

/**
 * Returns a resource id rather than text, so it needs no composition; the exhaustive when fails to
 * compile until any new SyncState is mapped.
 */
private fun stateTitle(state: SyncState): Int = when (state) {
    SyncState.NOT_CONFIGURED -> R.string.sync_state_not_configured
    SyncState.OK -> R.string.sync_state_ok
    SyncState.WARNING -> R.string.sync_state_warning
    SyncState.ERROR -> R.string.sync_state_error
    SyncState.OUT_OF_REACH -> R.string.sync_state_out_of_reach
}

/**
 * Pastille de couleur d'état de sauvegarde.
 */
@Composable
fun StatusDot(dot: BackupDot.Color, size: Int = 16) {
    val colors = LocalKairosColors.current
    val color = when (dot) {
        BackupDot.Color.GREEN -> colors.success
        BackupDot.Color.ORANGE -> colors.warning
        BackupDot.Color.RED -> colors.error
    }
    // Clip comes before background so the fill is drawn inside the circle rather than as a square.
    Box(modifier = Modifier.size(size.dp).clip(CircleShape).background(color))
}

@Composable
private fun HistoryRow(entry: ChangeLogEntity) {
    // Formats.dateTime needs a Context.
    val context = LocalContext.current
    // Any action not listed here, including unknown values, is shown with the update label.
    val action = stringResource(
        when (entry.action) {
            "create" -> R.string.history_create
            "delete" -> R.string.history_delete
            "purge" -> R.string.history_purge
            "resolve" -> R.string.history_resolve
            "restore" -> R.string.history_restore
            else -> R.string.history_update
        }
    )
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // A blank label falls back to the entity type.
        Text(
            stringResource(
                R.string.history_line,
                action,
                entry.label.ifBlank { entry.entityType },
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            stringResource(
                R.string.history_meta,
                Formats.dateTime(context, entry.timestamp),
                entry.deviceName,
            ),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
