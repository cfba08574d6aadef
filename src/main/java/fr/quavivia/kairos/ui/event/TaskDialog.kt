package fr.quavivia.kairos.ui.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.Priority
import fr.quavivia.kairos.ui.components.ChoiceRow
import fr.quavivia.kairos.ui.components.DropdownField
import fr.quavivia.kairos.ui.components.NumberField
import fr.quavivia.kairos.ui.components.sentenceKeyboard

/** A milestone as the task dialog offers it: its id and its readable label. */
data class MilestoneOption(val id: String, val label: String)

/**
 * A task: title, note, priority and the milestone it belongs to (the first one when none is
 * given). A blank title, or no milestone to put it in, can't be saved. [onDelete] is null for a
 * new one.
 */
@Composable
fun TaskDialog(
    title: String,
    initialTitle: String,
    initialNote: String,
    initialPriority: Int,
    milestones: List<MilestoneOption>,
    selectedMilestoneId: String?,
    onSave: (title: String, note: String, priority: Int, milestoneId: String) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    var text by remember { mutableStateOf(initialTitle) }
    var note by remember { mutableStateOf(initialNote) }
    var priority by remember { mutableIntStateOf(initialPriority) }
    var milestone by remember {
        mutableStateOf(milestones.firstOrNull { it.id == selectedMilestoneId } ?: milestones.firstOrNull())
    }
    val priorityNames = mapOf(
        Priority.LOW to R.string.priority_low, Priority.NORMAL to R.string.priority_normal,
        Priority.HIGH to R.string.priority_high,
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(text, { text = it }, singleLine = true, label = { Text(stringResource(R.string.task_title)) },
                    keyboardOptions = sentenceKeyboard, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(note, { note = it }, label = { Text(stringResource(R.string.task_note)) },
                    keyboardOptions = sentenceKeyboard, modifier = Modifier.fillMaxWidth())
                ChoiceRow(stringResource(R.string.task_priority), priorityNames.keys.toList(), priority,
                    { stringResource(priorityNames.getValue(it)) }, { priority = it })
                milestone?.let { m ->
                    DropdownField(stringResource(R.string.task_milestone), milestones, m, { it.label },
                        { milestone = it }, Modifier.fillMaxWidth())
                }
                if (onDelete != null) TextButton(onClick = { onDelete(); onDismiss() }) {
                    Text(stringResource(R.string.action_delete))
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { milestone?.let { onSave(text.trim(), note.trim(), priority, it.id) }; onDismiss() },
                enabled = text.isNotBlank() && milestone != null,
            ) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** A line to pack: name, quantity (at least 1) and a note. A blank name can't be saved. */
@Composable
fun EquipmentDialog(
    title: String,
    initialName: String,
    initialQuantity: Int,
    initialNote: String,
    onSave: (name: String, quantity: Int, note: String) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf(initialName) }
    var quantity by remember { mutableIntStateOf(initialQuantity) }
    var note by remember { mutableStateOf(initialNote) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, singleLine = true,
                    label = { Text(stringResource(R.string.equipment_name)) },
                    keyboardOptions = sentenceKeyboard, modifier = Modifier.fillMaxWidth())
                NumberField(quantity, { quantity = it }, stringResource(R.string.equipment_quantity),
                    Modifier.fillMaxWidth(), min = 1, max = 999)
                OutlinedTextField(note, { note = it }, label = { Text(stringResource(R.string.task_note)) },
                    keyboardOptions = sentenceKeyboard, modifier = Modifier.fillMaxWidth())
                if (onDelete != null) TextButton(onClick = { onDelete(); onDismiss() }) {
                    Text(stringResource(R.string.action_delete))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name.trim(), quantity, note.trim()); onDismiss() }, enabled = name.isNotBlank()) {
                Text(stringResource(R.string.action_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** One line of text under [title], labelled [field]; a blank text can't be confirmed. */
@Composable
fun TextInputDialog(
    title: String,
    field: String,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var text by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(text, { text = it }, singleLine = true, label = { Text(field) },
                keyboardOptions = sentenceKeyboard, modifier = Modifier.fillMaxWidth())
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(text.trim()); onDismiss() }, enabled = text.isNotBlank()) {
                Text(stringResource(R.string.action_ok))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}
