/*
 * Renders a card for the pending folder-layout question from Nas, turning its JSON arrays into
 * hints and passing the same question object back to Nas when the proposal is accepted.
 */
package ch.quavivia.nassync.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R

/**
 * Layout-Frage: zeigt den Ordner-Vorschlag aus [Nas.layoutQuestion] samt gefundener Einträge und
 * Zweifel an. Die Bestätigung übergibt die Frage an [Nas.acceptLayout]. Ohne offene Frage wird
 * nichts angezeigt.
 */
@Composable
fun LayoutCard() {
    val q = Nas.layoutQuestion() ?: return
    // A missing "found" or "doubts" array becomes an empty list, so the checks below then show no
    // extra hints.
    val found = q.optJSONArray("found")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } } ?: emptyList()
    val doubts = q.optJSONArray("doubts")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } } ?: emptyList()

    NCard {
        NTitle(stringResource(R.string.ns_layout_title))

        InfoBox(Msg.Kind.WARN, stringResource(R.string.ns_layout_text, q.optString("folder")))
        // Only these two doubt codes produce a hint; any other code in the array is ignored.
        if ("TECH_AT_BASE" in doubts) NHint(stringResource(R.string.ns_layout_tech))
        if ("DEVICES_AT_BASE" in doubts) NHint(stringResource(R.string.ns_layout_devices))
        if (found.isNotEmpty()) {
            NHint(stringResource(R.string.ns_layout_found, found.joinToString(", ")))
        }
        NHint(stringResource(R.string.ns_layout_nothing))

        // The lambda captures q from this composition, so the question accepted is the one being
        // shown.
        Button(onClick = { Nas.acceptLayout(q) }) {
            Text(stringResource(R.string.ns_layout_use, q.optString("proposal")))
        }
        NHint(stringResource(R.string.ns_layout_other))
    }
}
