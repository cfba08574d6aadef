/*
 * Shows a day-of checklist for one event, built from the state of an EventDetailViewModel. The
 * event id is passed to the view model, and its state is collected and laid out in a single lazy
 * list: a header, the unfinished tasks, the equipment and the attachments. Tapping a task calls
 * viewModel.toggleTask, each equipment row gets an EquipmentPackedListener built from the view
 * model and that item, and tapping an attachment calls openAttachment. A celebration overlay sits
 * in the same Box as the Scaffold.
 */
package fr.quavivia.kairos.ui.event

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.ui.components.EmptyState
import fr.quavivia.kairos.ui.components.ProgressRow
import fr.quavivia.kairos.ui.components.SectionHeader
import fr.quavivia.kairos.ui.mascot.CelebrationOverlay
import fr.quavivia.kairos.ui.mascot.Mascot
import fr.quavivia.kairos.ui.mascot.rememberMascotTouchState
import fr.quavivia.kairos.ui.util.Formats

/**
 * Compact checklist of what is left to do and to pack before an event.
 * Uses its own EventDetailViewModel instance, keyed "dayj-<eventId>", so its
 * state is kept apart from the full detail screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DayJScreen(
  eventId: String,
  onBack: () -> Unit,
  viewModel: EventDetailViewModel = hiltViewModel(key = "dayj-$eventId"),
) {
  // Keyed on eventId, so the effect runs on first composition and again only when the id changes,
  // not on every recomposition.
  LaunchedEffect(eventId) { viewModel.setEventId(eventId) }
  // Each new state value causes recomposition; collection pauses while the lifecycle is below
  // STARTED.
  val state by viewModel.state.collectAsStateWithLifecycle()
  val context = LocalContext.current
  // While this is null, the Scaffold body returns early and only the top bar is shown.
  val event = state.event

  // Box children are drawn in order, so the overlay added last appears above the whole Scaffold,
  // top bar included.
  Box(Modifier.fillMaxSize()) {
  Scaffold(topBar = {
    TopAppBar(title = { Text(stringResource(R.string.dayj_title)) },
      navigationIcon = { IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.action_back))
      } })
  }) { padding ->
    if (event == null) return@Scaffold
    // Remaining todos: top-level tasks plus any uncompleted sub-tasks,
    // de-duplicated by id.
    val remaining = state.slots
      .flatMap { it.allTasks + it.subTasks.values.flatten() }
      .filter { !it.done }
      .distinctBy { it.id }
    // The Scaffold padding keeps the list below the top bar; contentPadding adds 16dp inside the
    // scrolling area.
    LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp),
      verticalArrangement = Arrangement.spacedBy(4.dp)) {
      // Header: mascot, event name, time and countdown, place and progress.
      item {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
          Mascot(state.mood, size = 120.dp, touch = rememberMascotTouchState())
          Text(event.name, style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center, fontWeight = FontWeight.Bold)
          // The countdown is computed from state.now, so it changes only when the view model emits
          // a new now value.
          Text("${Formats.time(context, event.dateTime)} · ${Formats.countdown(context, state.now, event.dateTime)}",
            style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
          // A blank location or address adds no Text, so it leaves no empty line.
          if (event.location.isNotBlank())
            Text(event.location, style = MaterialTheme.typography.titleMedium)
          if (event.address.isNotBlank())
            Text(event.address, style = MaterialTheme.typography.bodyMedium)
          Spacer(Modifier.padding(4.dp))
          // Done / total progress of the event's checklist.
          ProgressRow(state.done, state.total, Modifier.fillMaxWidth())
        }
      }

      item { SectionHeader(stringResource(R.string.dayj_remaining)) }
      // The section header is always shown; the empty message appears only when no task is left.
      if (remaining.isEmpty()) item { EmptyState(stringResource(R.string.dayj_all_done)) }
      // The "t-", "e-" and "a-" prefixes keep keys unique across sections even if ids repeat
      // between kinds. Within this section, the distinctBy above prevents duplicate task keys,
      // which LazyColumn does not allow.
      items(remaining, key = { "t-${it.id}" }) { t ->
        TaskRow(t, viewModel::toggleTask)
      }

      if (state.equipment.isNotEmpty()) {
        item { SectionHeader(stringResource(R.string.equipment_title)) }
        // Sorting by id gives a fixed order whatever order the state holds; the sort runs again on
        // each recomposition.
        items(state.equipment.sortedBy { it.id }, key = { "e-${it.id}" }) { e ->
          EquipmentRow(e, EquipmentPackedListener(viewModel, e))
        }
      }

      if (state.attachments.isNotEmpty()) {
        item { SectionHeader(stringResource(R.string.attachments_title)) }
        items(state.attachments, key = { "a-${it.id}" }) { a ->
          ListItem(
            headlineContent = { Text(a.name) },
            modifier = Modifier.clickable { openAttachment(context, a.uri, a.mimeType) },
          )
        }
      }
    }
  }
  // Added after the Scaffold so that it draws on top.
  CelebrationOverlay(state.celebration)
  }
}
