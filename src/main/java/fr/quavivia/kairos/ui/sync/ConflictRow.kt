/*
 * Draws one conflict as a row: a warning icon tinted with the theme's warning colour, a small gap,
 * then a column with the conflict's title above a smaller line naming the local and remote
 * devices. Its receiver is ColumnScope, so it can only be called from inside a Column's content,
 * though the row itself uses nothing from that scope.
 */
package fr.quavivia.kairos.ui.sync

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.ui.theme.LocalKairosColors

@Composable
internal fun ColumnScope.ConflictRow(entity: ConflictEntity) {
    // The 12 dp padding wraps the whole row, and vertical centring keeps the icon level with the
    // middle of the two-line text column.
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The content description is null, so screen readers pass over the icon and announce only
        // the text.
        Icon(
            Icons.Outlined.Warning,
            null,
            tint = LocalKairosColors.current.warning,
        )
        Spacer(Modifier.width(8.dp))
        Column {
            // Falls back to the entity type when the conflict has no label
            Text(
                entity.label.ifBlank { entity.entityType },
                fontWeight = FontWeight.SemiBold,
            )
            // The local and remote device names fill the string resource's format arguments in
            // that order.
            Text(
                stringResource(
                    R.string.conflict_between,
                    entity.localDevice,
                    entity.remoteDevice,
                ),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
