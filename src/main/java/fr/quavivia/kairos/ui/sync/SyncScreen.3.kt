package fr.quavivia.kairos.ui.sync

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.domain.BackupDot
import fr.quavivia.kairos.domain.NasHelp
import fr.quavivia.kairos.data.ConflictEntity
import fr.quavivia.kairos.ui.components.HelpInfo
import fr.quavivia.kairos.ui.theme.LocalKairosColors
import fr.quavivia.kairos.ui.util.Formats

// Contenu de la carte de synchronisation : état de la synchro, résumé des
// conflits et bouton de synchronisation immédiate.
@Composable
private fun ColumnScope.SyncCardContent(
    context: Context,
    viewModel: SyncViewModel,
    settings: State<AppSettings>,
    conflicts: State<List<ConflictEntity>>,
    running: State<Boolean>,
) {
    val status = settings.value.syncStatus

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val configured = settings.value.isSyncConfigured
        // When sync is not configured, the stored state is replaced by NOT_CONFIGURED so an
        // outdated state is never shown. The valueOf call below throws if BackupDot.Last has no
        // constant named like every SyncState, so both enums must keep matching names.
        val state = if (configured) status.state else SyncState.NOT_CONFIGURED
        // Read once so the dot and the day count below use the same instant.
        val now = System.currentTimeMillis()

        // Pastille de synchronisation : le point qui change de couleur + le
        // titre sur une même ligne.
        val dot: BackupDot.Result = BackupDot.of(
            configured = configured,
            stored = BackupDot.Last.valueOf(state.name),
            lastSyncMillis = status.lastSyncAt,
            watchSince = status.watchSince,
            now = now,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            StatusDot(dot.color)
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(stateTitle(state)),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
        // Au-delà du seuil sans avoir rien vu : nombre de jours, en couleur
        // d'avertissement.
        if (dot.reason == BackupDot.Reason.NOT_SEEN_TOO_LONG) {
            // The same count selects the plural form and fills the placeholder, so 3 gives the "3
            // days" form.
            val days = BackupDot.daysUnseen(
                status.lastSyncAt,
                status.watchSince,
                now,
            ).toInt()
            Text(
                pluralStringResource(R.plurals.backup_not_seen_days, days, days),
                color = LocalKairosColors.current.warning,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Hidden when not configured so a message left from an earlier setup does not show.
        if (state != SyncState.NOT_CONFIGURED && status.message.isNotBlank())
            Text(status.message, style = MaterialTheme.typography.bodyMedium)
        // Zero or less means no sync was recorded, so the date and the device lines are both
        // skipped.
        if (status.lastSyncAt > 0) {
            Text(
                stringResource(R.string.sync_last, Formats.dateTime(context, status.lastSyncAt),
                    Formats.countdown(context, System.currentTimeMillis(), status.lastSyncAt)),
                style = MaterialTheme.typography.bodySmall,
            )
            // Dernier poste ayant synchronisé.
            if (status.lastSyncDevice.isNotBlank())
                Text(
                    stringResource(R.string.sync_last_device, status.lastSyncDevice),
                    style = MaterialTheme.typography.bodySmall,
                )
        }
        if (settings.value.webDav.isConfigured) {
            Text(
                stringResource(R.string.sync_nas_path, settings.value.webDav.folderUrl),
                style = MaterialTheme.typography.bodySmall,
            )
            // A negative count is left out, while zero is still shown.
            if (status.remoteEvents >= 0)
                Text(
                    pluralStringResource(R.plurals.sync_remote_events, status.remoteEvents, status.remoteEvents),
                    style = MaterialTheme.typography.bodySmall,
                )
        }
        Text(
            if (conflicts.value.isEmpty()) stringResource(R.string.sync_no_conflict)
            else pluralStringResource(R.plurals.sync_warning_conflicts, conflicts.value.size, conflicts.value.size),
            color = if (conflicts.value.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else LocalKairosColors.current.warning,
            style = MaterialTheme.typography.bodySmall,
        )

        // NAS injoignable : message simple + point d'information sur la marche
        // à suivre.
        if (state == SyncState.OUT_OF_REACH) {
            HelpInfo(stringResource(R.string.help_nas_out_of_reach), NasHelp.Topic.OUT_OF_REACH)
        }

        // remember keeps one click lambda across recompositions and rebuilds it only when
        // viewModel changes. The button stays disabled while a sync runs, so it cannot start
        // another one.
        Button(
            onClick = remember(viewModel) { viewModel::syncNow },
            enabled = settings.value.isSyncConfigured && !running.value,
        ) {
            if (running.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.sync_now))
            }
        }
    }
}
