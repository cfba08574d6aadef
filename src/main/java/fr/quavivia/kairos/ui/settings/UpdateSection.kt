/*
 * Three composables draw the update part of the settings from caller-owned values and report every
 * action through callbacks, so nothing changes on screen until the caller passes new values back.
 * UpdateCard turns an UpdateUi into a header, one status line per UpdateState and a set of
 * buttons. BetaCard keeps only a local draft of the beta code, formats each keystroke through
 * UpdateRules and shows the beta switch and remove button once a code is stored. UpdateNewsDialog
 * shows the found update's news with an update action.
 */
package fr.quavivia.kairos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.update.CodeResult
import fr.quavivia.kairos.data.update.UpdateState
import fr.quavivia.kairos.data.update.UpdateUi
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.update.UpdateRules
import fr.quavivia.kairos.ui.mascot.Mascot

/**
 * Carte « Mise à jour » des Réglages : lot installé ou trouvé, état de la
 * vérification et actions possibles.
 */
@Composable
fun UpdateCard(
    ui: UpdateUi,
    installedLot: String,
    onCheck: () -> Unit,
    onDownload: () -> Unit,
    onInstall: () -> Unit,
    onNews: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Copied into a local so the null check below smart-casts it for the rest of the
            // column, including the button rules further down.
            val found = ui.found
            if (found == null) {
                // With nothing found, only the installed lot is shown, and a blank installedLot is
                // shown as "?" rather than an empty label.
                Text(
                    stringResource(R.string.update_installed, installedLot.ifBlank { "?" }),
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // weight(1f) gives the title all the width left beside the fixed 56dp mascot, so a
                // long lot name wraps instead of pushing the mascot out.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Mascot(mood = Mood.PARTY, size = 56.dp, animate = false)
                    Text(
                        stringResource(
                            if (found.beta) R.string.update_found_beta else R.string.update_found,
                            found.lot
                        ),
                        modifier = Modifier.weight(1f).padding(start = 12.dp),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                if (found.beta) {
                    Text(
                        stringResource(R.string.update_beta_read_first),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // News is shown inline here for both stable and beta lots, unlike the news button
                // below, which is limited to stable lots.
                if (ui.news.isNotBlank()) {
                    Text(ui.news, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Exactly one status line per listed state; any state not listed falls to else and
            // adds nothing, so the card then shows only the header and buttons.
            when (ui.state) {
                UpdateState.CHECKING -> Text(
                    stringResource(R.string.update_checking),
                    style = MaterialTheme.typography.bodySmall
                )
                // Progress is passed as a lambda, so the indicator reads ui.progress when it
                // draws; Material3 treats it as a fraction from 0 to 1.
                UpdateState.DOWNLOADING -> LinearProgressIndicator(
                    progress = { ui.progress },
                    modifier = Modifier.fillMaxWidth()
                )
                UpdateState.READY -> Text(
                    stringResource(R.string.update_ready),
                    style = MaterialTheme.typography.bodySmall
                )
                UpdateState.UP_TO_DATE -> Text(
                    stringResource(R.string.update_up_to_date),
                    style = MaterialTheme.typography.bodySmall
                )
                UpdateState.UNREACHABLE -> Text(
                    stringResource(R.string.update_unreachable),
                    style = MaterialTheme.typography.bodySmall
                )
                UpdateState.ERROR -> Text(
                    stringResource(R.string.update_error),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
                else -> Unit
            }
            // READY wins even when found is null, so an install button can appear without a header
            // for the lot. Otherwise the download button needs a found lot and any state but
            // DOWNLOADING. For example, ERROR or UNREACHABLE with a found lot shows the download
            // button again.
            if (ui.state == UpdateState.READY) {
                Button(onClick = onInstall, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.update_install))
                }
            } else if (found != null && ui.state != UpdateState.DOWNLOADING) {
                Button(onClick = onDownload, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.update_go))
                }
                // Pas de bouton « Quoi de neuf » pour une bêta.
                if (!found.beta && ui.news.isNotBlank()) {
                    // Only for a stable lot with non-blank news. A beta lot's news is still
                    // readable in the inline text above.
                    OutlinedButton(onClick = onNews, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.update_see_news))
                    }
                }
            }
            // Whether the check button appears is left to UpdateRules.checkButtonShown. It
            // receives the found lot and a single flag that is true for both DOWNLOADING and
            // READY.
            if (UpdateRules.checkButtonShown(found, downloadingOrReady = ui.state == UpdateState.DOWNLOADING || ui.state == UpdateState.READY)
            ) {
                // The button stays visible during CHECKING but is disabled, so a second check
                // cannot be started from the card until the state moves on.
                OutlinedButton(
                    onClick = onCheck,
                    enabled = ui.state != UpdateState.CHECKING,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(stringResource(R.string.update_check)) }
            }
        }
    }
}

/**
 * Section bêta-testeur des Réglages : saisie du code, puis bascule bêta et
 * retrait du code une fois un code enregistré.
 */
@Composable
fun BetaCard(
    betaOn: Boolean,
    code: String,
    codeResult: CodeResult?,
    checkingCode: Boolean,
    onSubmitCode: (String) -> Unit,
    onBetaOn: (Boolean) -> Unit,
    onRemoveCode: () -> Unit
) {
    // The draft is keyed on the stored code. When the caller stores a new code or clears it,
    // remember restarts and the draft is replaced, discarding anything typed. For example, after
    // "ABC" is accepted, typed becomes "ABC" and the OK button disables because typed equals code.
    var typed by remember(code) { mutableStateOf(code) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            stringResource(R.string.beta_code_hint),
            style = MaterialTheme.typography.bodySmall
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each edit goes through UpdateRules.formatCodeInput with the previous and the
            // proposed text. The field therefore always shows the formatted result, never the raw
            // keystrokes.
            OutlinedTextField(
                value = typed,
                onValueChange = { typed = UpdateRules.formatCodeInput(typed, it) },
                singleLine = true,
                label = { Text(stringResource(R.string.beta_code)) },
                // Le code se saisit en majuscules.
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                modifier = Modifier.weight(1f)
            )
            // Submitting sends only the draft. The card never stores it itself and relies on the
            // caller to update code. For example, with code "ABC", typing "ABD" enables the
            // button, and retyping "ABC" disables it again.
            Button(
                onClick = { onSubmitCode(typed) },
                // Vide, vérification en cours ou déjà enregistré : rien à faire.
                enabled = typed.isNotBlank() && !checkingCode && typed != code
            ) { Text(stringResource(R.string.beta_code_ok)) }
        }
        when {
            // Order matters: an ongoing check hides any earlier result. With checkingCode false
            // and a null codeResult, no line is shown.
            checkingCode -> Text(
                stringResource(R.string.beta_code_checking),
                style = MaterialTheme.typography.bodySmall
            )
            codeResult == CodeResult.OK -> Text(
                stringResource(R.string.beta_code_accepted),
                style = MaterialTheme.typography.bodySmall
            )
            codeResult == CodeResult.UNKNOWN -> Text(
                stringResource(R.string.beta_code_unknown),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
            // Reuses the update card's unreachable message rather than a code-specific one.
            codeResult == CodeResult.UNREACHABLE -> Text(
                stringResource(R.string.update_unreachable),
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Depends on the stored code, not on the draft or on codeResult. Typing in the field never
        // reveals the switch or the remove button.
        if (code.isNotBlank()) {
            SwitchRow(
                stringResource(R.string.settings_beta_on),
                stringResource(R.string.settings_beta_on_hint),
                betaOn,
                onBetaOn
            )
            // Removal goes through the caller. Once code becomes blank, the draft resets through
            // the remember key and this whole block disappears.
            TextButton(onClick = onRemoveCode) {
                Text(stringResource(R.string.beta_code_remove))
            }
        }
    }
}

/** Modale « Quoi de neuf » de la mise à jour trouvée. */
@Composable
fun UpdateNewsDialog(ui: UpdateUi, onUpdate: () -> Unit, onClose: () -> Unit) {
    // Same local capture as in UpdateCard, so the title, body and confirm button all see one
    // consistent value.
    val found = ui.found
    // Tapping outside the dialog calls the same onClose as the Later button, so both paths must be
    // handled identically by the caller.
    AlertDialog(
        onDismissRequest = onClose,
        title = {
            Text(
                if (found == null) stringResource(R.string.update_news_none)
                else stringResource(
                    if (found.beta) R.string.update_found_beta else R.string.update_found,
                    found.lot
                )
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                if (found != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Mascot(mood = Mood.PARTY, size = 64.dp, animate = false)
                        Text(
                            stringResource(R.string.update_news_mascot),
                            modifier = Modifier.weight(1f).padding(start = 8.dp),
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                    // Beta lots get the same read-first warning shown in UpdateCard.
                    if (found.beta) {
                        Text(stringResource(R.string.update_beta_read_first))
                    }
                }
                // Body text is chosen in order: no found lot gives the up-to-date message, then
                // non-blank news, then the empty-news fallback. Blank news on a found lot
                // therefore never shows an empty body.
                Text(
                    when {
                        found == null -> stringResource(R.string.update_up_to_date)
                        ui.news.isNotBlank() -> ui.news
                        else -> stringResource(R.string.update_news_empty)
                    }
                )
            }
        },
        confirmButton = {
            if (found != null) {
                // Without a found lot there is no confirm action, and Later is the only button.
                TextButton(onClick = onUpdate) { Text(stringResource(R.string.update_go)) }
            }
        },
        dismissButton = {
            TextButton(onClick = onClose) { Text(stringResource(R.string.update_later)) }
        }
    )
}
