package ch.quavivia.settingsearch.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.delay

/**
 * Which card and row of the settings list a search hit asked for (Compose state).
 *
 * @param endCards cards that sit at the end of the list: [SearchFocusEffect] scrolls there from the end
 * @param sameAs   card keys shown inside another card, mapped to the card that holds them
 */
class FocusState(
    private val endCards: Set<String>,
    private val sameAs: Map<String, String>,
) {
    /** The card to scroll to, null when nothing is wanted. */
    var card: String? by mutableStateOf(null)
        private set
    /** The title of the hit that was opened. */
    var title: String? by mutableStateOf(null)
        private set
    /** The row to flash. */
    var row: String? by mutableStateOf(null)
    /** Set by the list once the header of [card] has been composed. */
    var seen: Boolean by mutableStateOf(false)
    /** Set by [searchHighlight] once the row itself has been composed. */
    var rowSeen: Boolean by mutableStateOf(false)

    fun atEnd(): Boolean = card in endCards

    /** Asks for [rowKey] of [cardKey]; the list scrolls there when it shows. */
    fun go(cardKey: String, title: String, rowKey: String?) {
        seen = false
        rowSeen = false
        this.title = title
        row = rowKey
        card = sameAs[cardKey] ?: cardKey
    }

    fun clear() {
        card = null
        title = null
        row = null
        seen = false
        rowSeen = false
    }
}

/**
 * Scrolls [listState] to the target of [state] whenever its card changes, lets the
 * target row flash for a while and then clears the focus again.
 */
@Composable
fun SearchFocusEffect(state: FocusState, listState: LazyListState) {
    // Keying the effect on the card restarts the whole scroll-and-flash sequence, cancelling any
    // running one, whenever a different card is focused.
    val wanted = state.card ?: return
    LaunchedEffect(wanted) {
        // Target sits at the end of the list: jump straight to the end and
        // (if a row is wanted) walk up until it is on screen.
        if (state.atEnd()) {
            delay(200)
            // maxOf keeps an empty list from producing index -1.
            val end = maxOf(0, listState.layoutInfo.totalItemsCount - 1)
            listState.scrollToItem(end)
            if (state.row != null) {
                delay(60)
                var k = end
                // Walks up at most 40 rows and never past index 0. With end = 100 it scrolls 99
                // down to 60.
                while (!state.rowSeen && k > 0 && k > end - 40) {
                    k--
                    listState.scrollToItem(k)
                    delay(40)
                }
            }
        } else {
            // Walk the list until the header of the target is on screen.
            var i = 0
            while (!state.seen && i < 80) {
                listState.scrollToItem(i)
                delay(20)
                i++
            }
            // Then walk forward until the target ROW itself is on screen so
            // bringIntoView can fire on it.
            if (state.row != null) {
                // When the header turned seen, i is already one past the item that showed it.
                var j = i
                while (!state.rowSeen && j < i + 80) {
                    listState.scrollToItem(j)
                    delay(20)
                    j++
                }
                // Fallback goes back to the item where the header showed.
                if (!state.rowSeen) listState.scrollToItem(maxOf(0, i - 1))
            }
        }
        delay(1800) // visible flash
        // Clearing the row first makes hit false, so the 500 ms fade to transparent runs inside
        // the 2200 ms wait.
        state.row = null // fade the highlight OFF first…
        delay(2200)
        state.clear() // …then clear the focus (after the 0.5s fade)
    }
}

/**
 * When this row is the focused one: flash its row container and scroll it
 * into view.
 */
@Composable
fun Modifier.searchHighlight(
    state: FocusState,
    key: String,
    hook: (String) -> Modifier = { Modifier },
): Modifier {
    val hit = state.row == key
    val target = if (hit) MaterialTheme.colorScheme.tertiaryContainer else Color.Transparent
    val bg by animateColorAsState(target, tween(500), label = "searchRow")
    val req = remember { BringIntoViewRequester() }
    if (hit) {
        // Only when THIS row composes: the exact row is on screen → mark it seen.
        SideEffect { state.rowSeen = true }
    }
    LaunchedEffect(hit) {
        if (hit) {
            delay(120)
            try {
                req.bringIntoView()
            } catch (_: Exception) {}
        }
    }
    // Tag ONLY the actual target row; everything else stays untagged.
    val tagged = if (hit) this.then(hook("search_row_$key")) else this
    // Clipping comes before background, so the highlight takes the small shape.
    return tagged.bringIntoViewRequester(req).clip(MaterialTheme.shapes.small).background(bg)
}
