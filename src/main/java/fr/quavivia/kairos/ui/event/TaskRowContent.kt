/*
 * Draws the rows for one task and one equipment item. Each is a full-width padded row with a
 * checkbox, a title that takes the remaining width and is struck through once done or packed, and
 * trailing content. The rows keep no state, so a checkbox changes only after the caller supplies
 * an updated entity.
 */
package fr.quavivia.kairos.ui.event

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.ui.components.PriorityIcon

/**
 * Task row: a box, the title and the priority mark.
 */
@Composable
fun TaskRow(task: TaskEntity, onToggle: (TaskEntity) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The new checked value is dropped; onToggle gets the whole task, so the caller decides
        // the new state.
        Checkbox(checked = task.done, onCheckedChange = { onToggle(task) })
        Text(task.title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium,
            textDecoration = if (task.done) TextDecoration.LineThrough else null)
        PriorityIcon(task.priority, modifier = Modifier.padding(end = 8.dp))
    }
}

/**
 * Equipment row: packed box, "quantity × name" and the note.
 */
@Composable
fun EquipmentRow(item: EquipmentEntity, onToggle: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        // Unlike TaskRow, the new checked value goes straight to onToggle.
        Checkbox(checked = item.packed, onCheckedChange = onToggle)
        // Quantity shows only above 1: a quantity of 1 or 0 gives just the name, while 3 uses the
        // formatted resource with 3 and the name.
        Text(
            if (item.quantity > 1) stringResource(R.string.equipment_with_quantity, item.quantity, item.name) else item.name,
            Modifier.weight(1f), style = MaterialTheme.typography.titleMedium,
            textDecoration = if (item.packed) TextDecoration.LineThrough else null,
        )
        // A blank or whitespace-only note adds no text at all.
        if (item.note.isNotBlank()) Text(item.note, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
