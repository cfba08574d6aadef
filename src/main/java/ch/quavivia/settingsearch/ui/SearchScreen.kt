/*
 * Draws a settings search screen in Compose: a search field whose text is run through the engine
 * on every change, a result list grouped by card with the matched parts of each title highlighted,
 * and the recent queries while the field is blank. Tapping a hit first stores the query in the
 * recents, then either opens the entry or, for an expert entry while expert mode is off, shows a
 * notice instead. When an in-place handler is given, supported hits also get one button per
 * choice. A pick is applied through the handler, which returns a token; the latest token drives a
 * single undo row at the bottom. The screen state lives here: the query, the notice, the last
 * change and a tick counter that forces the shown current values to be read again after any
 * change.
 */
package ch.quavivia.settingsearch.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ch.quavivia.settingsearch.Entry
import ch.quavivia.settingsearch.Level
import ch.quavivia.settingsearch.Recents
import ch.quavivia.settingsearch.RecentsStore
import ch.quavivia.settingsearch.SettingSearch

/**
 * The settings search over the given [engine] and [entries].
 *
 * @param onBack        leaves the search.
 * @param onOpen        opens the picked hit.
 * @param hook          optional tag modifier per element id
 *                      (eg. `search_hit_<key>`); defaults to no tag.
 * @param inPlace       when given, hits it supports show their choices
 *                      right in the hit list; the last change can be undone.
 */
@Composable
fun SettingsSearchScreen(
    engine: SettingSearch,
    entries: List<Entry>,
    texts: SearchTexts,
    recents: RecentsStore,
    expertOn: Boolean,
    onBack: () -> Unit,
    onOpen: (Entry) -> Unit,
    hook: (String) -> Modifier = { Modifier },
    inPlace: InPlace? = null,
) {
    // Only the query is saveable, so it survives recreation; the notice, the last change and the
    // tick start over.
    var query by rememberSaveable { mutableStateOf("") }
    // a note shown after a blocked open
    var notice by remember { mutableStateOf<String?>(null) }
    // bumped after an in-place change so the current values below are read again
    var tick by remember { mutableIntStateOf(0) }
    // the last in-place change, for the one-step "undo" below the list
    var last by remember { mutableStateOf<Triple<Any, String, String>?>(null) }
    // The recents are loaded from the store once, on first composition, and kept in state so that
    // adding or clearing redraws the list.
    val recent = remember { mutableStateOf(recents.load()) }

    // adds the query to the recent list and persists it
    fun saveRecent(q: String) {
        // The list returned by Recents.add replaces the held one and is then saved, so the store
        // and the screen hold the same list.
        recent.value = Recents.add(recent.value, q)
        recents.save(recent.value)
    }

    // search on every keystroke
    val results = remember(query, engine) { engine.search(query) }
    // Remembered so that the same requester stays attached to the text field across
    // recompositions.
    val focus = remember { FocusRequester() }
    // Read once here and reused for every highlighted range in every hit title.
    val highlight = MaterialTheme.colorScheme.primaryContainer

    // focus the search field when the screen appears
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester is not attached to a node yet; the catch means a
        // failed autofocus only leaves the field unfocused.
        try {
            focus.requestFocus()
        } catch (_: Exception) {
        }
    }

    // The list takes the leftover height via weight(1f), so the header and field stay at the top
    // and the undo row stays at the bottom.
    Column(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // header: [back] + title
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(onClick = onBack) { Text(texts.back) }
            Text(texts.title, style = MaterialTheme.typography.headlineSmall)
        }

        // search field
        OutlinedTextField(
            value = query,
            onValueChange = { query = it; notice = null },
            // search as you type — no search button needed
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            label = { Text(texts.hint) },
            singleLine = true,
        )

        // The notice stays until the query changes or a recent query is tapped, since only those
        // two paths set it back to null.
        notice?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }

        when {
            // A blank query is checked first, so the start text wins over any count the engine
            // returns for it, and the "none" text only appears for a non-blank query.
            query.isBlank() -> Text(texts.start, style = MaterialTheme.typography.bodyMedium)
            results.count == 0 -> Text(texts.none, style = MaterialTheme.typography.bodyMedium)
            else -> Text(
                texts.results(results.count),
                style = MaterialTheme.typography.titleMedium,
            )
        }

        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // idle state: the last-used entries instead of an empty screen
            if (query.isBlank() && recent.value.isNotEmpty()) {
                // The recents block appears only while the field is blank, so typing replaces it
                // with results.
                item(key = "recent_head") {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            texts.recentTitle,
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.weight(1f),
                        )
                        // Clearing empties both the store and the in-memory list; without the
                        // second step the old entries would stay on screen until the next load.
                        TextButton(
                            onClick = {
                                recents.clear()
                                recent.value = emptyList()
                            },
                            modifier = hook("search_recent_clear"),
                        ) { Text(texts.recentClear) }
                    }
                }
                // The item key is built from the query text and the test tag from the index, so
                // the list must not hold the same string twice, since LazyColumn keys must be
                // unique.
                recent.value.forEachIndexed { i, r ->
                    item(key = "recent_$r") {
                        // Tapping a recent query refills the field, which changes the query and so
                        // runs the search again.
                        Text(
                            r,
                            modifier = Modifier.fillMaxWidth().then(hook("search_recent_$i"))
                                .clickable { query = r; notice = null }
                                .padding(vertical = 10.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }

            // Group headers are keyed by card key and hits by entry key, so one entry key must not
            // appear in two groups.
            results.groups.forEach { g ->
                // card group header
                item(key = "g_${g.cardKey}") {
                    Text(
                        g.cardTitle,
                        modifier = Modifier.padding(top = 10.dp),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                g.hits.forEach { h ->
                    val e = h.entry
                    // An entry is locked only when its level is EXPERT and expert mode is off;
                    // every other level opens normally.
                    val locked = e.level == Level.EXPERT && !expertOn
                    item(key = "h_${e.key}") {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // a locked hit only shows a notice instead of opening
                            Column(
                                modifier = Modifier.fillMaxWidth().then(hook("search_hit_${e.key}"))
                                    .clickable {
                                        // The query is stored before the lock check, so a tap on a
                                        // locked hit still adds it to the recents.
                                        saveRecent(query)
                                        if (locked) notice = texts.expertMsg else onOpen(e)
                                    },
                            ) {
                                // the title with the hit highlighted
                                Text(
                                    buildAnnotatedString {
                                        append(e.title)
                                        // Each range is inclusive while addStyle takes an
                                        // exclusive end, hence last + 1: a range 0..2 styles
                                        // characters 0, 1 and 2 through addStyle(0, 3).
                                        h.titleRanges.forEach { r ->
                                            addStyle(
                                                SpanStyle(fontWeight = FontWeight.Bold, background = highlight),
                                                r.first, r.last + 1,
                                            )
                                        }
                                    },
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                                // the path, so any hit stays unambiguous
                                Text(
                                    e.fullPath() + if (locked) " · ${texts.expertTag}" else "",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // only hits the in-place handler supports switch right
                            // in the list; locked hits never do
                            if (inPlace != null && !locked && inPlace.supports(e.key)) {
                                // The current value is cached per key and tick; apply and undo
                                // change the setting outside Compose, so bumping the tick is what
                                // makes the highlighted button follow the new value.
                                val cur = remember(tick, e.key) { inPlace.current(e.key) }
                                FlowRow(
                                    modifier = Modifier.padding(top = 4.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalArrangement = Arrangement.spacedBy(4.dp),
                                ) {
                                    // A pick that yields a token replaces any earlier change, so
                                    // only the latest can be undone; a null token records nothing
                                    // and leaves the tick alone.
                                    inPlace.choices(e.key).forEach { v ->
                                        val pick = {
                                            val token = inPlace.apply(e.key, v)
                                            if (token != null) { last = Triple(token, e.key, v); tick++ }
                                        }
                                        val mod = hook("search_set_${e.key}_$v")
                                        // The choice equal to the current value is drawn as a
                                        // filled button and every other choice as an outlined one.
                                        if (cur == v) Button(onClick = pick, modifier = mod) {
                                            Text(inPlace.label(e.key, v))
                                        } else OutlinedButton(onClick = pick, modifier = mod) {
                                            Text(inPlace.label(e.key, v))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // one-step undo for the last in-place change
        last?.takeIf { inPlace != null }?.let { change ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The entry's title is looked up by key for the message, falling back to the raw
                // key when no entry matches.
                val title = entries.firstOrNull { it.key == change.second }?.title ?: change.second
                // The message uses the label of the value that was picked, not of the value before
                // the change.
                Text(
                    inPlace!!.changedText(title, inPlace.label(change.second, change.third)),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f).then(hook("search_changed")),
                )
                // Undo hands back the stored token, then clears the last change so the row
                // disappears and bumps the tick so the choice buttons reread their current values.
                TextButton(
                    onClick = {
                        inPlace.undo(change.first)
                        last = null; tick++
                    },
                    modifier = hook("search_undo"),
                ) { Text(inPlace.undoText) }
            }
        }
    }
}
