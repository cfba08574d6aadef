/*
 * Draws two sync dialogs in Compose: a report of a guided connection test and a side-by-side view
 * of a sync conflict. DiagnosisDialog goes through the results of a Diagnosis, shows advice for
 * the last result if it failed, and adds folder warnings. When a certificate is waiting to be
 * accepted, it also shows a card with the certificate's details and a button that hands it back to
 * the caller. ConflictDialog parses the local and remote JSON of a ConflictEntity and keeps only
 * the keys whose values differ. It shows each version in a VersionCard, with labels taken from
 * fieldLabels and values formatted by displayValue. The user's choices reach the caller only
 * through the callbacks; apart from the scroll state, the dialogs keep no state of their own.
 */
package fr.quavivia.kairos.ui.sync

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.data.sync.BundleCodec
import fr.quavivia.kairos.data.sync.CertificateInfo
import fr.quavivia.kairos.data.sync.Diagnosis
import fr.quavivia.kairos.data.sync.DiagnosticStep
import fr.quavivia.kairos.ui.theme.LocalKairosColors
import fr.quavivia.kairos.ui.util.Formats
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/** Labels for the fields that two devices can disagree about. */
private val fieldLabels = mapOf(
    "name" to R.string.field_name,
    "title" to R.string.field_title,
    "label" to R.string.field_label,
    "dateTime" to R.string.field_date,
    "location" to R.string.field_location,
    "address" to R.string.field_address,
    "description" to R.string.field_description,
    "note" to R.string.field_note,
    "done" to R.string.field_done,
    "priority" to R.string.field_priority,
    "packed" to R.string.field_packed,
    "quantity" to R.string.field_quantity,
    "deletedAt" to R.string.field_deleted,
    "archived" to R.string.field_archived,
    "offsetAmount" to R.string.field_offset,
    "offsetUnit" to R.string.field_unit,
    "customTimeMinutes" to R.string.field_time,
    "amountCents" to R.string.field_amount,
    "paid" to R.string.field_paid,
    "categoryId" to R.string.field_category,
    "milestoneId" to R.string.field_milestone,
    "recurrence" to R.string.field_recurrence,
    "color" to R.string.field_color,
    "outOfWindowChoice" to R.string.field_out_of_window
)

/**
 * Maps each step to its display name. The when is used as a value and has no else branch, so it
 * must cover every DiagnosticStep, and a new step will not compile until it has a string here.
 */
private val DiagnosticStep.label get() = when (this) {
    DiagnosticStep.ADDRESS -> R.string.diag_address
    DiagnosticStep.REACHABLE -> R.string.diag_reachable
    DiagnosticStep.CERTIFICATE -> R.string.diag_certificate
    DiagnosticStep.WEBDAV -> R.string.diag_webdav
    DiagnosticStep.LOGIN -> R.string.diag_login
    DiagnosticStep.FOLDER -> R.string.diag_folder
    DiagnosticStep.WRITE -> R.string.diag_write
}

/**
 * Gives the remedy text for a failed step. It is only read for the last result, and only when that
 * result failed and does not report a missing parent folder.
 */
private fun DiagnosticStep.advice() = when (this) {
    DiagnosticStep.ADDRESS -> R.string.diag_advice_address
    DiagnosticStep.REACHABLE -> R.string.diag_advice_reachable
    DiagnosticStep.CERTIFICATE -> R.string.diag_advice_certificate
    DiagnosticStep.WEBDAV -> R.string.diag_advice_webdav
    DiagnosticStep.LOGIN -> R.string.diag_advice_login
    DiagnosticStep.FOLDER -> R.string.diag_advice_folder
    DiagnosticStep.WRITE -> R.string.diag_advice_write
}

/** The guided test report: what works, what does not, and what to do. */
@Composable
fun DiagnosisDialog(diagnosis: Diagnosis, onAccept: (CertificateInfo) -> Unit, onDismiss: () -> Unit) {
    // Supplies the success, error and warning colours used for the check marks and the folder
    // warnings below.
    val colors = LocalKairosColors.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val cert = diagnosis.certificateToAccept
            if (cert != null) {
                // With a certificate pending, confirming calls onAccept alone and never onDismiss,
                // so closing the dialog after acceptance is up to the caller.
                TextButton(onClick = { onAccept(cert) }) { Text(stringResource(R.string.cert_accept)) }
            } else {
                // With no certificate to accept, the dialog offers only an OK button, which
                // dismisses it.
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_ok)) }
            }
        },
        dismissButton = {
            if (diagnosis.certificateToAccept != null) {
                // The "later" button appears only next to the accept button, so a plain report
                // shows a single button.
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.conflict_later)) }
            }
        },
        title = {
            Text(stringResource(if (diagnosis.ok) R.string.diag_ok_title else R.string.diag_failed_title))
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                // Shows one row per reported step, in the order the list gives them, each with a
                // pass or fail mark in front of its name.
                diagnosis.results.forEach { result ->
                    Row {
                        Text(
                            if (result.ok) "✓ " else "✗ ",
                            color = if (result.ok) colors.success else colors.error,
                            fontWeight = FontWeight.Bold
                        )
                        Column {
                            Text(stringResource(result.step.label))
                            // A blank detail adds no second line, so a step that passes without
                            // comment takes up a single line.
                            if (result.detail.isNotBlank()) {
                                Text(
                                    result.detail,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
                // Advice is based only on the last result. An empty list, or a last step that
                // passed, shows no advice at all. When missingParent is set, the parent-folder
                // advice replaces the advice for the step itself.
                val failure = diagnosis.results.lastOrNull()
                if (failure != null && !failure.ok) {
                    Text(
                        stringResource(
                            if (failure.missingParent) R.string.diag_advice_folder_parent
                            else failure.step.advice()
                        ),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Folder state beyond the connection test itself.
                diagnosis.folderCheck?.let { check ->
                    if (!check.hasSyncFile) {
                        // Warns that the chosen folder holds no sync file. If a neighbouring
                        // folder has one, a second line names it.
                        Text(
                            stringResource(R.string.diag_no_sync_file, check.folder),
                            color = colors.warning,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        check.neighbourWithSync?.let { neighbour ->
                            Text(
                                stringResource(R.string.sync_folder_question_neighbour, neighbour),
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                    // Lists the other spellings of the folder found by the resolution, joined with
                    // commas, next to the folder actually used.
                    if (check.resolution.otherVariants.isNotEmpty()) {
                        Text(
                            stringResource(
                                R.string.sync_warning_folder_variants,
                                check.resolution.otherVariants.joinToString(),
                                check.folder
                            ),
                            color = colors.warning,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // A certificate waiting to be accepted is shown in full.
                diagnosis.certificateToAccept?.let { cert ->
                    CertificateCard(cert)
                }
            }
        }
    )
}

/**
 * Shows subject, issuer, expiry date and SHA-256 fingerprint, so the user can compare them before
 * accepting. The fingerprint uses a monospace font to keep it legible, and the context is needed
 * to format the date.
 */
@Composable
private fun CertificateCard(cert: CertificateInfo) {
    val context = LocalContext.current
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(stringResource(R.string.cert_title), fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.cert_explanation), style = MaterialTheme.typography.bodySmall)
            Text(stringResource(R.string.cert_subject, cert.subject), style = MaterialTheme.typography.bodySmall)
            Text(stringResource(R.string.cert_issuer, cert.issuer), style = MaterialTheme.typography.bodySmall)
            Text(
                stringResource(R.string.cert_valid_until, Formats.date(context, cert.notAfter)),
                style = MaterialTheme.typography.bodySmall
            )
            Text(stringResource(R.string.cert_fingerprint), style = MaterialTheme.typography.labelMedium)
            Text(
                cert.sha256,
                style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/** A sync value as the user reads it: dates, amounts and yes/no
 *  instead of raw JSON. */
private fun displayValue(context: Context, key: String, value: JsonElement?): String {
    // A missing key and an explicit JSON null both show as a dash. Objects and arrays are shown as
    // their raw JSON text.
    if (value == null || value is JsonNull) return "—"
    val primitive = value as? JsonPrimitive ?: return value.toString()
    // Numeric keys fall back to the raw text when the value is not a whole number; for example
    // "12.5" for amountCents is shown as-is. Boolean keys show "yes" only for the literal content
    // "true", so anything else, such as "1", shows "no". doneAt has no entry in fieldLabels, so
    // its label stays the raw key.
    return when (key) {
        "amountCents" ->
            primitive.longOrNull?.let { Formats.money(context, it) } ?: primitive.content
        "doneAt", "deletedAt", "dateTime" ->
            primitive.longOrNull?.let { Formats.dateTime(context, it) } ?: primitive.content
        "done", "packed", "paid", "archived" ->
            context.getString(if (primitive.content == "true") R.string.value_yes else R.string.value_no)
        else -> primitive.content
    }
}

/** The two versions of a conflicting item side by side, limited to the
 *  fields that differ, and a choice of which one to keep. */
@Composable
fun ConflictDialog(
    conflict: ConflictEntity,
    onKeepLocal: () -> Unit,
    onKeepRemote: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Both sides are parsed again on each recomposition. Malformed JSON, or JSON that is not an
    // object, throws here and stops the dialog from being built.
    val localObj = BundleCodec.json.parseToJsonElement(conflict.localJson).jsonObject
    // The key union is a set, so each key appears once. A key that exists on one side only
    // compares unequal to the missing side and shows as a dash there. Timestamps, authorship, the
    // id and the coordinates never count as changes.
    val remoteObj = BundleCodec.json.parseToJsonElement(conflict.remoteJson).jsonObject
    /** Fields that actually differ, bookkeeping fields aside. */
    val changedKeys = (localObj.keys + remoteObj.keys)
        .filter { it !in setOf("updatedAt", "updatedBy", "id", "latitude", "longitude") }
        .filter { localObj[it] != remoteObj[it] }
    // Equal timestamps count as local being newer. For example, 1000 against 1000 labels the local
    // card "newer" and maps "take newer" to onKeepLocal.
    val localIsNewer = conflict.localUpdatedAt >= conflict.remoteUpdatedAt
    // The dialog's own button only postpones the decision. The real choices are the two buttons
    // inside the body, and they close the dialog themselves.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.conflict_later)) } },
        title = { Text(stringResource(R.string.conflict_title, conflict.label)) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                Text(
                    stringResource(R.string.conflict_explanation),
                    style = MaterialTheme.typography.bodySmall
                )
                // The local version always comes first, and its title says whether it is newer or
                // older rather than naming the device.
                VersionCard(
                    title = stringResource(if (localIsNewer) R.string.conflict_newer else R.string.conflict_older),
                    origin = stringResource(
                        R.string.conflict_this_device,
                        conflict.localDevice, Formats.dateTime(context, conflict.localUpdatedAt)
                    ),
                    lines = changedKeys.map { key ->
                        (fieldLabels[key]?.let(context::getString) ?: key) to
                            displayValue(context, key, localObj[key])
                    }
                )
                // The remote card uses the same changedKeys in the same order, so each field sits
                // in the same position in both cards.
                VersionCard(
                    title = stringResource(if (localIsNewer) R.string.conflict_older else R.string.conflict_newer),
                    origin = stringResource(
                        R.string.conflict_other_device,
                        conflict.remoteDevice, Formats.dateTime(context, conflict.remoteUpdatedAt)
                    ),
                    lines = changedKeys.map { key ->
                        (fieldLabels[key]?.let(context::getString) ?: key) to
                            displayValue(context, key, remoteObj[key])
                    }
                )
                // Both buttons share the row equally through weight(1f).
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // "Keep older" calls whichever side is older, which is remote when local is
                    // newer. The dialog is dismissed after the callback, so the choice is
                    // delivered before it closes.
                    OutlinedButton(
                        onClick = { if (localIsNewer) onKeepRemote() else onKeepLocal(); onDismiss() },
                        modifier = Modifier.weight(1f)
                    ) { Text(stringResource(R.string.conflict_keep_older)) }
                    // "Take newer" mirrors the other button: with a tie, local counts as newer and
                    // is kept.
                    OutlinedButton(
                        onClick = { if (localIsNewer) onKeepLocal() else onKeepRemote(); onDismiss() },
                        modifier = Modifier.weight(1f)
                    ) { Text(stringResource(R.string.conflict_take_newer)) }
                }
            }
        }
    )
}

/**
 * Shows one version of an item: a bold title, a muted line giving its origin, then one line per
 * field.
 */
@Composable
private fun VersionCard(title: String, origin: String, lines: List<Pair<String, String>>) {
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            Text(origin, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Each pair is formatted through the field_value string, so the order of label and
            // value and the separator between them come from resources, not from code.
            lines.forEach { (label, value) ->
                Text(stringResource(R.string.field_value, label, value), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
