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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.OffsetUnit
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.domain.MilestoneCalculator
import fr.quavivia.kairos.ui.components.NumberField
import fr.quavivia.kairos.ui.components.sentenceKeyboard
import fr.quavivia.kairos.ui.components.ChoiceRow
import fr.quavivia.kairos.ui.util.Formats

/** The units a milestone counts in before the event (the calendar ones are chosen per event). */
private val offsetUnits = OffsetUnit.entries.filterNot { MilestoneCalculator.isCalendar(it) }

/**
 * A milestone: how long before the event, and an optional label (blank = derived from the offset).
 * [onDelete] is null for a new one.
 */
@Composable
fun MilestoneDialog(
    title: String,
    initial: MilestoneSpec?,
    onSave: (MilestoneSpec) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    var amount by remember { mutableIntStateOf(initial?.amount ?: 7) }
    var unit by remember { mutableStateOf(MilestoneCalculator.unitOf(initial?.unit ?: OffsetUnit.DAYS.name)) }
    var label by remember { mutableStateOf(initial?.label ?: "") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                NumberField(amount, { amount = it }, stringResource(R.string.milestone_amount), Modifier.fillMaxWidth(),
                    min = 0, max = 999)
                ChoiceRow(stringResource(R.string.milestone_unit), offsetUnits, unit,
                    { Formats.unitName(context, it) }, { unit = it })
                OutlinedTextField(
                    value = label, onValueChange = { label = it }, singleLine = true,
                    label = { Text(stringResource(R.string.milestone_label)) },
                    placeholder = { Text(Formats.milestoneLabel(context, "", amount, unit.name)) },
                    keyboardOptions = sentenceKeyboard, modifier = Modifier.fillMaxWidth(),
                )
                if (onDelete != null) TextButton(onClick = { onDelete(); onDismiss() }) {
                    Text(stringResource(R.string.action_delete))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSave(MilestoneSpec(amount, unit.name, label.trim(), initial?.customTimeMinutes))
                onDismiss()
            }) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}
