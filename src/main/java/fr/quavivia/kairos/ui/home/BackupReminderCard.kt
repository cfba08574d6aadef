/*
 * Shows a home-screen backup reminder card with two text buttons. The guide button tries to open
 * the NasHelp START help page, then calls onDismiss. The later button only calls onDismiss. The
 * card keeps no state, so hiding it is up to the caller.
 */
package fr.quavivia.kairos.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.NasHelp

/**
 * Accueil : rappel de sauvegarde. L'action ouvre l'aide
 * [NasHelp.Topic.START], puis le rappel est levé.
 */
@Composable
fun BackupReminderCard(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The handler is read here during composition because the onClick lambdas are not composable
    // and cannot read LocalUriHandler themselves.
    val uriHandler = LocalUriHandler.current
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
        ),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = stringResource(R.string.backup_reminder_text),
                style = MaterialTheme.typography.bodyMedium,
            )
            Row {
                TextButton(onClick = {
                    runCatching {
                        // runCatching swallows any exception from opening the link, so onDismiss
                        // still runs even if no page opened.
                        uriHandler.openUri(NasHelp.url(NasHelp.Topic.START))
                    }
                    onDismiss()
                }) { Text(stringResource(R.string.backup_reminder_guide)) }
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.backup_reminder_later))
                }
            }
        }
    }
}
