/*
 * Small Compose building blocks for the settings screens: cards, titles, hints, coloured message
 * boxes, checkbox and radio rows, foldable card headers, status dots and one-line button text,
 * plus the font sizing for IP digit cells. Every composable takes its text already resolved and
 * reports taps only through the callbacks passed in. None of them keeps state of its own, so the
 * caller owns every checked, selected or open flag.
 */
package ch.quavivia.nassync.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Une carte des réglages : colonne espacée, pleine largeur. */
@Composable
fun NCard(content: @Composable ColumnScope.() -> Unit) {
    // The vertical padding sits outside the card, so two stacked cards end up 12 dp apart (6 dp on
    // each side).
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // The content runs in ColumnScope, so callers may use weight or align; its children are
        // spaced 8 dp apart inside 16 dp of padding.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * Card title: medium title style, in semi-bold.
 */
@Composable
fun NTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

/**
 * Second line under a title, in small, muted text.
 */
@Composable
fun NHint(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Encadré coloré selon [kind], avec d'éventuels boutons dessous. */
@Composable
fun InfoBox(kind: Msg.Kind, text: String, content: (@Composable ColumnScope.() -> Unit)? = null) {
    val cs = MaterialTheme.colorScheme
    // Each kind maps to a background and a text colour; WARN uses ActionOrange at 18% alpha, so
    // its text keeps the plain onSurface colour.
    val (bg, fg) = when (kind) {
        Msg.Kind.OK -> cs.primaryContainer to cs.onPrimaryContainer
        Msg.Kind.INFO -> cs.surfaceVariant to cs.onSurfaceVariant
        Msg.Kind.WARN -> ActionOrange.copy(alpha = 0.18f) to cs.onSurface
        Msg.Kind.ERR -> cs.errorContainer to cs.onErrorContainer
    }
    // The background comes before the padding, so the rounded fill also covers the 10 dp padding.
    Column(
        Modifier.fillMaxWidth().background(bg, RoundedCornerShape(8.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(text, color = fg, style = MaterialTheme.typography.bodyMedium)
        // Optional buttons go into the same column below the text and share its 6 dp spacing.
        content?.invoke(this)
    }
}

@Composable
fun CheckRow(label: String, checked: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    // The whole row is tappable and reports the inverted value; with enabled false, neither the
    // row nor the checkbox reacts.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = enabled) { onChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox reports its new value through the same onChange, so tapping the box or the
        // label gives the same result.
        Checkbox(checked, onCheckedChange = onChange, enabled = enabled)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun RadioRow(label: String, selected: Boolean, onPick: () -> Unit) {
    // Unlike CheckRow, this row is not full width and has no enabled flag; tapping the button or
    // the label calls onPick.
    Row(Modifier.clickable(onClick = onPick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick = onPick)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

/** En-tête d'une carte repliable : titre, résumé, et un chevron. */
@Composable
fun FoldHeader(title: String, summary: String, open: Boolean, onToggle: () -> Unit) {
    // A tap anywhere on the header calls onToggle; the caller must flip open itself, because the
    // header only draws the chevron from it.
    Row(Modifier.fillMaxWidth().clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the text column the leftover width, which keeps the chevron at the right
        // edge.
        Column(Modifier.weight(1f)) {
            NTitle(title)
            // An empty summary draws no hint line at all, rather than an empty one.
            if (summary.isNotEmpty()) NHint(summary)
        }
        Text(if (open) "▴" else "▾", style = MaterialTheme.typography.titleMedium)
    }
}

/** Pastille d'état : un rond de [color] marqué d'un signe. */
@Composable
fun Dot(color: Color, mark: String) {
    // A 24 dp circle filled with color; the mark is centred and always drawn in white.
    Box(Modifier.size(24.dp).background(color, CircleShape), contentAlignment = Alignment.Center) {
        Text(mark, color = Color.White, style = MaterialTheme.typography.labelMedium)
    }
}

/** Texte de bouton sur une ligne, tronqué plutôt que coupé en deux. */
@Composable
fun AutoText(text: String) {
    // A long label ends in an ellipsis on one line instead of wrapping.
    Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** Taille des chiffres de la saisie d'IP : trois chiffres doivent tenir dans une case. */
object IpLayout {
    /**
     * Three digits take about (cell − 8) / 3 × 1.6 sp, capped at base and floored at 10: a 38 dp
     * cell with base 20 gives 16, and a 20 dp cell gives 6.4, raised to 10.
     */
    fun fontSp(cell: Dp, base: Float): Float = minOf(base, (cell.value - 8f) / 3f * 1.6f).coerceAtLeast(10f)
}
