/*
 * Builds the settings search screen: a helper turns resource names into localized text, and a
 * composable feeds a language-specific index into a search engine and a shared search screen. A
 * change of device language rebuilds the entries, and the engine is rebuilt with them. Recent
 * searches live in a named store. Choosing a result either clears the shared focus state and opens
 * a page screen, or records a card and row to focus and opens settings.
 */
package fr.quavivia.kairos.ui.settings.search

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.quavivia.settingsearch.RecentsStore
import ch.quavivia.settingsearch.SettingSearch
import ch.quavivia.settingsearch.Target
import ch.quavivia.settingsearch.ui.SettingsSearchScreen
import ch.quavivia.settingsearch.ui.SearchTexts
import fr.quavivia.kairos.R
import fr.quavivia.kairos.ui.settings.SettingsViewModel

// Resolves a string resource by name: first via the resource table, then via R.string, else returns the name itself.
fun resourceText(context: Context, name: String): String {
    // getIdentifier returns 0 when the app package has no string with this name, so 0 marks "not
    // found" in each step below.
    var id = context.resources.getIdentifier(name, "string", context.packageName)
    if (id == 0) {
        // If R.string has no such field, the lookup throws; runCatching turns that into 0, so a
        // missing name shows the raw name instead of failing.
        id = runCatching { R.string::class.java.getField(name).getInt(null) }.getOrDefault(0)
    }
    return if (id == 0) name else context.getString(id)
}

@Composable
fun KairosSettingsSearch(
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenSync: () -> Unit,
    onOpenTrash: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    // Only the primary locale's language keys the index, with "en" when no locale is present.
    val lang = config.locales[0]?.language ?: "en"
    val entries = remember(lang) { KairosSettingsIndex.entries(lang) { resourceText(ctx, it) } }
    val engine = remember(entries) { SettingSearch(entries) }
    val recents = remember { RecentsStore(ctx, "kairos_settings_search", "recent") }
    // The results text is a lambda, so the count is formatted each time it is shown.
    val texts = SearchTexts(
        back = stringResource(R.string.search_back),
        title = stringResource(R.string.search_title),
        hint = stringResource(R.string.search_hint),
        start = stringResource(R.string.search_start),
        none = stringResource(R.string.search_none),
        results = remember(ctx) { { n -> ctx.getString(R.string.search_results, n) } },
        expertMsg = stringResource(R.string.search_expert_msg),
        expertTag = stringResource(R.string.search_expert_tag),
        recentTitle = stringResource(R.string.search_recent_title),
        recentClear = stringResource(R.string.search_recent_clear),
    )
    SettingsSearchScreen(
        engine = engine,
        entries = entries,
        texts = texts,
        recents = recents,
        expertOn = settings.expertMode,
        onBack = onBack,
        // Page → its own screen (focus cleared); anything else → settings, focused on the entry's row.
        onOpen = { entry ->
            val target = entry.target
            if (target is Target.Page) {
                KairosSearchFocus.state.clear()
                // Every page route other than "trash" opens sync.
                if (target.route == "trash") onOpenTrash() else onOpenSync()
            } else {
                // The focus is set before navigating, so it is already in place when settings
                // opens.
                KairosSearchFocus.state.go(entry.cardKey, entry.title, target.rowKey)
                onOpenSettings()
            }
        },
        // Tags each result with its key so it can be found in UI tests.
        hook = remember { { key -> Modifier.testTag(key) } },
    )
}
