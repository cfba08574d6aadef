package fr.quavivia.kairos.ui.event

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.ui.components.PriorityIcon

/**
 * Task row, shown as the content of a card.
 */
@Composable
private fun ColumnScope.TaskRow(task: TaskEntity, viewModel: EventDetailViewModel) {
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The box shows task.done and keeps no state of its own; a tap only asks the view model to
        // toggle the task.
        Checkbox(checked = task.done, onCheckedChange = { viewModel.toggleTask(task) })
        // Weight 1 gives the title all width left over, so the priority icon stays at the end.
        Text(task.title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        PriorityIcon(task.priority, modifier = Modifier.padding(end = 8.dp))
    }
}
