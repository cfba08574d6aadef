/*
 * Builds the home screen of events: a scrolling list fed by the HomeViewModel's state and
 * backup-reminder flows, plus update data and navigation callbacks given by the caller. HomeScreen
 * lays out, in order, the mascot banner, an optional backup reminder, an optional update banner,
 * the next-reminder card, either an empty state or an upcoming heading, the event cards and, when
 * toggled on, the archived section. EventCardItem draws each event row and UpdateBanner draws the
 * found update with its actions. Navigation is left to the lambdas; the screen only passes up the
 * tapped event id.
 */
package fr.quavivia.kairos.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.update.UpdateState
import fr.quavivia.kairos.data.update.UpdateUi
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.update.UpdateRules
import fr.quavivia.kairos.ui.components.ColorDot
import fr.quavivia.kairos.ui.components.EmptyState
import fr.quavivia.kairos.ui.components.ProgressRow
import fr.quavivia.kairos.ui.mascot.Mascot
import fr.quavivia.kairos.ui.mascot.MascotBanner
import fr.quavivia.kairos.ui.mascot.seasonalEmptyMessage
import fr.quavivia.kairos.ui.util.Formats

/** Accueil : prochain rappel, accès au détail d'un événement, création, journée J, corbeille, archive. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onOpenEvent: (String) -> Unit,
    onOpenDayJ: (String) -> Unit,
    onNewEvent: () -> Unit,
    onOpenTrash: () -> Unit,
    /** Id de l'événement sélectionné, surligné dans la liste ; null sinon. */
    selectedEventId: String? = null,
    /** État de mise à jour ; une bannière s'affiche quand une version a été trouvée. */
    update: UpdateUi = UpdateUi(),
    onUpdate: () -> Unit = {},
    onUpdateNews: () -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle only collects while the screen's lifecycle is at least started,
    // so off-screen the last collected value is kept and no new ones arrive.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A separate flow from state, so the reminder card comes and goes on its own without the view
    // model rebuilding the whole home state.
    val backupReminder by viewModel.backupReminder.collectAsStateWithLifecycle()
    // Formats needs a Context to resolve localized dates, countdowns and milestone labels; it is
    // read once here and captured by the item lambdas below.
    val context = LocalContext.current

    // The Scaffold's inner padding goes to the list, and the extra 96dp of bottom content padding
    // lets the last card scroll up clear of the floating "new event" button.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nav_events)) },
                actions = {
                    IconButton(onClick = viewModel::toggleArchived) {
                        // Icon and description both follow state.showArchived, so after
                        // toggleArchived the button offers the opposite action: unarchive icon
                        // with "hide" text while archives are shown, archive icon with "show" text
                        // otherwise.
                        Icon(
                            if (state.showArchived) Icons.Outlined.Unarchive else Icons.Outlined.Archive,
                            contentDescription = stringResource(
                                if (state.showArchived) R.string.home_hide_archived else R.string.home_show_archived
                            )
                        )
                    }
                    IconButton(onClick = onOpenTrash) {
                        Icon(Icons.Outlined.DeleteOutline, contentDescription = stringResource(R.string.trash_title))
                    }
                }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.event_new)) },
                icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                onClick = onNewEvent
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The mascot is always the first item; giving fixed keys to these one-off items keeps
            // their position and state stable as optional items above the events appear or vanish.
            item(key = "mascot") {
                MascotBanner(state.mood, state.settings.easterEggs)
            }
            // The item exists only while the flag is true; dismissing goes back to the view model,
            // which is expected to clear the flag so the card drops out.
            if (backupReminder) {
                item(key = "backup_reminder") {
                    BackupReminderCard(onDismiss = viewModel::dismissBackupReminder)
                }
            }
            // Bannière de mise à jour : UpdateRules décide, en tenant compte d'un téléchargement en cours ou prêt.
            update.found?.let { u ->
                if (UpdateRules.bannerShown(
                        u,
                        update.state == UpdateState.DOWNLOADING || update.state == UpdateState.READY
                    )
                ) item(key = "update") {
                    // hasNews is false for empty or whitespace-only notes, so the "see news"
                    // button is hidden rather than opening an empty page.
                    UpdateBanner(
                        lot = u.lot,
                        beta = u.beta,
                        hasNews = update.news.isNotBlank(),
                        onUpdate = onUpdate,
                        onNews = onUpdateNews
                    )
                }
            }
            // The card appears only when the state holds a next reminder; tapping it opens the
            // event that owns that reminder, not the reminder itself.
            state.nextReminder?.let { r ->
                item(key = "next") {
                    Card(
                        onClick = { onOpenEvent(r.event.id) },
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.NotificationsActive, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(stringResource(R.string.home_next_reminder), style = MaterialTheme.typography.labelMedium)
                                Text(
                                    "${r.event.name} · ${Formats.milestoneLabel(context, r.milestone)}",
                                    style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
                                    overflow = TextOverflow.Ellipsis, maxLines = 1
                                )
                                // The countdown is measured from state.now, not the clock, so it
                                // only moves forward when the view model emits a new now; the
                                // event cards below use the same value.
                                Text(
                                    "${Formats.dateTime(context, r.at)} · ${Formats.countdown(context, state.now, r.at)}",
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }

            // Requiring loading to be over keeps the empty state from flashing before the first
            // load ends; it depends only on upcoming events, so it still shows when archives are
            // listed below.
            if (!state.loading && state.events.isEmpty()) {
                item(key = "empty") {
                    EmptyState(
                        title = stringResource(R.string.home_empty_title),
                        message = seasonalEmptyMessage(state.settings.easterEggs)
                    )
                }
            }

            // The heading and the empty state exclude each other, since one needs events and the
            // other needs none.
            if (state.events.isNotEmpty()) {
                item(key = "upcoming") {
                    Text(stringResource(R.string.home_upcoming), style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold)
                }
            }
            // Lazy : ne compose que les lignes visibles (liste d'événements longue).
            items(state.events, key = { it.event.id }) { card ->
                EventCardItem(
                    card = card,
                    now = state.now,
                    selected = card.event.id == selectedEventId,
                    onClick = { onOpenEvent(card.event.id) },
                    onDayJ = { onOpenDayJ(card.event.id) }
                )
            }

            // The archived section always comes after the upcoming cards and, once toggled on,
            // always shows its heading, with a placeholder line when nothing is archived.
            if (state.showArchived) {
                item(key = "archived") {
                    Text(stringResource(R.string.home_archived), style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold)
                }
                if (state.archived.isEmpty()) {
                    item(key = "archived-empty") {
                        Text(stringResource(R.string.home_archived_empty),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                // The "a-" prefix keeps these keys apart from the upcoming items keyed by the bare
                // id, because LazyColumn rejects duplicate keys. Archived cards get a no-op
                // onDayJ, so their same-day link opens nothing.
                items(state.archived, key = { "a-${it.event.id}" }) { card ->
                    EventCardItem(
                        card = card,
                        now = state.now,
                        selected = card.event.id == selectedEventId,
                        onClick = { onOpenEvent(card.event.id) },
                        onDayJ = {}
                    )
                }
            }
        }
    }
}

/**
 * Bannière « mise à jour disponible » : mascotte en fête, le lot trouvé,
 * un bouton de mise à jour et, s'il y a des notes, un bouton pour les lire.
 */
@Composable
private fun UpdateBanner(
    lot: String,
    beta: Boolean,
    hasNews: Boolean,
    onUpdate: () -> Unit,
    onNews: () -> Unit
) {
    // The tertiary container color keeps this banner apart from the primary next-reminder card and
    // the neutral event cards.
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Mascot(Mood.PARTY, size = 48.dp)
                // The lot string fills the resource's format argument; the beta flag only chooses
                // which of the two wordings is used.
                Text(
                    stringResource(if (beta) R.string.update_found_beta else R.string.update_found, lot),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f).padding(start = 12.dp)
                )
            }
            Button(onClick = onUpdate, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.update_go))
            }
            // The update button is always shown; the news button is added only on request, so the
            // banner is one or two buttons tall.
            if (hasNews) {
                OutlinedButton(onClick = onNews, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.update_see_news))
                }
            }
        }
    }
}

/**
 * Carte d'un événement, utilisée dans la liste Accueil pour « À venir » et « Archivés ».
 */
@Composable
private fun EventCardItem(
    card: EventCard,
    now: Long,
    selected: Boolean,
    onClick: () -> Unit,
    onDayJ: () -> Unit
) {
    val context = LocalContext.current
    // An event without a category falls back to the theme's outline color, so every row still gets
    // a dot.
    val catColor = card.category?.let { Color(it.color) } ?: MaterialTheme.colorScheme.outline
    // The selected event, matched by id in HomeScreen, gets the secondary container color; every
    // other card uses the lowest surface container.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer
            else MaterialTheme.colorScheme.surfaceContainerLowest
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
            // The row aligns to the top, so the 6dp top padding moves the dot down toward the
            // title's first line instead of leaving it at the card's edge.
            ColorDot(catColor, Modifier.padding(top = 6.dp), 14)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Names may take two lines before they are cut with an ellipsis, unlike the
                // one-line name in the next-reminder card.
                Text(
                    card.event.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // Example: an event tomorrow shows its formatted date and time, then a countdown
                // computed from the shared now passed in by HomeScreen.
                Text(
                    "${Formats.dateTime(context, card.event.dateTime)} · ${Formats.countdown(context, now, card.event.dateTime)}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Blank locations, including whitespace-only ones, hide the whole row with its pin
                // icon.
                if (card.event.location.isNotBlank()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.LocationOn, contentDescription = null,
                            modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(card.event.location, style = MaterialTheme.typography.bodySmall,
                            overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
                // The force unwrap relies on nextMilestoneAt being set whenever nextMilestone is;
                // if the card ever has a milestone without a time, this line throws.
                card.nextMilestone?.let { m ->
                    Text(
                        stringResource(
                            R.string.home_next_milestone,
                            Formats.milestoneLabel(context, m),
                            Formats.countdown(context, now, card.nextMilestoneAt!!)
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // With no items to count, total is 0 and no progress row is drawn, so a 0/0 bar
                // never appears; otherwise done and total go straight to ProgressRow.
                if (card.total > 0) {
                    Spacer(Modifier.height(6.dp))
                    ProgressRow(card.done, card.total)
                }
                // The day-of link appears only for events flagged as today. Its own clickable
                // takes the tap, so tapping it calls onDayJ instead of the card's onClick.
                if (card.isToday) {
                    Box(modifier = Modifier.padding(top = 8.dp).clickable(onClick = onDayJ)) {
                        Text(
                            text = stringResource(R.string.dayj_open),
                            color = MaterialTheme.colorScheme.tertiary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
        }
    }
}
