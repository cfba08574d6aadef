package fr.quavivia.kairos.ui.trash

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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.TrashRules
import fr.quavivia.kairos.ui.components.ConfirmDialog
import fr.quavivia.kairos.ui.components.EmptyState
import fr.quavivia.kairos.ui.components.SectionHeader

/**
 * Corbeille : événements, tâches (avec le nom de leur événement) et modèles supprimés, chacun
 * restaurable avec ses jours restants ; un événement peut être effacé pour de bon, et la
 * corbeille vidée après confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrashScreen(
    onBack: () -> Unit,
    viewModel: TrashViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    var emptying by remember { mutableStateOf(false) }
    val now = System.currentTimeMillis()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.trash_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                },
                actions = {
                    if (!state.isEmpty) TextButton(onClick = { emptying = true }) {
                        Text(stringResource(R.string.trash_empty_action))
                    }
                },
            )
        }
    ) { padding ->
        if (state.isEmpty) {
            EmptyState(stringResource(R.string.trash_title), stringResource(R.string.trash_info),
                modifier = Modifier.padding(padding))
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { Text(stringResource(R.string.trash_info), style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant) }
            if (state.events.isNotEmpty()) item { SectionHeader(stringResource(R.string.trash_events)) }
            items(state.events, key = { "e" + it.id }) { e ->
                TrashRow(e.name, null, TrashRules.daysLeft(e.deletedAt ?: now, now),
                    onRestore = { viewModel.restoreEvent(e.id) }, onPurge = { viewModel.purgeEvent(e.id) })
            }
            if (state.tasks.isNotEmpty()) item { SectionHeader(stringResource(R.string.trash_tasks)) }
            items(state.tasks, key = { "t" + it.first.id }) { (t, eventName) ->
                TrashRow(t.title, eventName, TrashRules.daysLeft(t.deletedAt ?: now, now),
                    onRestore = { viewModel.restoreTask(t.id) })
            }
            if (state.templates.isNotEmpty()) item { SectionHeader(stringResource(R.string.trash_templates)) }
            items(state.templates, key = { "m" + it.id }) { m ->
                TrashRow(m.name, null, TrashRules.daysLeft(m.deletedAt ?: now, now),
                    onRestore = { viewModel.restoreTemplate(m.id) })
            }
        }
    }

    if (emptying) {
        ConfirmDialog(
            title = stringResource(R.string.trash_empty_title),
            message = stringResource(R.string.trash_empty_message),
            action = stringResource(R.string.trash_empty_confirm),
            onConfirm = { viewModel.emptyTrash() },
            onDismiss = { emptying = false },
        )
    }
}

@Composable
private fun TrashRow(name: String, detail: String?, daysLeft: Int, onRestore: () -> Unit, onPurge: (() -> Unit)? = null) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(name, style = MaterialTheme.typography.titleMedium)
                if (!detail.isNullOrBlank()) Text(detail, style = MaterialTheme.typography.bodySmall)
                Text(pluralStringResource(R.plurals.trash_days_left, daysLeft, daysLeft),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            TextButton(onClick = onRestore) { Text(stringResource(R.string.trash_restore)) }
            if (onPurge != null) TextButton(onClick = onPurge) { Text(stringResource(R.string.trash_purge)) }
        }
    }
}
