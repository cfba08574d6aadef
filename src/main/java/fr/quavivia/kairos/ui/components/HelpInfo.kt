/*
 * Renders a collapsible help section whose toggle reveals local text and a button that opens an
 * external guide for a topic. Two pieces of UI state drive it: whether the section is open, and
 * whether the last guide launch was refused for lack of connectivity. The guide button calls the
 * private launcher, which checks for an internet-capable network before sending a view intent, and
 * its Boolean result decides whether the offline notice appears.
 */
package fr.quavivia.kairos.ui.components

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.NasHelp

/**
 * Collapsible "more info" block: a help button beside the label reveals
 * [text] plus a link that opens the guide for [topic].
 *
 * Opening the guide is network-gated: if the device is offline, [offline]
 * turns true and a notice is shown below the local [text] instead of
 * attempting [Intent.ACTION_VIEW].
 */
@Composable
internal fun HelpInfo(
    text: String,
    topic: NasHelp.Topic,
    modifier: Modifier = Modifier,
) {
    // Keyed on topic, so the section starts closed again when the topic changes, while it survives
    // configuration changes.
    var open by rememberSaveable(topic) { mutableStateOf(false) }
    // Plain remember, not saved: the offline notice is dropped on recreation.
    var offline by remember { mutableStateOf(false) }
    val context = LocalContext.current

    Column(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each toggle also clears a stale offline notice, so reopening starts without it.
            IconButton(
                onClick = {
                    open = !open
                    offline = false
                },
            ) {
                Icon(
                    Icons.Outlined.Info,
                    contentDescription = stringResource(R.string.help_info),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                text = stringResource(R.string.help_info),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (open) {
            Text(
                text = text,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 12.dp, end = 8.dp),
            )
            TextButton(
                onClick = {
                    val ok = openGuide(context, NasHelp.url(topic))
                    offline = !ok
                },
            ) {
                Text(stringResource(R.string.help_more))
            }
            if (offline) {
                Text(
                    text = stringResource(R.string.help_offline),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 12.dp),
                )
            }
        }
    }
}

/**
 * Attempts [Intent.ACTION_VIEW] only when the device has an internet path ;
 * returns `false` (no network call attempted) otherwise.
 */
private fun openGuide(context: android.content.Context, url: String): Boolean {
    val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
    // Any missing piece (no ConnectivityManager, no active network, no capabilities) yields null,
    // and the == true comparison turns that into offline.
    val online = cm?.getNetworkCapabilities(cm.activeNetwork)
        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    if (!online) return false
    // Exceptions from startActivity, such as no app able to handle the URL, are caught and
    // discarded, so the result reflects only the connectivity check.
    runCatching {
        // NEW_TASK lets the launch work even when the context is not an Activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
    return true
}
