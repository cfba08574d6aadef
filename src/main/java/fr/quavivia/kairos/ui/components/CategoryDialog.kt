package fr.quavivia.kairos.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R

/** The colours a category can take: those of the default categories first. */
private val categoryColors = listOf(
    0xFF9B8AE0, 0xFF7AB8F5, 0xFFFFB894, 0xFFFF86B4, 0xFF8EE04E, 0xFFFFC94D, 0xFF9FB0C4, 0xFFFF6B6B,
)

/** Name and colour of a category; a blank name can't be confirmed. */
@Composable
fun CategoryDialog(
    title: String,
    onConfirm: (name: String, color: Long) -> Unit,
    onDismiss: () -> Unit,
    initialName: String = "",
    initialColor: Long = categoryColors.first(),
) {
    var name by remember { mutableStateOf(initialName) }
    var color by remember { mutableLongStateOf(initialColor) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = name, onValueChange = { name = it }, singleLine = true,
                    label = { Text(stringResource(R.string.category_name)) },
                    keyboardOptions = sentenceKeyboard, modifier = Modifier.fillMaxWidth(),
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    categoryColors.forEach { c ->
                        ColorDot(
                            Color(c),
                            Modifier.clickable { color = c }.border(
                                if (c == color) 3.dp else 0.dp, MaterialTheme.colorScheme.onSurface, CircleShape,
                            ),
                            32,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(name.trim(), color); onDismiss() }, enabled = name.isNotBlank()) {
                Text(stringResource(R.string.action_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}
