/*
 * Shows an add-or-edit dialog for a birthday made of a day of the month, a month and a name. The
 * three values live in local Compose state, seeded from the initial arguments when they form a
 * valid birthday and from the first of January otherwise. Editing the month can lower the day so
 * it fits the new month. Save hands the day, month and trimmed name to onSave, and every action
 * button then calls onDismiss so the dialog closes.
 */
package fr.quavivia.kairos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.Birthday
import fr.quavivia.kairos.ui.components.ChoiceRow
import fr.quavivia.kairos.ui.components.NumberField
import fr.quavivia.kairos.ui.components.wordsKeyboard
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale

/** Full standalone month name (1 = January) in the current locale. */
fun monthName(month: Int): String =
    Month.of(month).getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())

/** Add-or-edit sheet. Field is DAY-of-month ("25"), not a full date. */
@Composable
fun BirthdayDialog(
    initialDay: Int,
    initialMonth: Int,
    initialName: String,
    onSave: (day: Int, month: Int, name: String) -> Unit,
    onErase: () -> Unit,
    onPreview: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Records whether a valid birthday was passed in; this picks the starting values and decides
    // whether the preview and erase buttons appear.
    val had = Birthday.isValid(initialDay, initialMonth)
    // remember has no keys, so the initial arguments are read only on first composition; later
    // changes to them do not reset what the user has typed.
    var day by remember { mutableIntStateOf(if (had) initialDay else 1) }
    var month by remember { mutableIntStateOf(if (had) initialMonth else 1) }
    var name by remember { mutableStateOf(initialName) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.birthday_title), style = MaterialTheme.typography.titleLarge) },
        text = {
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.birthday_setting_hint), style = MaterialTheme.typography.bodySmall)
                // Name first, above the date.
                OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true,
                    label = { Text(stringResource(R.string.birthday_name)) }, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = wordsKeyboard)
                // The upper bound follows the selected month, so the field's limit changes
                // whenever the month does.
                NumberField(day, { day = it }, stringResource(R.string.birthday_day), Modifier.fillMaxWidth(),
                    min = 1, max = Birthday.maxDay(month))
                // The month choice offers 1 to 12, which keeps monthName inside the range Month.of
                // accepts.
                val monthLabel = stringResource(R.string.birthday_month)
                // Changing the month clamps the day to that month's length.
                ChoiceRow(monthLabel, (1..12).toList(), month,
                    { monthName(it) },
                    { month = it; day = day.coerceAtMost(Birthday.maxDay(it)) })
                // Only shown for an existing valid birthday, since a new entry has nothing to
                // preview or erase.
                if (had) Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The callback runs before onDismiss, so it acts while the dialog is still
                    // open and the dialog is then closed.
                    TextButton(onClick = { onPreview(); onDismiss() }) { Text(stringResource(R.string.birthday_preview), maxLines = 1) }
                    TextButton(onClick = { onErase(); onDismiss() }) { Text(stringResource(R.string.birthday_erase)) }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onSave(day, month, name.trim()); onDismiss() }) { Text(stringResource(R.string.action_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}
