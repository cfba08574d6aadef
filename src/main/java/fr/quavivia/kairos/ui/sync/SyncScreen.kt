package fr.quavivia.kairos.ui.sync

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.sync.NasAddress

/**
 * IP address field that reformats the typed text through [NasAddress.formatIpInput]
 * and shows a hint when a non-empty value is not a valid IP.
 */
@Composable
private fun IpAddressField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept across recompositions so the selection survives; the cursor starts at the end.
    var fieldValue by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Keep the local text in step when the value changes from outside.
    LaunchedEffect(value) {
        // Skips the reset when the parent only echoes back the text just sent through
        // onValueChange, so the cursor is not pushed to the end on every keystroke.
        if (fieldValue.text != value) {
            fieldValue = TextFieldValue(value, TextRange(value.length))
        }
    }
    // Validity is judged on the parent's value, not the local text; an empty field counts as valid
    // so no hint shows before anything is typed.
    val isValid = value.isEmpty() || NasAddress.isValidIp(value)
    OutlinedTextField(
        value = fieldValue,
        onValueChange = { typed ->
            val newText = NasAddress.formatIpInput(fieldValue.text, typed.text)
            // A cursor at the end stays at the end; otherwise it is clamped to the new text.
            val newCursor =
                if (typed.selection.collapsed && typed.selection.end == typed.text.length) newText.length
                else typed.selection.end.coerceAtMost(newText.length)
            fieldValue = if (newText == typed.text) typed else
                TextFieldValue(newText, TextRange(newCursor))
            onValueChange(newText)
        },
        modifier = modifier,
        label = { Text(stringResource(R.string.sync_nas_address)) },
        placeholder = { Text(stringResource(R.string.sync_nas_address_example)) },
        singleLine = true,
        supportingText = if (isValid) null else ({ Text(stringResource(R.string.sync_nas_address_incomplete)) }),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}
