/*
 * Shows the journal settings tab: a search field, a four-step log-level slider, export and clear
 * actions, and the filtered log entries as a lazy list. State comes from three SettingsViewModel
 * flows, which are collected with lifecycle awareness. User actions go back through setLogQuery,
 * setLogLevel, exportLog and clearLog. Export first asks the system document picker for a
 * destination, then passes the chosen URI to the view model, whose success callback is shown as a
 * toast. Each entry row is tinted by its level.
 */
package fr.quavivia.kairos.ui.settings

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.LogEntryEntity
import fr.quavivia.kairos.domain.LogTime
import fr.quavivia.kairos.ui.theme.LocalKairosColors

/**
 * Indexed by level minus one, so level 1 maps to the first label and level 4 to the last; callers
 * clamp the index to 0..3 to stay inside these four entries.
 */
private val levelLabels =
    listOf(
        R.string.log_level_1,
        R.string.log_level_2,
        R.string.log_level_3,
        R.string.log_level_4,
    )

@Composable
fun JournalTab(viewModel: SettingsViewModel) {
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val entries by viewModel.logEntries.collectAsStateWithLifecycle()
    val query by viewModel.logQuery.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Read again on every recomposition, so the effective level and the remaining-time text are
    // only as fresh as the last recomposition; nothing here schedules a refresh.
    val now = System.currentTimeMillis()
    val level = settings.effectiveLogLevel(now)
    // Keyed on level, so the local slider position resets whenever the effective level from
    // settings changes. Dragging only moves this local value until the drag ends.
    var sliderValue by remember(level) { mutableFloatStateOf(level.toFloat()) }

    val exportLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.CreateDocument("text/plain"),
        ) { uri ->
            if (uri != null) {
                // A cancelled picker gives a null URI, in which case nothing is exported and no
                // toast appears.
                viewModel.exportLog(uri) { ok ->
                    Toast.makeText(
                        context,
                        if (ok) {
                            R.string.log_exported
                        } else {
                            R.string.log_export_failed
                        },
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        item {
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::setLogQuery,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.log_search)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
        }
        item {
            Column(Modifier.padding(top = 12.dp)) {
                Text(stringResource(R.string.log_level_title), style = MaterialTheme.typography.titleSmall)
                // steps = 2 over 1f..4f gives four snap positions: 1, 2, 3 and 4. The level is
                // sent to the view model only when the drag finishes, truncated and clamped to
                // 1..4.
                Slider(
                    value = sliderValue,
                    onValueChange = { sliderValue = it },
                    valueRange = 1f..4f,
                    steps = 2,
                    onValueChangeFinished = { viewModel.setLogLevel(sliderValue.toInt().coerceIn(1, 4)) },
                )
                // The label follows the live slider position during a drag, not the saved level;
                // for example, 3f gives index 2, the third label.
                val labelRes = levelLabels[(sliderValue.toInt() - 1).coerceIn(0, 3)]
                Text(
                    stringResource(labelRes),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The countdown appears only for an effective level above 2 with an expiry still
                // in the future. For 95 minutes left, it shows 95 / 60 = 1 hour and 95 % 60 = 35
                // minutes. Integer division truncates, so under a minute left shows 0 hours 0
                // minutes.
                if (level > 2 && settings.logLevelExpiresAt > now) {
                    val minutes = ((settings.logLevelExpiresAt - now) / 60_000L).toInt()
                    Text(
                        stringResource(R.string.log_level_expires, minutes / 60, minutes % 60),
                        style = MaterialTheme.typography.bodySmall,
                        color = LocalKairosColors.current.warning,
                    )
                }
                Row(verticalAlignment = Alignment.Top) {
                    // The name is only the picker's suggested title; the user may change it before
                    // confirming.
                    TextButton(onClick = { exportLauncher.launch("kairos-journal.txt") }) {
                        Text(stringResource(R.string.log_export))
                    }
                    TextButton(onClick = viewModel::clearLog) {
                        Text(stringResource(R.string.log_clear))
                    }
                }
                Text(
                    stringResource(R.string.log_retention),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The empty message is added in place of rows; the items call below then contributes
        // nothing.
        if (entries.isEmpty()) {
            item {
                Text(
                    text = stringResource(R.string.log_empty),
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Rows are keyed by entry id so they keep their identity as the filtered list changes;
        // LazyColumn requires these keys to be unique within the list.
        items(entries, key = { it.id }) { entry -> LogRow(entry) }
    }
}

/**
 * Level 1 uses the error color, level 2 the warning color, and every other level uses the default
 * surface text color.
 */
@Composable
private fun LogRow(entry: LogEntryEntity) {
    val colors = LocalKairosColors.current
    val color =
        when (entry.level) {
            1 -> colors.error
            2 -> colors.warning
            else -> MaterialTheme.colorScheme.onSurface
        }
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // The header line pairs the formatted timestamp with the entry tag; the message below it
        // is set in monospace.
        Text(
            "${LogTime.short(entry.timestamp)} · ${entry.tag}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            entry.message,
            style = MaterialTheme.typography.bodySmall,
            fontFamily = FontFamily.Monospace,
            color = color,
        )
    }
}
