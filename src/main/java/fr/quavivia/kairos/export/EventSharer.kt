/*
 * Builds Android share intents for one event, either as a plain-text summary or as a JSON bundle
 * file exposed through a FileProvider. textIntent reads the event, its milestones, tasks and
 * equipment from the repository and lets EventOverview group the tasks into slots before writing a
 * readable checklist. fileIntent packs the same records, plus the event's budget lines that are
 * not deleted, into a KairosBundle on the IO dispatcher. Both return null when the event id is
 * unknown, before anything else is read.
 */
package fr.quavivia.kairos.export

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.BudgetDao
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.sync.BundleCodec
import fr.quavivia.kairos.data.sync.KairosBundle
import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.ui.util.Formats
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Partage d'un événement : un texte lisible, ou un fichier .kairos.json.
 */
@Singleton
class EventSharer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val events: EventRepository,
    private val budgetDao: BudgetDao,
    private val settings: SettingsRepository,
) {
    suspend fun textIntent(eventId: String): Intent? {
        val event = events.getEvent(eventId) ?: return null
        val cfg = EventOverview.config(settings.current())
        val now = System.currentTimeMillis()
        // Slots are computed against the current settings and the current time, so the same event
        // can group its tasks differently from one share to the next.
        val slots = EventOverview.slots(
            event, events.getMilestones(eventId), events.getTasks(eventId), cfg, now,
        )
        val body = buildString {
            append(event.name).append('\n')
            append(Formats.dateTime(context, event.dateTime)).append('\n')
            if (event.location.isNotBlank()) append(event.location).append('\n')
            if (event.address.isNotBlank()) append(event.address).append('\n')
            if (event.description.isNotBlank()) {
                append('\n').append(event.description).append('\n')
            }
            // Tasks from every slot are flattened, and only unfinished ones are listed, each with
            // an empty box.
            val remaining = slots.flatMap { it.allTasks }.filter { !it.done }
            if (remaining.isNotEmpty()) {
                append('\n').append(context.getString(R.string.share_remaining)).append('\n')
                remaining.forEach { append("☐ ").append(it.title).append('\n') }
            }
            val gear = events.getEquipment(eventId)
            if (gear.isNotEmpty()) {
                append('\n').append(context.getString(R.string.equipment_title)).append('\n')
                // Equipment is listed whether packed or not, with a ticked box for packed items.
                gear.forEach { append(if (it.packed) "☑ " else "☐ ").append(it.name).append('\n') }
            }
            append('\n').append(context.getString(R.string.share_signature))
        }
        return Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, event.name)
            .putExtra(Intent.EXTRA_TEXT, body)
    }

    /** Écrit un bundle d'1 événement (coûts compris) dans le cache et le partage. */
    suspend fun fileIntent(eventId: String): Intent? = withContext(Dispatchers.IO) {
        val event = events.getEvent(eventId) ?: return@withContext null
        val s = settings.current()
        val bundle = KairosBundle(
            exportedAt = System.currentTimeMillis(),
            deviceId = settings.deviceId(),
            deviceName = s.deviceName,
            events = listOf(event),
            milestones = events.getMilestones(eventId),
            tasks = events.getTasks(eventId),
            equipment = events.getEquipment(eventId),
            budget = budgetDao.getAll().filter {
                // All budget rows are loaded and filtered in memory; rows with a deletedAt
                // timestamp are soft-deleted and left out of the export.
                it.eventId == eventId && it.deletedAt == null
            },
        )
        // The folder is emptied before each write, so it holds at most the latest exported file.
        val dir = File(context.cacheDir, "shared").apply {
            mkdirs()
            listFiles()?.forEach { it.delete() }
        }
        // Keeps letters, digits, spaces, underscores and hyphens, so "Fête d'été #2!" becomes
        // "Fête dété 2"; a name left blank falls back to "event", then is cut to 40 characters.
        val safeName = event.name.replace(Regex("[^\\p{L}\\p{N} _-]"), "")
            .trim().ifBlank { "event" }.take(40)
        val file = File(dir, "$safeName.kairos.json")
        file.writeBytes(BundleCodec.encode(bundle, true))
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
        Intent(Intent.ACTION_SEND)
            .setType("application/json")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, event.name)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
