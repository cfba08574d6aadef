package fr.quavivia.kairos.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.PriorityHigh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.Priority

/** Marks a high or a low priority; a normal one shows nothing. */
@Composable
fun PriorityIcon(priority: Int, modifier: Modifier = Modifier) {
    when {
        priority >= Priority.HIGH -> Icon(Icons.Outlined.PriorityHigh, stringResource(R.string.priority_high),
            modifier, tint = MaterialTheme.colorScheme.error)
        priority <= Priority.LOW -> Icon(Icons.Outlined.KeyboardArrowDown, stringResource(R.string.priority_low),
            modifier, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
